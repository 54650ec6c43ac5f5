/*
 * Turns one native-crash dropbox entry into a DropBoxData record. handleInner takes a timestamp
 * from the file name, reads the entry text and passes it to parseNativeCrash. That method scans
 * for the ABI line, the thread line and the block after it, then the backtrace, and packs them
 * into a Bundle. setOriginBaseAppInfo then adds the crashing package's name, label and version
 * code. A failure at any step yields null instead of a record.
 */
package com.qualefen.base.dropbox;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.qualefen.base.config.Constants;
import com.qualefen.base.report.DropBoxData;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NativeCrashHandler extends DropBoxHandler {

    @Override
    DropBoxData handleInner(Context context, String fileName) {
        DropBoxData data = null;
        try {
            long time = parseTime(fileName);
            // parseTime reports failure as -1, so the entry is dropped before its text is ever
            // read.
            if (time == -1) {
                Log.d("Zip", "data_app_native_crash parseTime error, fileName = " + fileName);
                return null;
            }
            String name = DropBoxUtil.getFileName(fileName);
            String content = DropBoxUtil.getInstance().getText(fileName);
            Bundle bundle = parseNativeCrash(context, content, time);
            if (bundle != null) {
                // The upload path reuses the bare name and the same time that went into the
                // bundle's creation time.
                bundle.putString("key_cos_log_url", DropBoxUtil.getBucketPath(name, time));
                data = new DropBoxData();
                data.type = DropBoxData.NATIVE_CRASH;
                data.bundle = bundle;
            }
        } catch (Exception e) {
            // Any exception, including one from reading the text, leaves data null, so the caller
            // gets null rather than a partial record.
            e.printStackTrace();
        }
        return data;
    }

    @Override
    String[] supportType() {
        // Entry tags this handler claims: both app and system native crashes are parsed the same
        // way.
        return new String[]{"data_app_native_crash", "system_app_native_crash"};
    }

    private static Bundle parseNativeCrash(Context context, String content, long time) {
        BufferedReader reader = null;
        Bundle bundle = null;
        try {
            reader = new BufferedReader(new StringReader(content));
            String str = reader.readLine();
            while (str != null) {
                if (str.contains("ABI: ")) {
                    break;
                }
                str = reader.readLine();
            }
            // With no ABI line, str is null here and the NullPointerException is caught below,
            // leaving bundle null. For "ABI: 'arm64'", index 6 is just past the opening quote and
            // the last quote is at 11, giving "arm64".
            String abi = str.substring(6, str.lastIndexOf("'"));
            // The line right after the ABI line is taken as the thread line, which also carries
            // the package name.
            String thread = reader.readLine();
            String packageName = parsePackageName(thread);
            String className = reader.readLine();
            // Seeding line with className means nothing is gathered when that line is empty or
            // missing.
            String line = className;
            StringBuilder ni = new StringBuilder();
            // Gathers every line after className up to and including the first blank line, which
            // is appended as a bare newline; at end of input line becomes null.
            while (line != null && line.length() > 0) {
                line = reader.readLine();
                if (line != null) {
                    ni.append(line);
                    ni.append("\n");
                }
            }
            String nativeInfo = ni.toString();
            // Starting from that blank line, skips ahead to the "backtrace:" header; without one,
            // line ends null and the backtrace stays empty.
            while (line != null) {
                if (line.contains("backtrace:")) {
                    break;
                }
                line = reader.readLine();
            }
            StringBuilder bt = new StringBuilder();
            while (line != null && line.length() > 0) {
                line = reader.readLine();
                if (line != null) {
                    bt.append(line);
                    bt.append("\n");
                }
            }
            String backtrace = bt.toString();
            Log.w("Zip", "abi = " + abi);
            Log.w("Zip", "thread = " + thread);
            Log.w("Zip", "className = " + className);
            Log.w("Zip", "native info = " + nativeInfo);
            Log.w("Zip", "backtrace = " + backtrace);
            // The bundle is built only after every read succeeded, so an exception during parsing
            // returns null.
            bundle = new Bundle();
            bundle.putInt("key_collapse", Constants.COLLAPSE_TYPE_NATIVE);
            bundle.putString("key_source", Constants.SOURCE_821);
            bundle.putInt("key_source_type", Constants.SOURCE_TYPE_SYS);
            bundle.putLong("key_ctime", time);
            bundle.putString("abi", abi);
            bundle.putString("thread_info", thread);
            bundle.putString("class_name", className);
            bundle.putString("native_info", nativeInfo);
            bundle.putString("backtrace", backtrace);

            setOriginBaseAppInfo(context, packageName, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return bundle;
    }

    private static String parsePackageName(String thread) {
        // Stays empty when the thread line has no marker; a null thread line throws inside matcher
        // and is caught, also giving "".
        String packageName = "";
        try {
            // For a line ending ">>> com.example.app <<<", group 1 is "com.example.app".
            Pattern pattern = Pattern.compile(">>> (\\S+) <<<");
            Matcher matcher = pattern.matcher(thread);
            if (matcher.find()) {
                packageName = matcher.group(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageName;
    }

    private static void setOriginBaseAppInfo(Context context, String packageName, Bundle bundle) {
        PackageManager packageManager = context.getPackageManager();
        String appVersion = null;
        String appName = null;
        try {
            // If the package cannot be found, for example an empty name, the exception is
            // swallowed and both values stay null. A failed version lookup also skips the label
            // lookup.
            appVersion = String.valueOf(packageManager.getPackageInfo(packageName, 0).versionCode);
            appName = packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)).toString();
        } catch (Exception e) {

        }
        // The package name is stored even when the lookups failed.
        bundle.putString("key_package_name", packageName);
        bundle.putString("key_app_name", appName);
        bundle.putString("key_app_version", appVersion);
    }
}
