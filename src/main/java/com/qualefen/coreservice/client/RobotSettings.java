/*
 * Static helpers that let robot apps read device identity and system properties, read and write
 * Android Settings.Global entries, and get, set and watch robot settings held by a content
 * provider. System property reads go through getSystemProperties, which reaches the hidden
 * SystemProperties class by reflection and falls back to a caller default. The typed robot getters
 * and setters funnel into getRobotString and setRobotString, which query or update one provider
 * row chosen by its id. Listener registration keeps a shared listener-to-keys map. The first
 * addition registers a single ContentObserver, removing the last listener unregisters it, and that
 * observer passes each change on to the listeners whose keys match.
 */
package com.qualefen.coreservice.client;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.qualefen.coreservice.ApplicationWrapper;
import com.qualefen.coreservice.client.exception.InvalidArgumentException;
import com.qualefen.coreservice.client.exception.NoSuchKeyException;
import com.qualefen.coreservice.client.exception.ValueFormatException;
import com.qualefen.coreservice.client.listener.CommandListener;
import com.qualefen.coreservice.client.robotsetting.RobotSettingListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Has only static members, and its state (the listener map and the observer) is static, so every
 * caller in the process shares one registration with the settings provider.
 */
public class RobotSettings {

    private static final String TAG = RobotSettings.class.getSimpleName();
    private static final String AUTO_TIME_ZONE = "auto_time_zone";
    private static final String FIRST_CONFIG = "com.qualefen.firstconfig";
    private static final String MAP_TOOL = "com.qualefen.maptool";
    private static final String QUALCOMMSN_KEY_ROBOT = "devid.qualcommSN";

    public static final String ROBOT_LOW_POWER_LEVEL = "robot_settings_battery_low_level";

    public static final String SETTINGS_BREAK_SPEED_THRESHOLD = "break_speed_threshold";

    public static final String SETTINGS_GLOBAL_CHAT_TTS_PREVENT_BREAK = "chat_tts_prevent_break";
    public static final String SETTINGS_GLOBAL_GUIDE_WAIT = "guide_wait";
    public static final String SETTINGS_GLOBAL_ENABLE_RGBD_AVOID_OBS = "rgbd_avoid_obs";
    public static final String SETTINGS_GLOBAL_ENBALE_RGBD = "rgbd";
    public static final String SETTINGS_GLOBAL_ROBOT_COORDINATE = "robot_coordinate";
    public static final String SETTINGS_GLOBAL_ROBOT_VERSION = "robot_version";
    public static final String SETTINGS_GLOBAL_ROBOT_UUID = "robot_uuid";
    public static final String SETTINGS_GLOBAL_ROBOT_NAME = "robot_name";
    public static final String SETTINGS_GLOBAL_CORP_NAME = "corp_name";
    public static final String SETTINGS_GLOBAL_ROBOT_MODEL = "robot_model";
    public static final String SETTINGS_GLOBAL_CORP_AGENCY_ID = "corp_agency_id";
    public static final String SETTINGS_GLOBAL_INTERACTION_MODE = "interaction_mode";
    public static final String SETTINGS_GLOBAL_ROBOT_PROFILE = "robot_profile";
    public static final String SETTINGS_GLOBAL_ROBOT_MODE = "robot_mode";
    public static final String SETTINGS_GLOBAL_ROBOT_SAMPLE = "robot_sample";
    public static final String SETTINGS_GLOBAL_NEED_VOICE_REPORT = "voice_report";
    public static final String SETTINGS_GLOBAL_NEED_SAY_HELLO = "need_say_hello";

    public static final String  SETTINGS_GLOBAL_VOICE_CORP_ID = "voice_corp_id";
    public static final String  SETTINGS_GLOBAL_VOICE_GROUP_ID = "voice_group_id";
    public static final String  SETTINGS_GLOBAL_VOICE_CLIENT_ID = "voice_client_id";
    public static final String  SETTINGS_GLOBAL_CORP_UUID = "corp_uuid";
    public static final String SETTINGS_GLOBAL_CORP_SCENARIO = "corp_scenario";
    public static final String SETTINGS_GLOBAL_CROP_CONTACTS_MOBILE = "crop_contacts_mobile";

