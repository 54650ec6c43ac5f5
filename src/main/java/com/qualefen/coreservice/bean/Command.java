/*
 * Moves a command type across a binder as a single string, rebuilt through CREATOR.
 */
package com.qualefen.coreservice.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A command type that a hardware service supports, as its mount returns them.
 */
public class Command implements Parcelable {
    private String cmdType;

    protected Command(Parcel in) {
        // Fields must be read in the order writeToParcel writes them; here that is the one string.
        cmdType = in.readString();
    }

    public static final Creator<Command> CREATOR = new Creator<Command>() {
        @Override
        public Command createFromParcel(Parcel in) {
            return new Command(in);
        }

        @Override
        public Command[] newArray(int size) {
            return new Command[size];
        }
    };

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cmdType);
    }
}
