/*
 * Wraps Android's Settings.Global table for a fixed set of robot setting keys. Typed put methods
 * write a value only when the calling app's own package name is on a fixed allowlist. Typed get
 * methods read with no such check. Failed writes come back as false rather than as an exception,
 * while the get overloads without a default throw SettingNotFoundException. Each listener
 * registration creates a ContentObserver on one key's Uri and records it in a shared static list,
 * so a later unregisterSettingsListener call removes every observer recorded so far at once.
 */
package com.qualefen.coreservice.client;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SettingsUtil {
    private static final String TAG = SettingsUtil.class.getSimpleName();
    private static final String AUTHORITY = "settings";
    private static final String TABLE = "global";
    private static final Uri CONTENT_URI = Uri.parse("content://" +
            AUTHORITY + "/" + TABLE);


    //com.qualefen.coreservice
    private static final String CORE_SERVICE = "com.qualefen.coreservice";
    //com.qualefen.home
    private static final String HOME = "com.qualefen.home";
    //com.qualefen.firstconfig
    private static final String FIRST_CONFIG = "com.qualefen.firstconfig";
    //com.qualefen.moduleapp
    private static final String MODULE_APP = "com.qualefen.moduleapp";
    //com.qualefen.maptool
    private static final String MAP_TOOL = "com.qualefen.maptool";

    /**********************************business list**********************************/
    public static final String ROBOT_SHIPPING_MODE = "robot_setting_shipping_mode";//出厂模式
    public static final String ROBOT_SETTINGS_CHARGING_ENVIRONMENT = "robot_settings_charging_environment";//充电房间环境
    public static final String ROBOT_SETTINGS_OTA_INSTALLING_OS = "ota_installing_os";//ota升级

    /**********************************common Big list**********************************/
    public static final String ROBOT_SETTING_LANGS_RANGE = "robot_setting_langs_range";            //语言范围
    public static final String ROBOT_SETTING_ASR_LANG = "robot_setting_asr_lang";                  //当前唤醒和asr语言
    public static final String ROBOT_SETTING_TTS_LANG = "robot_setting_tts_lang";                  //当前tts语言
    public static final String ROBOT_SETTING_IS_AUTO_LANG = "robot_setting_is_auto_lang";            //是否自动语言切换
    public static final String ROBOT_SETTING_BAD_NETWORK_INT = "robot_setting_bad_network";          //如果网络看网络状态选机器人反应
    public static final String ROBOT_SETTING_CHARGING_CHAT = "robot_usable_when_charging";          //充电中聊天
    public static final String ROBOT_SETTING_WAITING_TIME = "robot_setting_waiting_time";            //等待时间
    public static final String ROBOT_SETTING_VAD_END_INT = "robot_setting_vad_end";                 //VAD端点
    public static final String ROBOT_SETTING_OPK_INFO = "robot_setting_opk_info";                   //opk 记录
    public static final String ROBOT_SETTING_OPK_INSTALL_LIST = "robot_setting_opk_install_list";   //存储已安装的opk
    public static final String ROBOT_SETTING_SITU_SERVICE_STATUS = "robot_setting_situ_service_status"; //shitu服务
    public static final String ROBOT_SETTING_SYSTEM_ENV = "robot_setting_system_environment";      //系统环境 ROBOT_SETTING_SYSTEM_ENV

    /**********************************common Little list**********************************/
    public static final String ROBOT_SETTING_MULTI_MODEL_INT = "robot_setting_multi_model";       //唤醒词模式
    public static final String ROBOT_SETTING_SPOKE_MAN_INT = "robot_setting_spoke_man";           //播报人性别
    public static final String ROBOT_SETTING_WAKE_ANSWER_INT = "robot_setting_wake_answer";       //唤醒无应答
    public static final String ROBOT_SETTING_AUTO_CHARGE_INT = "robot_setting_auto_charge";       //自动回充
    public static final String ROBOT_SETTING_OTA_UPDATE_INT = "robot_setting_ota_update";        //OTA升级
    public static final String ROBOT_SETTING_SPEECH_PIT_INT = "robot_setting_speech_pit";        //语调
    public static final String ROBOT_SETTING_SPEECH_SPEED_INT = "robot_setting_speech_speed";      //语速
    public static final String ROBOT_SETTING_SPEECH_RATE_INT = "robot_setting_speech_rate";      //语速
    public static final String ROBOT_SETTING_SPEECH_VOLUME_INT = "robot_setting_speech_volume";    //音量


    /**********************************robot Big list**********************************/
    public static final String ROBOT_SETTING_CRUISE_LINEAR_SPEED = "robot_setting_cruise_linear_speed";                                 //巡航线速度
    public static final String ROBOT_SETTING_CRUISE_ANGULAR_SPEED = "robot_setting_cruise_angular_speed";                                 //巡航角速度
    /**
     * Numeric values rather than setting keys: they cannot serve as a key for the put or get
     * methods, and no method of this class writes them to the settings table.
     */
    public static final float ROBOT_SETTING_DEFAULT_LINEAR_SPEED = 0.7f;                                 //默认线速度
    public static final float ROBOT_SETTING_DEFAULT_ANGULAR_SPEED = 1.2f;                                 //默认角速度
    public static final String ROBOT_SETTING_LEAD_LINEAR_SPEED = "robot_setting_lead_linear_speed";                                     //引领线速度
    public static final String ROBOT_SETTING_LEAD_ANGULAR_SPEED = "robot_setting_lead_angular_speed";                                     //引领角速度
    public static final String ROBOT_SETTING_GUIDE_LINEAR_SPEED = "robot_setting_guide_linear_speed";                                     //引导线速度
    public static final String ROBOT_SETTING_GUIDE_ANGULAR_SPEED = "robot_setting_guide_angular_speed";                                     //引导角速度
    public static final String ROBOT_SETTING_GREET_LINEAR_SPEED = "robot_setting_greet_linear_speed";                                      //接待线速度
    public static final String ROBOT_SETTING_GREET_ANGULAR_SPEED = "robot_setting_greet_angular_speed";                                      //接待角速度
    public static final String ROBOT_SETTING_NAV_LINEAR_SPEED = "robot_setting_nav_linear_speed";                                       //返航线速度
    public static final String ROBOT_SETTING_NAV_ANGULAR_SPEED = "robot_setting_nav_angular_speed";                                       //返航角速度
    public static final float ROBOT_SETTING_DEFAULT_GREET_LINEAR_SPEED = 0.3f;                            //默认接待线速度
    public static final float ROBOT_SETTING_DEFAULT_FOLLOW_LINEAR_SPEED = 1.0f;                          //默认跟随线速度
    public static final float ROBOT_SETTING_DEFAULT_FOLLOW_ANGULAR_SPEED = 1.2f;                          //默认跟随角速度
    /**
     * Distances in metres, per the comments on these lines; like the default speeds they are plain
     * doubles, not keys, and no method here uses them.
     */
    public static final double ROBOT_SETTING_FOLLOW_DISTANCE_TO_PERSON = 1.0;                             //跟随距离
    public static final double ROBOT_SETTING_FOLLOW_DISTANCE_TO_PERSON_MIN = 0.6;                             //跟随距离最小0.6米
    public static final String ROBOT_SETTING_SHUTDOWN_TIMER = "robot_setting_shutdown_time";                                            //定时关机时间
    public static final String ROBOT_SETTING_SHUTDOWN_TIMER_DEF = "robot_setting_shutdown_time_def";                                    //默认值
    public static final String ROBOT_SETTING_SHUTDOWN_SWITCH = "robot_setting_shutdown_switch";                                         //开关


    /**********************************robot Little list**********************************/
    public static final String ROBOT_SETTING_INSPECTION_RESULT = "robot_setting_inspection_result";                                    //自检结果
    public static final String ROBOT_SETTING_SOUND_ANGEL_CENTER_FLOAT = "robot_setting_sound_angel_center";                            //声源角度

    public static final String ROBOT_SETTING_SOUND_ANGEL_RANGE_FLOAT = "robot_setting_sound_angel_range";                              //声源范围
    public static final String ROBOT_SETTING_CHASSIS_MULTI_ID = "robot_setting_chassis_multi_id";                                       //底盘ID
    public static final String ROBOT_SETTING_PLATFORM_NAME = "robot_setting_platform_name";                                             //主板所对应先平台名称,主要用于区分上层应用

    public static final String ROBOT_SOUND_TYPE = "robot_sound_type";                                             // 表情切换
    public static final String ROBOT_SMALL_ACTION = "robot_samll_action";                                          //小动作切换

    public static final String ROBOT_SETTING_CURRENT_CHARACTER = "robot_setting_current_character";

    public static final String ROBOT_SETTING_INSPECT_FAIL_AUTO_REBOOT = "robot_setting_inspect_fail_auto_reboot";                      //自检失败重启

    public static final String ROBOT_SETTING_AUTO_BACK_RECEPTION = "robot_auto_back_reception";                      // 自动返回接待状态、

    public static final String ROBOT_OBSTACLES_AVOID = "robot_obstacles_avoid";
    public static final String ROBOT_PREVENT_COLLISION = "robot_prevent_collision";
    public static final String ROBOT_CHECK_CLIFF = "robot_check_cliff";
    public static final String ROBOT_FOCUS_FOLLOW_ANGLE = "robot_focus_follow_angle";


    /**********************************other model list**********************************/
    public static final String ROBOT_SETTING_ORION_FACTORY_MMI = "com.android.orionfactorymmi";                                                  //mmi
    public static final String ROBOT_SETTING_HOME_LAUNCHER_COMPONENT = "robot_setting_home_launcher_component";                                   //首页app
    public static final String ROBOT_SETTING_RUNNING_TEST = "com.android.runningtest";                                                          //runningtest测试
    public static final String ROBOT_SETTINGS_HCUSB_ENABLE = "robot_settings_hcusb_enable";                                                      //usb开关

    /**********************************accept list*******************************************/
    //允许修改设置的白名单packageName
    private static final List<String> ACCEPT_PACKAGE_LIST = Collections.unmodifiableList(
            Arrays.asList(CORE_SERVICE, HOME, FIRST_CONFIG, MODULE_APP, MAP_TOOL));

    /**
     * Holds the observer of every registration. Each register call adds one, and
     * unregisterSettingsListener unregisters them all.
     */
    private static final List<SettingsObserver> sObservers = new ArrayList<>();

    /**
     * Returns the Uri of the given key in the global settings provider.
     */
    public static Uri getUriFor(String name) {
        return getUriFor(CONTENT_URI, name);
    }

    private static Uri getUriFor(Uri contentUri, String name) {
        return Uri.withAppendedPath(contentUri, name);
    }

    /**
     * The allowlist check runs first, so an app whose package name is not listed gets false
     * without the provider being touched. Any exception from the provider, such as a
     * SecurityException when the app may not write global settings, is printed and also reported
     * as false, so false cannot tell a refused caller from a failed write.
     */
    public static boolean putInt(Context context, @RobotSettingKey String key, int value) {
        boolean isPermissionStatus = checkPermission(context);
        if (!isPermissionStatus) {
            Log.e(TAG, "Permission deny");
            return false;
        }
        boolean putInt = false;
        try {
            putInt = Settings.Global.putInt(context.getContentResolver(), key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return putInt;
    }

    /**
     * Throws SettingNotFoundException when the key is absent or its stored text is not an int.
     * Values are stored as text, so a key written by putFloat with 0.7f holds "0.7" and fails
     * here.
     */
    public static int getInt(Context context, String key) throws Settings.SettingNotFoundException {
        return Settings.Global.getInt(context.getContentResolver(), key);
    }

    /**
     * Returns def in the cases where the overload above throws; for example, a key written with
     * putLong(..., 5000000000L) is beyond the int range and yields def.
     */
    public static int getInt(Context context, String key, int def) {
        return Settings.Global.getInt(context.getContentResolver(), key, def);
    }

    /**
     * Same allowlist gate and false-on-failure rule as putInt, with the long stored as decimal
     * text.
     */
    public static boolean putLong(Context context, @RobotSettingKey String key, long value) {
        boolean isPermissionStatus = checkPermission(context);
        if (!isPermissionStatus) {
            Log.e(TAG, "Permission deny");
            return false;
        }
        boolean putLong = false;
        try {
            putLong = Settings.Global.putLong(context.getContentResolver(), key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return putLong;
    }

    /**
     * Throws SettingNotFoundException when the key is missing or cannot be parsed as a long; a
     * value written by putInt still reads back, since its text is a valid long.
     */
    public static long getLong(Context context, String key) throws Settings.SettingNotFoundException {
        return Settings.Global.getLong(context.getContentResolver(), key);
    }

    /**
     * Falls back to def in those same cases instead of throwing.
     */
    public static long getLong(Context context, String key, long def) {
        return Settings.Global.getLong(context.getContentResolver(), key, def);
    }


    /**
     * Same gate and failure rule as putInt; the float is stored in text form, e.g. 0.7f as "0.7",
     * which the int and long getters cannot parse.
     */
    public static boolean putFloat(Context context, @RobotSettingKey String key, float value) {
        boolean isPermissionStatus = checkPermission(context);
        if (!isPermissionStatus) {
            Log.e(TAG, "Permission deny");
            return false;
        }
        boolean putFloat = false;
        try {
            putFloat = Settings.Global.putFloat(context.getContentResolver(), key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return putFloat;
    }

    /**
     * Throws SettingNotFoundException for a missing or non-numeric value; values written by putInt
     * or putLong also parse as floats here.
     */
    public static float getFloat(Context context, String key) throws Settings.SettingNotFoundException {
        return Settings.Global.getFloat(context.getContentResolver(), key);
    }

    /**
     * Returns def where the overload above would throw, e.g. when only a non-numeric string was
     * stored under the key.
     */
    public static float getFloat(Context context, String key, float def) {
        return Settings.Global.getFloat(context.getContentResolver(), key, def);
    }

    /**
     * Same gate and failure rule as putInt; the text is stored as given, so the numeric getters
     * can read it only if it parses as their type.
     */
    public static boolean putString(Context context, @RobotSettingKey String key, String value) {
        boolean isPermissionStatus = checkPermission(context);
        if (!isPermissionStatus) {
            Log.e(TAG, "Permission deny");
            return false;
        }
        boolean putString = false;
        try {
            putString = Settings.Global.putString(context.getContentResolver(), key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return putString;
    }

    /**
     * There is no overload with a default: an unset key yields null, so callers must check for
     * null.
     */
    public static String getString(Context context, String key) {
        return Settings.Global.getString(context.getContentResolver(), key);
    }

    /**
     * Compares only the package name of the given Context against the five allowlisted packages;
     * the getters and the listener methods never call this check.
     */
    private static boolean checkPermission(Context context) {
        String packageName = context.getPackageName();
        return ACCEPT_PACKAGE_LIST.contains(packageName);
    }

    /**
     * Registers one separate observer per key, all calling the same listener.
     */
    public static void registerSettingsListener(Context context, List<String> keys, final SettingsListener settingsListener) {
        // This overload is not synchronized, but each per-key call takes the class lock. A key
        // listed twice gets two observers, so the listener is then called twice for each change.
        for (String key : keys) {
            registerSettingsListener(context, key, settingsListener);
        }
    }

    /**
     * Calling this again for a key already registered adds another observer rather than reusing
     * the first one.
     */
    public static synchronized void registerSettingsListener(Context context, String key, final SettingsListener settingsListener){
        SettingsObserver observer = new SettingsObserver(settingsListener);
        // Recorded before registering so that unregisterSettingsListener can find it; the list
        // also keeps the observer reachable until then.
        sObservers.add(observer);
        // notifyForDescendants is true, so changes on Uris below the key's Uri also reach the
        // observer.
        context.getContentResolver().registerContentObserver(
                getUriFor(key), true, observer);
    }

    /**
     * Unregisters the observers of every registration made so far. Nothing happens if no
     * registration has been made.
     */
    public static synchronized void unregisterSettingsListener(Context context) {
        // Runs under the same class lock as registration, so no observer can be added to the list
        // while it is being walked.
        for (SettingsObserver observer : sObservers) {
            context.getContentResolver().unregisterContentObserver(observer);
        }
        // Clearing the list makes a second call do nothing and drops the references to the
        // observers.
        sObservers.clear();
    }

    /**
     * With SOURCE retention the compiler discards this marker; it labels the put methods' key
     * parameters but checks nothing, so any string is accepted.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface RobotSettingKey {}


    /**
     * Receives the key that changed, taken from the Uri's last path segment, together with the
     * selfChange flag passed along from the resolver.
     */
    public interface SettingsListener {
        void onChange(boolean selfChange, String key);
    }

    /**
     * Adapts the Uri-based ContentObserver callback to SettingsListener, with one instance per
     * registration.
     */
    private static class SettingsObserver extends ContentObserver {

        private final SettingsListener settingsListener;

        public SettingsObserver(SettingsListener settingsListener) {
            // The no-argument Handler binds to the current thread's Looper, so registration must
            // run on a thread that has a Looper, such as the main thread, or this constructor
            // throws; the listener is then called on that thread.
            super(new Handler());
            this.settingsListener = settingsListener;
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            String key = uri.getLastPathSegment();
            // The listener runs before the log line, so an exception thrown by the listener skips
            // the log.
            settingsListener.onChange(selfChange, key);

            Log.d(TAG, "CoreService SettingUtil onChange:" + key + " changed");
        }
    }
}
