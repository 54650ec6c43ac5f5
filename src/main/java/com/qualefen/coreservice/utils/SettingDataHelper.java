/*
 * Reads and writes the robot's settings. Most values live in a content provider table whose rows
 * are keyed by an id column, and the rest go through the platform Settings.Global, Secure and
 * System tables. A process-wide singleton holds a static Context that setContext fills in. Every
 * other call goes through that Context's ContentResolver. Typed robot getters parse the string
 * from getRobotString, which falls back to Settings.Global when the provider has no value. A
 * second provider stores per-package auth records: setAuthInfo first compares the existing rows
 * with compareData and then chooses whether to insert, update or leave them alone.
 */
package com.qualefen.coreservice.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

/**
 * Singleton access point. Instances carry no fields of their own; all shared state is the static
 * Context, so every caller sees the same provider and settings tables.
 */
public class SettingDataHelper {

    private static final String TAG = SettingDataHelper.class.getSimpleName();

    /**
     * Created lazily by getInstance and never cleared.
     */
    private static SettingDataHelper mInstance;

    // Robot settings
    public static final String ROBOT_LANGUAGE = "robot_language";
    /**
     * Keys in the robot provider table are used as the id value in its selection. getRobotString
     * also looks the same key up in Settings.Global when the provider row is missing or empty.
     */
    public static final String ROBOT_REGULAR_CHARGE_TIME_LIST = "robot_regular_charge_time_list";
    public static final String ROBOT_TIME_ZONE_CODE = "robot_time_zone_code";
    public static final String ROBOT_SETTING_SYSTEM_ENV = "robot_setting_system_environment";

    public static final String ROBOT_CHAT_REPLY = "robot_chat_reply";
    // 是否人脸跟随
    public static final String ROBOT_FOCUS_FOLLOW = "robot_focus_follow";
    // 是否口罩检测
    public static final String ROBOT_MASK_DETECTION = "robot_mask_detection";

    // 是否防碰撞
    public static final String ROBOT_PREVENT_COLLISION = "robot_prevent_collision";

    // 是否避障
    public static final String ROBOT_OBSTACLES_AVOID = "robot_obstacles_avoid";

    public static final String ROBOT_SETTINGS_OBSTACLES_AVOID_DISTANCE = "robot_settings_obstacles_avoid_distance";

    public static final String ROBOT_SHOW_AD = "robot_show_ad";
    // 开机第一个启动的app
    public static final String BOOT_APP_PACKAGE_NAME = "boot_app_package_name";
    public static final String ROBOT_SHOW_AD_AND_ROTATE = "robot_show_ad_and_rotate";
    public static final String ROBOT_DROPDOWN_BAR_PASSWORD = "robot_dropdown_bar_password";
    public static final String GLOBAL_SHUT_DOWN_PASSWORD = "robot_shut_down_password";

    public static final String SWITCH_START_APP_PASSWORD = "switch_start_app_password";
    public static final String SWITCH_ALLOW_CHAT_WHEN_INTERPRET
            = "switch_allow_chat_when_interpret";

    /**
     * These three keys feed getRobotPortalOpkID, getStandByOpkMode and getRadarEnableInStandBy.
     */
    public static final String ROBOT_SETTING_PORTAL_OPK = "robot_portal_opk";
    public static final String ROBOT_SETTING_STANDBY_OPK_MODE_SWITCH = "robot_setting_standby_opk_mode";
    public static final String ROBOT_SETTING_RADAR_ENABLE_IN_STADNBY_SWITCH = "robot_setting_radar_enable_in_standby";

    public static final String ROBOT_SETTING_SHIPPING_MODE = "robot_setting_shipping_mode";
    /**
     * Read by isOverSeaProduct, which compares the stored string exactly against a fixed literal.
     */
    public static final String ROBOT_SETTING_PRODUCT_TYPE = "robot_product_type";
    /**
     * Holds a raw string that getCloudServerZone returns unparsed; compare it with
     * CloudServerZone.getValue().
     */
    public static final String ROBOT_SETTINGS_CLOUD_SERVER_ZONE = "robot_settings_cloud_server_zone";

