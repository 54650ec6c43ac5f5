/*
 * Holds a list of scene strings and carries it across processes as a Parcelable, writing the list
 * with writeStringList and rebuilding it with createStringArrayList through CREATOR.
 */
package com.qualefen.coreservice.config;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SceneEntity implements Parcelable {

    private List<String> scenes;

    public List<String> getScenes() {
        return scenes;
    }

    public void setScenes(List<String> scenes) {
        this.scenes = scenes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(this.scenes);
    }

    public SceneEntity() {
    }

    protected SceneEntity(Parcel in) {
        // Reads back the list written by writeToParcel; the two must keep the same order and type,
        // because the parcel holds no field names.
        this.scenes = in.createStringArrayList();
    }

    public static final Parcelable.Creator<SceneEntity> CREATOR = new Parcelable.Creator<SceneEntity>() {
        @Override
        public SceneEntity createFromParcel(Parcel source) {
            return new SceneEntity(source);
        }

        @Override
        public SceneEntity[] newArray(int size) {
            return new SceneEntity[size];
        }
    };

    @Override
    public String toString() {
        return "SceneEntity{" +
                "scenes=" + scenes +
                '}';
    }
}
