/*
 * Base for the entry handlers. handle chooses by type substring and runs handleInner, and
 * parseTime reads the timestamp from an entry's file name.
 */
package com.qualefen.base.dropbox;

import android.content.Context;
import android.text.TextUtils;

import com.qualefen.base.report.DropBoxData;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class DropBoxHandler {

    static final boolean DEBUG = true;

    public DropBoxData handle(Context context, String fileName) {
        DropBoxData data = null;
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        // Checks the types in order and calls handleInner for the first one the name contains;
        // with no match the result stays null.
        for (String type : supportType()) {
            if (fileName.contains(type)) {
                data = handleInner(context, fileName);
                break;
            }
        }
        return data;
    }

    protected static long parseTime(String fileName) {
        long time = -1;
        try {
            String regex = "@(\\d+).";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(fileName);
            if (m.find()) {
                time = Long.parseLong(m.group(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    abstract String[] supportType();

    abstract DropBoxData handleInner(Context context, String fileName);
}
