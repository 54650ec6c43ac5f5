/*
 * Wraps the system dropbox service. getText finds an entry by the tag and time encoded in its file
 * name and returns its text. The static helpers parse those parts and build the storage path for
 * an uploaded log.
 */
package com.qualefen.base.dropbox;

import android.content.Context;
import android.text.TextUtils;

import com.qualefen.base.ApplicationWrapper;
import com.qualefen.base.config.Constants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DropBoxUtil {

    /**
     * 100 MiB, the most text read from one entry.
     */
    private static final int MAX_BYTES = 1024 * 1024 * 100;

    private static android.os.DropBoxManager mDropBoxManager;

    private static class SingletonHolder {
        private static final DropBoxUtil INSTANCE = new DropBoxUtil();
    }

    /**
     * The service is fetched once, when the single instance is first requested, and kept in a
     * static field.
     */
    private DropBoxUtil() {
        mDropBoxManager = (android.os.DropBoxManager) ApplicationWrapper.getApplicationContext()
                .getSystemService(Context.DROPBOX_SERVICE);
    }

    public final static DropBoxUtil getInstance() {
        return DropBoxUtil.SingletonHolder.INSTANCE;
    }

    public String getText(String fileName) {
        String ret = null;
        try {
            long time = parseTime(fileName);
            //getNextEntry 只返回时间严格大于参数的条目，故减一。
            long future = time - 1;
            String tag = parseTag(fileName);
            // Any exception, such as no matching entry leaving e null, makes getText return null.
            android.os.DropBoxManager.Entry e = mDropBoxManager.getNextEntry(tag, future);
            ret = e.getText(MAX_BYTES);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    protected static String parseTag(String fileName) {
        fileName = fileName.substring(fileName.lastIndexOf("/"));
        String regex = "[/](\\S+)@";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(fileName);
        return m.find() ? m.group(1) : null;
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

    public static String getBucketPath(String fileName, long time) {
        try {
            StringBuilder logBucket = new StringBuilder();
            logBucket.append("/orionbase/sems/");
            if (Constants.BUILD_TYPE_UNIT_TEST) {
                logBucket.append("test/");
            } else {
                logBucket.append("formal/");
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            // Values under 13 digits are taken as seconds: 1234567890 becomes 1234567890000 ms.
            // The day is formatted in the default time zone.
            if (String.valueOf(time).length() < 13) {
                time *= 1000;
            }
            logBucket.append(format.format(new Date(time))).append("/").append(fileName);
            return logBucket.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Callers get this literal instead of a path when building it fails.
            return "unknow";
        }
    }

    public static String getFileName(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        return fileName.substring(fileName.lastIndexOf("/") + 1);
    }
}
