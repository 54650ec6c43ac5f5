/*
 * Reads test and hardware configuration and builds storage paths. Hardware checks read one
 * Properties set that ProductInfo supplies when the class loads; each check returns false when
 * that set is null and compares keys with a default, so missing keys count as absent hardware. The
 * test switch parses a JSON file on external storage through loadConfig, and the existence helpers
 * wrap java.io.File checks.
 */
package com.qualefen.coreservice.utils;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.qualefen.coreservice.client.ProductInfo;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUtils {
    private static final String TAG = "FileUtils:Core";

    /**
     * Loaded once at class initialization and never refreshed, so property changes after that are
     * not seen.
     */
    private static final Properties sProperties = ProductInfo.getDeviceProperties();

    /**
     * Returns true only when enableRecord.json exists and holds an "enable" set to true;
     * unreadable content makes loadConfig return "", JSONObject then throws JSONException, and the
     * result stays false.
     */
    public static boolean isEnableVisionRecordForTest() {
        String jsonConfig = Environment.getExternalStorageDirectory() + File.separator + "enableRecord.json";
        File file = new File(jsonConfig);
        boolean enable = false;
        if (file.isFile() && file.exists()) {
            try {
                String string = loadConfig(file);
                Log.d(TAG, "isEnableVisionRecordForTest string=" + string);
                JSONObject jsonObject = new JSONObject(string);
                enable = jsonObject.optBoolean("enable", false);
                Log.d(TAG, "isEnableVisionRecordForTest enable=" + enable);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return enable;
    }

    /**
     * Reads the whole file in one call sized by available(); a short read or any exception yields
     * "", and the stream is closed in finally either way.
     */
    private static String loadConfig(File file) {
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(file);
            byte[] bytes = new byte[stream.available()];
            if (bytes.length == stream.read(bytes)) {
                return new String(bytes);
            }
            Log.e(TAG, "config read err");
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            IOUtils.close(stream);
        }
    }

    public static boolean isFileExists(String strFile, String strFileName) {
        File file = new File(strFile, strFileName);
        return file.isFile() && file.exists();
    }

    public static boolean isFileExists(String strFilePath) {
        File file = new File(strFilePath);
        return file.isFile() && file.exists();
    }

    /**
     * Returns true when the path already exists (also when it is a regular file) or when mkdirs
     * creates it with any missing parents; false only if creation fails.
     */
    public static boolean isFolderExists(String strFolder) {
        File file = new File(strFolder);
        if (file.exists() || file.mkdirs()) {
            return true;
        }
        return false;
    }

    /**
     * Builds storage root, the fixed snapshot directory, actionId and a trailing separator, so an
     * actionId of "a1" ends in "/snapshot/a1/"; the directory is not created here.
     */
    public static String getVisionSnapshotCachePath(String actionId) {
        return Environment.getExternalStorageDirectory() + File.separator + "/ninjia/log/vision/snapshot/"
                + actionId + File.separator;
    }

    public static boolean hasTopIR() {
        return sProperties != null && "1".equals(sProperties.getProperty("TOPIR_mini2", "0"));
    }

    public static boolean hasEsp32() {
        return sProperties != null && "1".equals(sProperties.getProperty("esp32", "0"));
    }

    /**
     * True when CHGIR is "1", or when BackCamera is set to any non-empty value, whatever CHGIR
     * holds.
     */
    public static boolean hasChargeIR() {
        if (sProperties == null) {
            return false;
        }
        String property = sProperties.getProperty("CHGIR", "0");
        return "1".equals(property) || !TextUtils.isEmpty(sProperties.getProperty("BackCamera"));
    }

    public static boolean hasRgbdFm1() {
        return sProperties != null && "1".equals(sProperties.getProperty("RGBD_FM1", "0"));
    }

    /**
     * Any value other than "0" counts, so "2" is true and a missing key (default "0") is false.
     */
    public static boolean hasElevator() {
        return sProperties != null && !"0".equals(sProperties.getProperty("elevator_type", "0"));
    }

    /**
     * Both key spellings are checked, and a "1" under either one is enough.
     */
    public static boolean hasElectricDoor() {
        if (sProperties == null) {
            return false;
        }
        String autoDoor4 = sProperties.getProperty("autodoor_4", "0");
        String autoDoor4UpperCase = sProperties.getProperty("AUTODOOR_4", "0");
        Log.d(TAG, "hasElectricDoor autodoor_4:" + autoDoor4 + ",large case AUTODOOR_4:" + autoDoor4UpperCase);
        return "1".equals(autoDoor4) || "1".equals(autoDoor4UpperCase);
    }

    public static boolean hasKKCamera() {
        if (sProperties == null) {
            return false;
        }
        String smartCam = sProperties.getProperty("SMARTCAM", "");
        Log.d(TAG, "hasKKCamera smartCam:" + smartCam);
        // Compared ignoring case, so "t1cam_t2t3laser" also matches; a missing key gives "" and
        // false.
        return "T1CAM_T2T3LASER".equalsIgnoreCase(smartCam);
    }
}