    public static final String ROBOT_SETTING_ALLOW_AUTO_SITU_SERVICE = "robot_setting_allow_auto_situ_service";
    public static final String ROBOT_SETTING_ENABLE_ASR_SWITCH = "robot_enable_asr_switch";
    public static final String ROBOT_SETTING_SYSTEM_ADB_ALWAYS_OPEN = "robot_setting_system_adb_always_open";

    public static final String ROBOT_SETTING_NAV_LINEAR_SPEED = "robot_setting_nav_linear_speed";
    public static final String ROBOT_SETTING_NAV_ANGULAR_SPEED = "robot_setting_nav_angular_speed";
    public static final String ROBOT_SETTING_GUIDE_LINEAR_SPEED = "robot_setting_guide_linear_speed";
    public static final String ROBOT_SETTING_GUIDE_ANGULAR_SPEED = "robot_setting_guide_angular_speed";
    public static final String ROBOT_SETTING_LEAD_LINEAR_SPEED = "robot_setting_lead_linear_speed";
    public static final String ROBOT_SETTING_LEAD_ANGULAR_SPEED = "robot_setting_lead_angular_speed";
    public static final String ROBOT_SETTING_CRUISE_LINEAR_SPEED = "robot_setting_cruise_linear_speed";
    public static final String ROBOT_SETTING_CRUISE_ANGULAR_SPEED = "robot_setting_cruise_angular_speed";
    public static final String ROBOT_SETTING_GREET_LINEAR_SPEED = "robot_setting_greet_linear_speed";
    public static final String ROBOT_SETTING_GREET_ANGULAR_SPEED = "robot_setting_greet_angular_speed";


    public static final String ROBOT_SETTING_SPEECH_SPEED = "robot_setting_speech_speed";
    public static final String ROBOT_SETTING_SPEAKER_ROLE = "robot_setting_speaker_role";
    public static final String ROBOT_SETTING_SOUND_ANGEL_CENTER = "robot_setting_sound_angel_center";
    public static final String ROBOT_SETTING_SOUND_ANGEL_RANGE = "robot_setting_sound_angel_range";
    public static final String ROBOT_SETTING_DISABLE_VOICE_CONTROL_VOLUME =
            "robot_setting_disable_voice_control_volume";


    public static final String ROBOT_SETTING_HIDE_MANUFACTURE_INFORMATION =
            "robot_setting_hide_manufacture_information";

    public static final String ROBOT_SETTING_QUICK_SETTING_BAR_SUPPORT_METHOD =
            "robot_settings_quick_setting_bar_support_method";

    public static final String ROBOT_SETTING_SPOKE_MAN = "robot_setting_spoke_man";


    public static final String ROBOT_SETTING_AUTO_CHARGE = "robot_setting_auto_charge";
    public static final String ROBOT_SETTINGS_CHARGING_ENVIRONMENT = "robot_settings_charging_environment";
    public static final String ROBOT_SETTING_SCREEN_DENSITY = "robot_setting_screen_density";

    public static final String ROBOT_SETTING_VAD_END = "robot_setting_vad_end";

    public static final String ROBOT_SETTING_OTA_UPDATE = "robot_setting_ota_update";

    public static final String ROBOT_SETTING_WAITING_TIME = "robot_setting_waiting_time";
    public static final String ROBOT_SETTING_SITU_SERVICE_TIME = "robot_setting_situ_service_time";
    public static final String ROBOT_SETTING_SITU_SERVICE_STATUS = "robot_setting_situ_service_status";
    public static final String ROBOT_SETTING_SITU_SERVICE_RUNNING_TIME =
            "robot_setting_situ_service_running_time";

    public static final String ROBOT_AUTO_BACK_RECEPTION = "robot_auto_back_reception";

    public static final String ROBOT_SMALL_ACTION = "robot_samll_action";

    public static final String ROBOT_USABLE_WHEN_CHARGING = "robot_usable_when_charging";

    public static final String GLOBAL_HOME_LAUNCHER_COMPONENT = "robot_setting_home_launcher_component";

    public static final String GLOBAL_ADMIN_MOBILE = "admin_mobile";

