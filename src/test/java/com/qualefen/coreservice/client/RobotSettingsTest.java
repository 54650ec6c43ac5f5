/*
 * Exercises SettingsUtil, RobotSettings and SettingDataHelper after a RobotApi connection, with
 * the core service and setting providers registered from the files under stubs/. Writes are
 * checked against an allow-list: the same write succeeds from a context that reports the core
 * service's package name and fails from the test app. Every listener and observer appends the key
 * it hears to heard, so tests compare that list with the exact keys they expect to be notified.
 * Reads cover defaults, typed values and the exceptions for missing or malformed keys, and the
 * last test checks how setAuthInfo keeps a package's auth row.
 */
package com.qualefen.coreservice.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.lenovo.orionrobot.AppLauncher;
import com.qualefen.coreservice.client.exception.InvalidArgumentException;
import com.qualefen.coreservice.client.exception.NoSuchKeyException;
import com.qualefen.coreservice.client.exception.ValueFormatException;
import com.qualefen.coreservice.client.robotsetting.RobotSettingListener;
import com.qualefen.coreservice.service.CoreService;
import com.qualefen.coreservice.utils.SettingDataHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RobotSettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared by every listener and observer in a test, and cleared before each phase that checks
     * it.
     */
    private final List<String> heard = new ArrayList<>();

    /** The app connects the SDK, which hands its context on, with the core service's stand-ins up. */
    @Before
    public void connect() throws Exception {
        // Clears the RobotApi singleton so each test connects afresh.
        ReflectionHelpers.setStaticField(RobotApi.class, "mRobotApi", null);
        // Core service state and setting values come from these files, resolved against the
        // working directory.
        AppLauncher.registerCoreService(new CoreService(new File("stubs/robot-state.json")));
        AppLauncher.registerSettingProviders(new File("stubs/robot-settings.properties"));
        // The callbacks are empty; the tests only need the connection made.
        RobotApi.getInstance().connectServer(app, new ApiListener() {
            public void handleApiDisabled() {
            }

            public void handleApiConnected() {
            }

            public void handleApiDisconnected() {
            }
        });
    }

    private ContentObserver observer() {
        // A null Handler, so onChange runs on whichever thread sends the change notification.
        return new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                // The last path segment is the setting key in each case checked here.
                heard.add(uri.getLastPathSegment());
            }
        };
    }

    @Test
    public void deviceIdentityComesFromTheSystemProperties() {
        // Only the serial and brand are overridden; the version and time zones come from values
        // this test does not set, and the no-default time zone reads as empty.
        ShadowSystemProperties.override("ro.robot.serialno", "M1A2B3C4");
        ShadowSystemProperties.override("ro.product.brand", "Qualefen");

        assertEquals("M1A2B3C4", RobotSettings.getSystemSn());
        assertEquals("Qualefen", RobotSettings.getBrand());
        assertEquals("1.100.0", RobotSettings.getVersion());
        assertEquals("Asia/Shanghai", RobotSettings.getSysTimeZone());
        assertEquals("", RobotSettings.getSysTimeZoneNoDefault());
    }

    @Test
    public void androidSettingsAreReadWrittenAndWatched() throws Exception {
        // The same app, but reporting the core service's package name, which the writes below
        // accept where the app's own is refused.
        Context coreService = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.qualefen.coreservice";
            }
        };
        // Listens to the waiting-time key only, so the float write that follows goes unheard.
        SettingsUtil.registerSettingsListener(app, Arrays.asList(SettingsUtil.ROBOT_SETTING_WAITING_TIME),
                (selfChange, key) -> heard.add(key));
        assertTrue(SettingsUtil.putInt(coreService, SettingsUtil.ROBOT_SETTING_WAITING_TIME, 30));
        assertTrue(SettingsUtil.putFloat(coreService, SettingsUtil.ROBOT_SETTING_SOUND_ANGEL_RANGE_FLOAT, 1.5f));
        // Runs pending main-looper work so the listener is called before heard is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30, SettingsUtil.getInt(app, SettingsUtil.ROBOT_SETTING_WAITING_TIME));
        assertEquals(1.5f, SettingsUtil.getFloat(app, SettingsUtil.ROBOT_SETTING_SOUND_ANGEL_RANGE_FLOAT), 0);
        assertEquals(Arrays.asList(SettingsUtil.ROBOT_SETTING_WAITING_TIME), heard);
        // this app is not on the allow-list
        assertFalse(SettingsUtil.putInt(app, SettingsUtil.ROBOT_SETTING_WAITING_TIME, 5));
        assertFalse(RobotSettings.putGlobalInt(app, RobotSettings.SETTINGS_GLOBAL_GUIDE_WAIT, 5));
        // The refused write left the stored 30; the 0 here is only the default for a missing
        // value.
        assertEquals(30, SettingsUtil.getInt(app, SettingsUtil.ROBOT_SETTING_WAITING_TIME, 0));
        // a second listener on two keys; unregistering stops both listeners on every key
        SettingsUtil.registerSettingsListener(app, Arrays.asList(SettingsUtil.ROBOT_SETTING_WAITING_TIME,
                SettingsUtil.ROBOT_SETTING_SOUND_ANGEL_RANGE_FLOAT), (selfChange, key) -> heard.add(key));
        SettingsUtil.unregisterSettingsListener(app);
        heard.clear();
        assertTrue(SettingsUtil.putInt(coreService, SettingsUtil.ROBOT_SETTING_WAITING_TIME, 31));
        assertTrue(SettingsUtil.putFloat(coreService, SettingsUtil.ROBOT_SETTING_SOUND_ANGEL_RANGE_FLOAT, 2f));
        shadowOf(Looper.getMainLooper()).idle();
        // Neither key is heard, even though both were written after the unregister.
        assertEquals(new ArrayList<String>(), heard);

        heard.clear();
        RobotSettings.registerGlobalContentObserver(RobotSettings.SETTINGS_GLOBAL_ROBOT_NAME, observer());
        // Granted before storage2SystemSettings, which is called with the app's own context, not
        // the core service one.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS, Manifest.permission.WRITE_SECURE_SETTINGS);
        RobotSettings.storage2SystemSettings(app, RobotSettings.SETTINGS_GLOBAL_ROBOT_NAME, "Lucky");
        assertEquals("Lucky", RobotSettings.getRobotName(app));
        assertEquals(Arrays.asList(RobotSettings.SETTINGS_GLOBAL_ROBOT_NAME), heard);
        // Succeeds with the core service context, where the same write from the app was refused
        // above.
        assertTrue(RobotSettings.putGlobalInt(coreService, RobotSettings.SETTINGS_GLOBAL_GUIDE_WAIT, 5));
        assertEquals(5, RobotSettings.getGlobalInt(app, RobotSettings.SETTINGS_GLOBAL_GUIDE_WAIT, 0));

        // A singleton used without a context per call; each put below is read back through the
        // matching get.
        SettingDataHelper helper = SettingDataHelper.getInstance();
        helper.putGlobalInt(SettingDataHelper.GLOBAL_ROBOT_SAMPLE, 1);
        helper.putSecureString("robot_secure_key", "s1");
        helper.putSecureInt("robot_secure_int", 4);
        helper.putSystemInt(SettingDataHelper.SYSTEM_SCREEN_BRIGHTNESS, 120);
        helper.putSystemFloat("robot_system_float", 0.5f);
        assertEquals(1, helper.getGlobalInt(SettingDataHelper.GLOBAL_ROBOT_SAMPLE, 0));
        // An int stored in a global setting also reads back as its string form.
        assertEquals("1", helper.getGlobalString(SettingDataHelper.GLOBAL_ROBOT_SAMPLE));
        assertEquals("s1", helper.getSecureString("robot_secure_key"));
        assertEquals(4, helper.getSecureInt("robot_secure_int", 0));
        assertEquals(120, helper.getSystemInt(SettingDataHelper.SYSTEM_SCREEN_BRIGHTNESS, 0));
        assertEquals(0.5f, helper.getSystemFloat("robot_system_float", 0), 0);
    }

    @Test
    public void theRobotSettingStoreIsReadUpdatedAndWatched() throws Exception {
        // These read values seeded by the providers registered in connect.
        assertEquals("zh_CN", RobotSettings.getRobotString(app, "robot_language"));
        assertEquals(20, RobotSettings.getRobotInt(app, RobotSettings.ROBOT_LOW_POWER_LEVEL));
        assertEquals(0.7f, RobotSettings.getRobotFloat(app, "robot_setting_nav_linear_speed"), 0);
        // A missing key, a non-numeric value read as an int and a null key each raise their own
        // exception.
        assertThrows(NoSuchKeyException.class, () -> RobotSettings.getRobotString(app, "robot_no_such_key"));
        assertThrows(ValueFormatException.class, () -> RobotSettings.getRobotInt(app, "robot_language"));
        assertThrows(InvalidArgumentException.class, () -> RobotSettings.getRobotString(app, null));

        RobotSettingListener listener = new RobotSettingListener() {
            @Override
            public void onRobotSettingChanged(String key) {
                heard.add(key);
            }
        };
        // Registered for one key only, so the language write below is not heard.
        RobotSettings.registerRobotSettingListener(app, listener, "robot_setting_speech_speed");
        assertTrue(RobotSettings.setRobotInt(app, "robot_setting_speech_speed", 7));
        assertTrue(RobotSettings.setRobotString(app, "robot_language", "en_US"));
        // Writing a key that does not exist returns false instead of throwing.
        assertFalse(RobotSettings.setRobotString(app, "robot_no_such_key", "1"));
        // The change was already delivered before this unregister, as heard shows below.
        RobotSettings.unRegisterRobotSettingListener(app, listener);
        assertEquals(7, RobotSettings.getRobotInt(app, "robot_setting_speech_speed"));
        assertEquals(Arrays.asList("robot_setting_speech_speed"), heard);

        heard.clear();
        SettingDataHelper helper = SettingDataHelper.getInstance();
        helper.registerRobotContentObserver(SettingDataHelper.ROBOT_SETTING_NAV_ANGULAR_SPEED, observer());
        helper.putRobotFloat(SettingDataHelper.ROBOT_SETTING_NAV_ANGULAR_SPEED, 1.5f);
        // A long of 1 on this switch makes isStandByInOpkMode true.
        helper.putRobotLong(SettingDataHelper.ROBOT_SETTING_STANDBY_OPK_MODE_SWITCH, 1);
        assertEquals(1.5f, helper.getRobotFloat(SettingDataHelper.ROBOT_SETTING_NAV_ANGULAR_SPEED), 0);
        assertEquals(Arrays.asList(SettingDataHelper.ROBOT_SETTING_NAV_ANGULAR_SPEED), heard);
        assertTrue(helper.isStandByInOpkMode());
        assertTrue(helper.isRadarEnableInStandby());
        // Sees the en_US written through RobotSettings above, so both helpers read the same store.
        assertEquals("en_US", helper.getRobotString(SettingDataHelper.ROBOT_LANGUAGE));
        // Unlike RobotSettings, a missing key reads as -1 here instead of throwing.
        assertEquals(-1, helper.getRobotInt("robot_no_such_key"));
    }

    @Test
    public void anAuthRecordIsInsertedThenUpdated() {
        SettingDataHelper helper = SettingDataHelper.getInstance();
        // The auth table, queried and updated directly through the content resolver.
        Uri authInfo = Uri.parse("content://com.qualefen.coreservice.AuthProvider/AuthInfo");
        helper.setAuthInfo("com.example.app", "sign1", "app1");
        ContentValues granted = new ContentValues();
        granted.put("isAuth", 1);
        // update returns 1 because the first setAuthInfo inserted the row.
        assertEquals(1, app.getContentResolver().update(authInfo, granted, "pkgName=?", new String[]{"com.example.app"}));

        helper.setAuthInfo("com.example.app", "sign2", "app1");
        // the same values again: still the package's one row
        helper.setAuthInfo("com.example.app", "sign2", "app1");
        try (Cursor rows = app.getContentResolver().query(authInfo, null, null, null, null)) {
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            assertEquals("com.example.app", rows.getString(rows.getColumnIndex("pkgName")));
            assertEquals("sign2", rows.getString(rows.getColumnIndex("pkgSign")));
            assertEquals("app1", rows.getString(rows.getColumnIndex("appId")));
            assertEquals(0, rows.getInt(rows.getColumnIndex("isAuth")));
        }

        // granted again, the same values leave the grant as it is
        assertEquals(1, app.getContentResolver().update(authInfo, granted, "pkgName=?", new String[]{"com.example.app"}));
        helper.setAuthInfo("com.example.app", "sign2", "app1");
        try (Cursor rows = app.getContentResolver().query(authInfo, null, null, null, null)) {
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            assertEquals(1, rows.getInt(rows.getColumnIndex("isAuth")));
        }
    }
}
