/*
 * Turns an ANR dropbox entry into report data. handleInner takes the time from the file name, then
 * parseBundle fetches the entry text through DropBoxUtil, copies its head into a file under the
 * app's files directory and fills a Bundle with package details, the copy's path and a short
 * message. handleInner then adds the time and a storage path from DropBoxUtil.getBucketPath, and
 * wraps the Bundle in a DropBoxData of type ANR.
 */
package com.qualefen.base.dropbox;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.qualefen.base.report.DropBoxData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.Scanner;

public class AnrHandler extends DropBoxHandler {
    private static final String WHOLE_SUFFIX = "_whole";

    @Override
    String[] supportType() {
        // DropBoxHandler.handle matches this as a substring of the full entry path.
        return new String[]{"data_app_anr"};
    }

    @Override
    DropBoxData handleInner(Context context, String fileName) {
        DropBoxData ret = null;
        try {
            long time = parseTime(fileName);
            // parseTime gives -1 when the name has no "@digits" part; without a time no storage
            // path can be built, so the entry is dropped.
            if (time == -1) {
                Log.d("Zip", "data_app_crash parseTime error, fileName = " + fileName);
                return null;
            }
            String logFileName = DropBoxUtil.getFileName(fileName);
            Bundle bundle = parseBundle(context, fileName, new Bundle());
            // A null Bundle means the first line lacked "Process: ". parseBundle had already
            // created the copy file, so that empty copy is deleted here, using the same name
            // derivation.
            if (bundle == null) {
                String name =
                        fileName.replace(".gz", "");
                name = name.substring(name.lastIndexOf("/") + 1);
                File file = new File(context.getFilesDir()
                        .getAbsolutePath(), name);
                if (file.exists()) {
                    file.delete();
                }
            }
            String cosURL = DropBoxUtil.getBucketPath(logFileName, time);
            bundle.putLong("key_ctime", time);
            bundle.putString("key_cos_log_url", cosURL);
            ret = new DropBoxData();
            ret.type = DropBoxData.ANR;
            ret.bundle = bundle;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    private Bundle parseBundle(Context context, String fileName,
                               Bundle bundle) {
        String text = DropBoxUtil.getInstance().getText(fileName);
        BufferedReader br = null;
        BufferedWriter bw = null;
        Scanner sc = null;
        try {
            br = new BufferedReader(new StringReader(text));
            sc = new Scanner(br);
            String tempFileName = fileName.substring(fileName.lastIndexOf("/") + 1);
            //新文件
            String name =
                    fileName.replace(".gz", "");
            name = name.substring(name.lastIndexOf("/") + 1);
            File file = new File(context.getFilesDir().getAbsolutePath(), name);
            bw = new BufferedWriter(new FileWriter(file));

            if (sc.hasNextLine()) {
                String summary = sc.nextLine();
                // The package name is everything after the marker's length, so the marker is
                // assumed to start the line: "Process: com.example.app" gives "com.example.app".
                if (!summary.contains("Process: ")) {
                    return null;
                }
                String packageName = summary.substring("Process: ".length());
                String versionName = null;
                String appName = null;
                PackageManager packageManager = context.getPackageManager();
                try {
                    PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                    // The version key holds versionCode as text. If the lookup fails, both values
                    // stay null and are still put.
                    versionName = String.valueOf(packageInfo.versionCode);
                    ApplicationInfo a = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                    appName = packageManager.getApplicationLabel(a).toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bundle.putString("key_package_name", packageName);
                bundle.putString("key_app_name", appName);
                bundle.putString("key_app_version", versionName);
                bundle.putString("key_anr_path", file.getAbsolutePath());
                bundle.putString("key_orion_file_name", tempFileName);
                bw.write(summary + "\r\n");
            }
            boolean hasShortMessage = false;
            // Copies lines with CRLF endings up to and including the first "----- end " line, or
            // all remaining lines if there is none. Only the first "----- pid" line becomes
            // key_short_msg.
            while (sc.hasNextLine()) {
                String line = sc.nextLine();
                bw.write(line + "\r\n");
                if (line.startsWith("----- pid") && !hasShortMessage) {
                    hasShortMessage = true;
                    bundle.putString("key_short_msg", line);
                }
                if (line.startsWith("----- end ")) {
                    break;
                }
            }
        } catch (Exception e) {
            // After a failure the Bundle is still returned with the keys put so far; finally
            // closes the writers either way.
            e.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (sc != null) {
                sc.close();
            }
            try {
                if (bw != null) {
                    bw.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bundle;
    }
}