    private static final String PROPERTY_ORIONSTAR_VERSION = "ro.product.orionstaros";
    private static final String AUDIO_APM_VERSION = "sys.audio.apm.version";
    private static final String AUDIO_ELEVOC_VERSION = "sys.audio.elevoc.version";

    private static final String MODULE_APP = "com.qualefen.moduleapp";
    private static final String CORE_SERVICE = "com.qualefen.coreservice";
    private static final String HOME = "com.qualefen.home";
    /**
     * Prefix that marks an unusable serial property value; getSystemSn moves to its fallback
     * source when a value starts with it.
     */
    private static final String SERIAL_NUM_ERR_CONST = "Error";

    private static final String SERIALNO_KEY_RELEASENUM = "ro.product.releasenum";//rom版本号
    private static final String SERIALNO_KEY_PRODUCTVERSION = "ro.product.version";//产品版本
    private static final String SERIALNO_KEY_BUILDTYPE = "ro.build.type";//rom类型，user与eng区分
    private static final String SERIALNO_KEY_PRODUCTNAME = "ro.product.name";//platform
    private static final String SERIALNO_KEY_PRODUCTBRAND = "ro.product.brand";//品牌
    private static final String SERIALNO_KEY_PRODUCTMODEL = "ro.product.model";//型号
    private static final String SERIAL_NUM_KEY_ROBOT = "ro.serialno.robot";//装备SN码
    private static final String SERIAL_NUM_KEY_CHIPSET = "ro.serialno";//芯片SN码
    private static final String SERIAL_NUM_KEY_ROBOT_9 = "ro.robot.serialno";//装备SN码

    /**
     * Defaults that getProductModel and getBrand return when their properties are unset, empty or
     * unreadable.
     */
    private static final String ROBOT_MODEL_NAME = "Meissa";
    private static final String ROBOT_BRAND_NAME = "Orion";

    private static final String AUTHORITY = "com.qualefen.coreservice.robotsettingprovider";

    /**
     * Provider rows live under this URI. Reads and updates select a row by its id column, and the
     * shared observer is registered here with descendants included.
     */
    private static final Uri CONTENT_URI = Uri.parse(
            "content://" + AUTHORITY + "/setting");

    /**
     * Maps each registered listener to the keys it wants; whether this map is empty decides if the
     * shared observer is registered. A ConcurrentHashMap lets the observer iterate while another
     * thread adds or removes listeners.
     */
    private static Map<RobotSettingListener, List<String>> mListenerAndKeysMap = new ConcurrentHashMap<>();

    /**
     * Package names that putGlobalInt accepts, compared against the calling context's own package
     * name.
     */
    private static final List<String> ACCEPT_PACKAGE_LIST = Collections.unmodifiableList(Arrays.asList(
            CORE_SERVICE, HOME, FIRST_CONFIG, MODULE_APP, MAP_TOOL));

    /**
     * Reports to the listener twice, once per onResult overload (the second adds an empty third
     * argument), using code 1 for a non-empty serial and 2 for an empty one. The return value uses
     * 1 and -1 instead, so an empty serial gives listener code 2 but returns -1.
     */
    static int getSystemSn(CommandListener listener) {
        String result = RobotSettings.getSystemSn();
        boolean isSuccess = !TextUtils.isEmpty(result);

        if (listener != null) {
            listener.onResult(isSuccess ? 1 : 2, result);
            listener.onResult(isSuccess ? 1 : 2, result, "");
        }

        return isSuccess ? 1 : -1;
    }