    public static final String GLOBAL_ADMIN_FULL_NAME = "admin_full_name";
    public static final String GLOBAL_CORP_NAME = "corp_name";
    public static final String GLOBAL_CORP_UUID = "corp_uuid";
    public static final String GLOBAL_ROBOT_UUID = "robot_uuid";
    public static final String GLOBAL_ROBOT_NAME = "robot_name";
    public static final String GLOBAL_MEAL_DELIVERY_THREE_FLOORS = "robot_meal_delivery_three_floors";
    public static final String GLOBAL_REGULAR_CHARGE_TIME_SPAN_MAX_COUNT = "robot_regular_charge_time_span_max_count";

    public static final String CHARGING_PILE_CONFIGURED = "charging_pile_configured";

    public static final String BUILD_NEW_MAP_ON_MOBILE  = "build_new_map_on_mobile";
    public static final String BOSS_AVATAR_ON_MOBILE  = "boss_avatar_on_mobile";
    public static final String VERSION_UPGRADE_ON_MOBILE  = "version_upgrade_on_mobile";
    public static final String SLEEP_LIST  = "sleep_list";

    public static final String SYSTEM_VOLUME_MUSIC_SPEAKER = "volume_music_speaker";
    public static final String GLOBAL_ROBOT_SAMPLE = "robot_sample";
    /**
     * Same names as the platform's standard settings keys for device provisioning, screen
     * brightness and its mode.
     */
    public static final String GLOBAL_DEVICE_PROVISIONED = "device_provisioned";
    public static final String SYSTEM_SCREEN_BRIGHTNESS = "screen_brightness";
    public static final String SYSTEM_SCREEN_BRIGHTNESS_MODE = "screen_brightness_mode";
    public static final String SETTINGS_GLOBAL_SWITCH_FOLLOW_STYLE = "settings_global_switch_follow_style";
    public static final String NAVI_ADVANCED_SETTING_MONO_CAMERA_SWITCH = "Mono_Camera_Switch";

    /**
     * These equal the platform's manual and automatic values for the screen_brightness_mode
     * setting.
     */
    public static final int SYSTEM_SCREEN_BRIGHTNESS_MODE_MANUAL = 0;
    public static final int SYSTEM_SCREEN_BRIGHTNESS_MODE_AUTOMATIC = 1;

    /**
     * Static, so it is shared process-wide. setContext must run before any getter, putter or
     * observer call except getRobotString and setAuthInfo, because the others dereference it
     * without a null check.
     */
    private static Context mContext = null;

    private SettingDataHelper() {
        Log.i(TAG, "create");
    }

    /**
     * Synchronized so that concurrent first callers all get one instance; setContext is not
     * synchronized.
     */
    static public synchronized SettingDataHelper getInstance() {
        if (mInstance == null) {
            mInstance = new SettingDataHelper();
        }
        return mInstance;
    }

    /**
     * Each call replaces the Context used by every caller of the singleton.
     */
    public void setContext(Context context) {
        mContext = context;
        Log.i(TAG, "set context");
    }

    /**
     * Missing or empty values give -1. Otherwise the string is parsed as a decimal int, for
     * example "3" gives 3, while "1.5" or "abc" throws NumberFormatException.
     */
    public int getRobotInt(String key) {
        String data = getRobotString(key);
        if (TextUtils.isEmpty(data)) {
            return -1;
        }
        return Integer.valueOf(data);
    }

    /**
     * Same scheme as getRobotInt: "" gives -1, and "0.7" gives 0.7f.
     */
    public float getRobotFloat(String key) {
        String data = getRobotString(key);
        if (TextUtils.isEmpty(data)) {
            return -1;
        }

        return Float.valueOf(data);
    }

    /**
     * Same scheme again for long values, with -1 when unset.
     */
    public long getRobotLong(String key) {
        String data = getRobotString(key);
        if (TextUtils.isEmpty(data)) {
            return -1;
        }

        return Long.valueOf(data);
    }

