/*
 * Turns an ErrorInfo into a row of the error_info table and inserts it through the content
 * resolver of the context that ApplicationWrapper holds, so that context must be set first, as
 * OrionBaseCore.Builder.build does.
 */
package com.qualefen.base.contentprovider;

import android.content.ContentValues;
import android.net.Uri;

import com.qualefen.base.ApplicationWrapper;

/**
 * Writes error rows to the robot system's error-info provider.
 */
public class ErrorInfoResolver {
    public static final String AUTHORITY = "com.qualefen.errorinfo";
    public static final String TABLE = "error_info";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);
    public static final String TYPE = "type";
    public static final String FILE_NAME = "file_name";
    public static final String SHORT_MSG = "short_msg";
    public static final String TIME_STAMP = "time_stamp";
    private static final ErrorInfoResolver INSTANCE = new ErrorInfoResolver();

    public static ErrorInfoResolver getInstance() {
        return INSTANCE;
    }

    public Uri insert(ErrorInfo errorInfo) {
        ContentValues values = new ContentValues();
        values.put(TYPE, errorInfo.type);
        values.put(FILE_NAME, errorInfo.fileName);
        values.put(SHORT_MSG, errorInfo.shortMsg);
        values.put(TIME_STAMP, errorInfo.timeStamp);
        // Throws NullPointerException while the wrapper holds no context, and returns whatever the
        // provider answers for the new row.
        return ApplicationWrapper.getApplicationContext().getContentResolver().insert(CONTENT_URI, values);
    }
}