    public static String getSystemSn() {
        String result = "";
        // Before Android O the robot serial property is tried first, with the chipset serial
        // property as fallback. From O onward a different robot property is tried first, with
        // Build.SERIAL as fallback. A value is rejected when it is empty or starts with Error, but
        // the fallback is returned without that check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            result = getSystemProperties(SERIAL_NUM_KEY_ROBOT, "");
            if (TextUtils.isEmpty(result) || result.startsWith(SERIAL_NUM_ERR_CONST)) {
                result = getSystemProperties(SERIAL_NUM_KEY_CHIPSET, "");
            }
        } else {
            result = getSystemProperties(SERIAL_NUM_KEY_ROBOT_9, "");
            if (TextUtils.isEmpty(result) || result.startsWith(SERIAL_NUM_ERR_CONST)) {
                result = Build.SERIAL;
            }
        }

        return result;
    }

    public static String getProductModel() {
        return getSystemProperties(SERIALNO_KEY_PRODUCTMODEL, ROBOT_MODEL_NAME);
    }

    public static String getBrand() {
        return getSystemProperties(SERIALNO_KEY_PRODUCTBRAND, ROBOT_BRAND_NAME);
    }

    public static String getPlatform() {
        return getSystemProperties(SERIALNO_KEY_PRODUCTNAME, "");
    }

    public static String getRomVersion() {
        String result = getSystemProperties(SERIALNO_KEY_PRODUCTVERSION, "");
        return TextUtils.isEmpty(result) ? "" : result;
    }

    public static String getSysTimeZone() {
        // A missing or empty timezone property yields this fixed zone, so callers cannot tell an
        // unset zone from a set one; getSysTimeZoneNoDefault returns an empty string instead.
        return getSystemProperties("persist.sys.timezone","Asia/Shanghai");
    }
    public static String getSysTimeZoneNoDefault() {
        return getSystemProperties("persist.sys.timezone","");
    }

    public static String getAndroidVersion() {
        String result = "Android XX";

        // Only API 24 and 25 are recognised; every other level returns the placeholder string.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            result = "Android 7.0";
        }

        return result;
    }

    public static String getIMEI(Context context) {
        // Returns null when no TelephonyManager is available; getDeviceId itself needs the
        // phone-state permission and throws a SecurityException without it.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // 获取IMEI号，IMEI是唯一的
        String imei = null;
        if (tm != null)
            imei = tm.getDeviceId();

        return imei;
    }

    public static String getVersion() {
        return getSystemProperties(SERIALNO_KEY_RELEASENUM, "1.100.0");
    }

    public static String getOrionStarPropertyVersion() {
        return getSystemProperties(PROPERTY_ORIONSTAR_VERSION, "6.8");
    }

    public static String getQualcommSn() {
        return getSystemProperties(QUALCOMMSN_KEY_ROBOT, "");
    }

    /**
     * Calls the static SystemProperties.get(String) by reflection, so the Class object passed as
     * receiver is ignored. A null or empty result becomes defaultValue. Any reflection failure is
     * printed and also leaves defaultValue, because value is reassigned only after invoke returns.
     * For example, getProductModel on a device with no model property gets Meissa.
     */
    private static String getSystemProperties(String key, String defaultValue) {
        String value = defaultValue;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            value = (String) (get.invoke(c, key));
            if (value == null) {
                return defaultValue;
            }

            if (TextUtils.isEmpty(value)) {
                value = defaultValue;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static String getRobotUUID(Context context) {
        return getGlobalSettings(context, SETTINGS_GLOBAL_ROBOT_UUID, "");
    }

    public static void putRobotUUID(Context context, String robotUuid) {
        storage2SystemSettings(context, SETTINGS_GLOBAL_ROBOT_UUID, robotUuid);
    }

    /**
     * Writing an empty string instead of deleting the entry works, because getGlobalSettings
     * treats an empty value like a missing one and returns its default.
     */
    public static void cleanRobotUUID(Context context) {
        storage2SystemSettings(context, SETTINGS_GLOBAL_ROBOT_UUID, "");
    }

    public static String getRobotName(Context context) {
        return getGlobalSettings(context, SETTINGS_GLOBAL_ROBOT_NAME, "");
    }

    public static String getCorpUUID(Context context) {
        return getGlobalSettings(context, SETTINGS_GLOBAL_CORP_UUID, "");
    }

    public static String getVoiceCorpId(Context context) {
        return getGlobalSettings(context, SETTINGS_GLOBAL_VOICE_CORP_ID, "");
    }


    public static void cleanCorpUUID(Context context) {
        storage2SystemSettings(context, SETTINGS_GLOBAL_CORP_UUID, "");
    }

    public static String getCorpName(Context context) {
        return getGlobalSettings(context, SETTINGS_GLOBAL_CORP_NAME, "");
    }


    public static String getApmVersion() {
        return getSystemProperties(AUDIO_APM_VERSION, "apm");
    }


    public static String getElevocVersion() {
        return getSystemProperties(AUDIO_ELEVOC_VERSION, "elevoc");
    }


    public static String getProfile(Context context) {
        return getGlobalSettings(context, SETTINGS_GLOBAL_ROBOT_PROFILE, "");
    }


    public static void setProfile(Context context, String profile) {
        storage2SystemSettings(context, SETTINGS_GLOBAL_ROBOT_PROFILE, profile);
    }

    /**
     * Writes the flag directly, with no permission check and no catch, so a SecurityException from
     * Settings.Global reaches the caller; openAutoTiemZone writes 1 in the same way.
     */
    public static void closeAutoTimeZone(Context context) {
        Settings.Global.putInt(context.getContentResolver(), AUTO_TIME_ZONE, 0);
    }


    public static void openAutoTiemZone(Context context) {
        Settings.Global.putInt(context.getContentResolver(), AUTO_TIME_ZONE, 1);
    }


    /**
     * 获取common内key的值
     */
    public static String getGlobalSettings(Context context, final String key, final String defaultValue) {
        String result = defaultValue;
        String tempResult;
        // A null context or an empty key skips the lookup, and a stored empty string counts as
        // absent, so in every such case defaultValue comes back.
        if (!TextUtils.isEmpty(key) && context != null) {
            tempResult = Settings.Global.getString(context.getContentResolver(), key);
            if (!TextUtils.isEmpty(tempResult)) {
                result = tempResult;
            }
        }
        return result;
    }

    /**
     * common内存储key-valu
     */
    public static void storage2SystemSettings(final Context context, final String key, final String value) {
        // Writes only when the caller or this process holds both WRITE_SETTINGS and
        // WRITE_SECURE_SETTINGS. Every failure, including a put the provider rejects, is only
        // logged, so callers get no signal that nothing was stored.
        if (!TextUtils.isEmpty(key) && context != null) {
            int settingsResult = context.checkCallingOrSelfPermission(Manifest.permission.WRITE_SETTINGS);
            int secureResult = context.checkCallingOrSelfPermission(Manifest.permission.WRITE_SECURE_SETTINGS);
            if (settingsResult == PackageManager.PERMISSION_GRANTED && secureResult == PackageManager.PERMISSION_GRANTED) {
                boolean isSuccess = Settings.Global.putString(context.getContentResolver(), key, value);

                if (!isSuccess) {
                    Log.w(TAG, "Settings.Global put error! key: " + key + ", value: " + value);
                }
            } else {
                Log.e(TAG, "This app have no WRITE_SETTINGS or WRITE_SECURE_SETTINGS permission!");
            }
        } else {
            Log.w(TAG, "can't put system.settings a empty key or null context!");
        }
    }

    /**
     * @param context 拉取上下文对象
     * @param key     待查询的key
     * @return 查询到的整数值
     * @throws InvalidArgumentException getRobotInt出现入参异常
     * @throws NoSuchKeyException       getRobotInt查询找不到键值异常
     * @throws ValueFormatException     getRobotInt层面的解析异常,需要基础层面对齐情况
     */
    public static int getRobotInt(Context context, String key)
            throws InvalidArgumentException, NoSuchKeyException, ValueFormatException {
        String tempValue = getRobotString(context, key);

        try {
            // Stored text 12 parses to 12, while 1.5 or a null value ends as a
            // ValueFormatException carrying the raw text; lookup errors from getRobotString pass
            // through unchanged.
            return Integer.parseInt(tempValue);
        } catch (NumberFormatException ne) {
            throw new ValueFormatException(tempValue);
        }
    }

    public static float getRobotFloat(Context context, String key)
            throws InvalidArgumentException, NoSuchKeyException, ValueFormatException {
        String tempValue = getRobotString(context, key);

        try {
            // Float.parseFloat accepts text such as 0.5 or 1e3; any other non-numeric text becomes
            // a ValueFormatException.
            return Float.parseFloat(tempValue);
        } catch (NumberFormatException ne) {
            throw new ValueFormatException(tempValue);
        }
    }

    public static String getRobotString(Context context, String key) throws InvalidArgumentException, NoSuchKeyException {
        if (context == null) {
            throw new InvalidArgumentException("context null");
        }
        if (TextUtils.isEmpty(key)) {
            throw new InvalidArgumentException("key null");
        }
        // The key goes in as a bound argument for id=?, and only the first row's value column is
        // read. The cursor is closed on both the found and not-found paths, and a null cursor or
        // an empty result means NoSuchKeyException.
        Cursor cursor = context.getContentResolver().query(CONTENT_URI, null, "id=?", new String[]{key}, null);
        if (cursor != null && cursor.moveToNext()) {
            String value = cursor.getString(cursor.getColumnIndex("value"));
            cursor.close();
            return value;
        }
        if (cursor != null) {
            cursor.close();
        }
        throw new NoSuchKeyException("not support");
    }

    public static boolean setRobotInt(Context context, String key, int value) throws InvalidArgumentException {
        // The int is stored as decimal text, so -7 becomes "-7", which getRobotInt parses back.
        return setRobotString(context, key, String.valueOf(value));
    }

    public static boolean setRobotFloat(Context context, String key, float value) throws InvalidArgumentException {
        // String.valueOf on a float gives text like 0.5 or 1.0E-4, which getRobotFloat reads back
        // with Float.parseFloat.
        return setRobotString(context, key, String.valueOf(value));
    }

    public static boolean setRobotString(Context context, String key, String value) throws InvalidArgumentException {
        if (context == null) {
            throw new InvalidArgumentException("context null");
        }
        if (TextUtils.isEmpty(key)) {
            throw new InvalidArgumentException("key null");
        }
        ContentValues values = new ContentValues();
        values.put("value", value);
        // True only when the provider reports at least one updated row; a zero count gives false,
        // not an exception.
        return context.getContentResolver().update(CONTENT_URI, values, "id=?", new String[]{key}) > 0;
    }

    public static void registerRobotSettingListener(Context context, RobotSettingListener listener, String... keys)
            throws InvalidArgumentException {
        if (context == null) {
            throw new InvalidArgumentException("context null");
        }
        if (listener == null) {
            throw new InvalidArgumentException("listener null");
        }
        if (keys.length <= 0) {
            throw new InvalidArgumentException("key must has one at least");
        }
        // The keys are copied into a new list, so later changes to the caller's array do not
        // change what the observer matches. Registering the same listener again replaces its
        // earlier key list instead of merging with it.
        List<String> list = new ArrayList<>(Arrays.asList(keys));
        if (list.size() <= 0) {
            throw new InvalidArgumentException("key must has one at least");
        }
        addListener(context, listener, list);
    }

    public static void unRegisterRobotSettingListener(Context context, RobotSettingListener listener)
            throws InvalidArgumentException {
        if (context == null) {
            throw new InvalidArgumentException("context null");
        }
        if (listener == null) {
            throw new InvalidArgumentException("listener null");
        }
        removeListener(context, listener);
    }

    /**
     * Synchronized together with removeListener, so the empty-map check and the register or
     * unregister of the shared observer happen as one step. Without this, two first registrations
     * could both register the observer, or an add could race with the last removal's unregister.
     */
    private static synchronized void addListener(Context context, RobotSettingListener listener, List<String> keys) {
        Log.d(TAG, "robots settings add listener:" + listener.toString() + ", size: " + mListenerAndKeysMap.size());
        if (mListenerAndKeysMap.size() <= 0) {
            // Descendant notifications are on, so a change reported for a child of the setting
            // URI, such as one ending in a key, still reaches this observer.
            context.getContentResolver().registerContentObserver(CONTENT_URI, true, observer);
        }
        mListenerAndKeysMap.put(listener, keys);
    }

    private static synchronized void removeListener(Context context, RobotSettingListener listener) {
        Log.d(TAG, "robots settings remove listener:" + listener.toString() + ", size: " + mListenerAndKeysMap.size());
        mListenerAndKeysMap.remove(listener);
        // Once the last listener is gone the shared observer is unregistered, and the next
        // addListener registers it again.
        if (mListenerAndKeysMap.size() <= 0) {
            context.getContentResolver().unregisterContentObserver(observer);
        }
    }

    /**
     * A ContentObserver for listening common settings
     */
    static ContentObserver observer = new ContentObserver(null) {

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // The key is the URI's last path segment; for example, a change at the setting URI
            // followed by guide_wait yields key guide_wait.
            String key = uri.getLastPathSegment();
            Log.d(TAG, "robots settings changed uri:" + uri + ", key: " + key);

            // Iteration over the ConcurrentHashMap tolerates concurrent changes, and the null
            // check covers a listener removed between keySet and get.
            for (RobotSettingListener listener : mListenerAndKeysMap.keySet()) {
                List<String> list = mListenerAndKeysMap.get(listener);
                if (list != null && list.contains(key)) {
                    listener.onRobotSettingChanged(key);
                }
            }
        }
    };

    public static boolean putGlobalInt(Context context, String name, int value) {
        boolean succeed = false;

        // Packages not in ACCEPT_PACKAGE_LIST get false without the settings being touched.
        // Exceptions from the write, such as a missing permission, are printed and also give
        // false.
        if (!checkPermission(context)) {
            Log.e(TAG, "Permission deny");
            return false;
        }

        try {
            succeed = Settings.Global.putInt(context.getContentResolver(), name, value);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return succeed;
    }

    private static boolean checkPermission(Context context) {
        String packageName = context.getPackageName();
        return ACCEPT_PACKAGE_LIST.contains(packageName);
    }

    public static int getGlobalInt(Context context, String name, int defaultValue) {
        // Returns defaultValue when the entry is missing or not an integer, since this
        // Settings.Global.getInt overload does not throw for either case.
        return Settings.Global.getInt(context.getContentResolver(), name, defaultValue);
    }

    private static Uri getGlobalUriFor(String name){
        return Settings.Global.getUriFor(name);
    }

    /**
     * Register a ContentObserver for observe common settings value change
     */
    public static void registerGlobalContentObserver(String key, ContentObserver observer) {
        // Uses the application context from ApplicationWrapper, not a caller context, and watches
        // only this key's exact URI. To stop it, unregisterGlobalContentObserver must get the same
        // observer instance.
        Uri uri = RobotSettings.getGlobalUriFor(key);
        ApplicationWrapper.getContext().getContentResolver().registerContentObserver(uri, false, observer);
    }

    public static void unregisterGlobalContentObserver(ContentObserver observer) {
        ApplicationWrapper.getContext().getContentResolver().unregisterContentObserver(observer);
    }

    /**
     * 获取代理商id
     */
    public static String getCorpAgencyId(Context context) {
        return getGlobalSettings(context, SETTINGS_GLOBAL_CORP_AGENCY_ID, "");
    }
}