    /**
     * Lookup order: provider row first, then Settings.Global, and "" when neither has a non-empty
     * value. The result is never null.
     */
    public String getRobotString(String key) {
        String value = "";
        if (mContext != null) {
            // Asks for only the value column of the row whose id equals the key.
            Cursor cursor = mContext.getContentResolver().query(
                    Uri.parse(URI),
                    new String[]{KEY_VALUE},
                    "id=?",
                    new String[]{key}, null);

            if (cursor != null) {
                // Only the first matching row is read, and a row with a null value leaves value at
                // null.
                if (cursor.moveToNext()) {
                    value = cursor.getString(cursor.getColumnIndex(KEY_VALUE));
                }
                cursor.close();
            }
        }
        // A found value returns at once. With no Context the method also returns "" here, before
        // the Settings.Global fallback that would need a ContentResolver.
        if (!TextUtils.isEmpty(value) || mContext == null) {
            return value;
        }

        // Fall back to the global settings table
        value = Settings.Global.getString(mContext.getContentResolver(), key);
        if (!TextUtils.isEmpty(value)) {
            return value;
        }

        // Turns both null and empty into "", so typed getters always see "" for unset keys.
        return "";
    }

    /**
     * Settings.Global.getInt returns defValue when the key is absent or cannot be parsed as an
     * int.
     */
    public int getGlobalInt(String key, int defValue) {
        return Settings.Global.getInt(mContext.getContentResolver(),
                key,
                defValue);
    }

    /**
     * Unlike getRobotString, this can return null when the key is absent.
     */
    public String getGlobalString(String key) {
        return Settings.Global.getString(mContext.getContentResolver(), key);
    }

    public int getSecureInt(String key, int defValue) {
        return Settings.Secure.getInt(mContext.getContentResolver(),
                key,
                defValue);
    }

    public String getSecureString(String key) {
        return Settings.Secure.getString(mContext.getContentResolver(), key);
    }

    public int getSystemInt(String key, int defValue) {
        return Settings.System.getInt(mContext.getContentResolver(),
                key,
                defValue);
    }

    public float getSystemFloat(String key, float defValue) {
        return Settings.System.getFloat(mContext.getContentResolver(),
                key,
                defValue);
    }

    // Put settings
    public void putRobotInt(String key, int value) {
        // Stores the decimal string form, so getRobotInt can parse it back. putRobotFloat and
        // putRobotLong follow the same path, for example 0.5f is stored as "0.5".
        putRobotString(key, String.valueOf(value));
    }

    public void putRobotFloat(String key, float value) {
        putRobotString(key, String.valueOf(value));
    }

    public void putRobotLong(String key, long value) {
        putRobotString(key, String.valueOf(value));
    }

    /**
     * Only updates the row whose id equals the key and never inserts one. A key with no existing
     * provider row is therefore not stored, and getRobotString keeps returning the old or fallback
     * value.
     */
    public void putRobotString(String key, String value) {
        ContentValues values = new ContentValues();
        values.put(KEY_VALUE, value);
        try {
            mContext.getContentResolver().update(Uri.parse(URI), values, "id=?", new String[]{key});
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "unSupport uri");
        }
    }

    public void putGlobalInt(String key, int value) {
        Settings.Global.putInt(mContext.getContentResolver(),
                key,
                value);
    }

    public void putSecureInt(String key, int value) {
        Settings.Secure.putInt(mContext.getContentResolver(),
                key,
                value);
    }

    public void putSecureString(String key, String value) {
        Settings.Secure.putString(mContext.getContentResolver(),
                key,
                value);
    }

    public void putSystemInt(String key, int value) {
        Settings.System.putInt(mContext.getContentResolver(),
                key,
                value);
    }

    public void putSystemFloat(String key, float value) {
        Settings.System.putFloat(mContext.getContentResolver(),
                key,
                value);
    }

    // Get settings uri info
    public Uri getRobotUriFor(String key) {
        Uri contentUri = Uri.parse(URI);
        return Uri.withAppendedPath(contentUri, key);
    }

    public Uri getGlobalUriFor(String key) {
        return Settings.Global.getUriFor(key);
    }

    // Register content observer
    public void registerRobotContentObserver(String key, ContentObserver observer) {
        mContext.getContentResolver().registerContentObserver(
                getRobotUriFor(key), false, observer);
    }

    public void registerSystemContentObserver(String key, ContentObserver observer) {
        mContext.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(key), false, observer);
    }

    public void registerGlobalContentObserver(String key, ContentObserver observer) {
        mContext.getContentResolver().registerContentObserver(
                Settings.Global.getUriFor(key), false, observer);
    }

    /**
     * Reports whether this app may write Settings.System; ACTION_MANAGE_WRITE_SETTINGS names the
     * screen that grants it.
     */
    public boolean systemCanWrite() {
        return Settings.System.canWrite(mContext);
    }

    /**
     * Reports overlay permission; ACTION_MANAGE_OVERLAY_PERMISSION is the matching settings screen
     * action.
     */
    public boolean systemCanDrawOverlays() {
        return Settings.canDrawOverlays(mContext);
    }

    /**
     * Each getter call is a fresh provider query, so this runs three reads. The result is true
     * only for an exact, case-sensitive match, and a missing type gives "" and so false.
     */
    public boolean isOverSeaProduct() {
        System.out.println("SettingDataHelper ROBOT_SETTING_PRODUCT_TYPE " + getRobotString(ROBOT_SETTING_PRODUCT_TYPE));
        System.out.println("SettingDataHelper ROBOT_SETTING_ENABLE_ASR_SWITCH " + getRobotInt(ROBOT_SETTING_ENABLE_ASR_SWITCH));
        return TextUtils.equals(getRobotString(ROBOT_SETTING_PRODUCT_TYPE), "saiph_oversea");
    }

    /**
     * Reads the key twice, once for the log line and once for the return value.
     */
    public String getRobotPortalOpkID() {
        System.out.println("SettingDataHelper ROBOT_SETTING_PORTAL_OPK " + getRobotString(ROBOT_SETTING_PORTAL_OPK));
        return getRobotString(ROBOT_SETTING_PORTAL_OPK);
    }

    public String getCloudServerZone() {
        return getRobotString(ROBOT_SETTINGS_CLOUD_SERVER_ZONE);
    }

    /**
     * Returns -1 when the key is unset or empty, which isStandByInOpkMode treats as off.
     */
    public int getStandByOpkMode() {
        Log.d(TAG, "SettingDataHelper ROBOT_SETTING_STANDBY_OPK_MODE_SWITCH " + getRobotInt(ROBOT_SETTING_STANDBY_OPK_MODE_SWITCH));
        return getRobotInt(ROBOT_SETTING_STANDBY_OPK_MODE_SWITCH);
    }

    public int getRadarEnableInStandBy() {
        Log.d(TAG, "SettingDataHelper ROBOT_SETTING_RADAR_ENABLE_IN_STADNBY_SWITCH " + getRobotInt(ROBOT_SETTING_RADAR_ENABLE_IN_STADNBY_SWITCH));
        return getRobotInt(ROBOT_SETTING_RADAR_ENABLE_IN_STADNBY_SWITCH);
    }

    /**
     * True only for a stored 1; 0, -1 and any other number give false.
     */
    public boolean isStandByInOpkMode() {
        return getStandByOpkMode() == 1;
    }

    /**
     * Goes through putRobotString, so it has an effect only if a row with this id already exists
     * in the provider.
     */
    public void setCurrentApp(String app) {
        putRobotString("robot_settings_current_app", app);
    }

    public boolean isRadarEnableInStandby() {
        return getRadarEnableInStandBy() == 1;
    }

    /**
     * Base URI shared by getRobotString, putRobotString and getRobotUriFor.
     */
    private static final String URI = "content://com.qualefen.coreservice.robotsettingprovider/setting";
    public static final String ACTION_MANAGE_WRITE_SETTINGS = "android.settings.action.MANAGE_WRITE_SETTINGS";
    public static final String ACTION_MANAGE_OVERLAY_PERMISSION = "android.settings.action.MANAGE_OVERLAY_PERMISSION";

    /**
     * 数据库字段：
     * id：表索引
     * pkgName：包名
     * pkgSign：app签名
     * appId：authkey
     */
    private static final String PKG_NAME = "pkgName";
    private static final String PKG_SIGN = "pkgSign";
    private static final String APP_ID = "appId";
    /**
     * value：表数据
     * isAuth：auth状态，写入时置为0
     */
    private static final String IS_AUTH = "isAuth";

    private static final String KEY_ID = "id";
    private static final String KEY_VALUE = "value";

    /**
     * Separate provider for per-package auth records, queried and written only by compareData,
     * insert and update.
     */
    private static final String AUTH_URI = "content://com.qualefen.coreservice.AuthProvider/AuthInfo";

    //插入数据,authkey
    private void insert(String pkgName, String pkgSign, String appId) {
        ContentValues cv = new ContentValues();
        cv.put(PKG_NAME, pkgName);
        cv.put(PKG_SIGN, pkgSign);
        cv.put(APP_ID, appId);
        cv.put(IS_AUTH, 0);
        mContext.getContentResolver()
                .insert(Uri.parse(AUTH_URI), cv);
    }

    //更新数据,authkey
    private void update(String pkgName, String pkgSign, String appId) {
        ContentValues cv = new ContentValues();
        cv.put(PKG_SIGN, pkgSign);
        cv.put(APP_ID, appId);
        cv.put(IS_AUTH, 0);
        int updateRows = mContext.getContentResolver()
                .update(Uri.parse(AUTH_URI), cv, "pkgName=?",
                        new String[]{pkgName});
        Log.i(TAG, "update: updateRows=" + updateRows);
    }

    /**
     * Dispatches on compareData: 1 updates every row for the package, 0 inserts a new row, 2 (every
     * row matches) writes nothing, and -1 (no cursor) writes nothing.
     */
    public void setAuthInfo(String pkgName, String pkgSign, String appId) {
        // Must return before compareData, which calls getContentResolver on the Context without
        // checking it.
        if (mContext == null) {
            Log.e(TAG, "mContext err");
            return ;
        }
        // getInstance() is the same object as this, because the class is a singleton.
        int result = getInstance().compareData(pkgName, pkgSign, appId);
        Log.e(TAG, "setAuthInfo result:" + result);

        if (result == 1) {
            update(pkgName, pkgSign, appId);
        } else if (result == 0) {
            insert(pkgName, pkgSign, appId);
        } else if (result < 0) {
            Log.e(TAG, "auth info db err");
        }
    }

    /**
     * 查询DB中该pkg的记录，比较pkgSign和appId是否一致
     * @param pkg 包名
     * @param pkgSign 签名
     * @param appId authkey
     * @return 1-有记录不一致需要更新DB   0-没有记录   2-记录都一致      -1-查询失败
     */
    private int compareData(String pkg, String pkgSign, String appId) {
        // Rows are scanned by package name. One mismatching row is enough to return 1. With no
        // rows the result stays 0, with every row matching it is 2. It is -1 only when the query
        // yields no cursor.
        int isDiff = 0; //0-没有记录; 1-不一致需要更新; 2-记录都一致
        ContentResolver contentResolver = mContext.getContentResolver();
        // String.valueOf turns a null pkg into the text "null", so that query matches rows
        // literally named "null".
        Cursor cursor = contentResolver.query(Uri.parse(AUTH_URI),
                new String[] { PKG_SIGN, APP_ID }, PKG_NAME + "=?",
                new String[] { String.valueOf(pkg) }, null);
        if (cursor == null) {
            return -1;
        }

        while (cursor.moveToNext()) {
            String mPkgSign = cursor.getString(cursor
                    .getColumnIndex(PKG_SIGN));

            String mAppId= cursor.getString(cursor
                    .getColumnIndex(APP_ID));

            // pkgSign and appId must be non-null, since equals is called on them; a null stored
            // column counts as a mismatch. Example: rows (A,X) then (B,Y) with input (A,X) give 2
            // after the first row and 1 after the second, so the result is 1.
            if (!(pkgSign.equals(mPkgSign) && appId.equals(mAppId))) {
                isDiff = 1;
            } else if (isDiff == 0) {
                isDiff = 2;
            }
        }

        // The cursor is closed only on this path; the early -1 return has no cursor to close.
        cursor.close();
        return isDiff;
    }

    /**
     * Zone names matching the strings stored under ROBOT_SETTINGS_CLOUD_SERVER_ZONE. getValue
     * gives "default" or "us" for comparing with getCloudServerZone.
     */
    public enum CloudServerZone{
        DEFAULT("default"), US("us");

        String value;

        CloudServerZone(String value){
            this.value = value;
        }
        public String getValue(){
            return value;
        }
    }
}
