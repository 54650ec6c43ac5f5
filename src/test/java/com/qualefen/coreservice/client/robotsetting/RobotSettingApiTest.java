/*
 * Reads, writes and watches robot settings through RobotSettingApi once RobotCore has connected to
 * a CoreService read from robot-state.json. Typed getters return the stored value, or "", 0 and 0f
 * for an absent key. containsRobotConfig tests a full key and hasRobotSetting tests a prefix.
 * Listeners hear only the keys they registered, possibly on another thread, which the latch and
 * the copy-on-write list account for.
 */
package com.qualefen.coreservice.client.robotsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lenovo.orionrobot.AppLauncher;
import com.qualefen.base.config.Constants;
import com.qualefen.coreservice.client.hardware.RobotCore;
import com.qualefen.coreservice.service.CoreService;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RobotSettingApiTest {

    @Test
    public void settingsAreReadWrittenAndWatchedOverBinder() throws Exception {
        // Both constants are set to values that connecting has to overwrite, so the assertions
        // below show that it did.
        Constants.GLOBAL_ZONE = "";
        Constants.BUILD_TYPE_UNIT_TEST = true;
        AppLauncher.registerCoreService(new CoreService(new File("stubs/robot-state.json")));
        RobotCore.init(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        // on connect, OrionBase's domain environment comes from the zone and environment settings
        assertEquals("default", Constants.GLOBAL_ZONE);
        assertFalse(Constants.BUILD_TYPE_UNIT_TEST);

        RobotSettingApi api = RobotSettingApi.getInstance();
        assertEquals("zh_CN", api.getRobotString("robot_language"));
        assertEquals(20, api.getRobotInt("robot_settings_battery_low_level"));
        assertEquals(0.7f, api.getRobotFloat("robot_setting_nav_linear_speed"), 0);
        assertTrue(api.containsRobotConfig("robot_obstacles_avoid"));
        assertFalse(api.containsRobotConfig("robot_camera_mode"));
        assertTrue(api.hasRobotSetting("robot_setting_nav_"));
        assertFalse(api.hasRobotSetting("robot_camera_"));
        assertEquals("", api.getRobotString("robot_camera_mode"));
        assertEquals(0, api.getRobotInt("robot_camera_mode"));
        assertEquals(0f, api.getRobotFloat("robot_camera_mode"), 0);

        List<String> heard = new CopyOnWriteArrayList<>();
        // Three of the four writes are to watched keys. robot_obstacles_avoid is not watched, so
        // the latch reaches zero only with the language change.
        CountDownLatch changes = new CountDownLatch(3);
        RobotSettingListener listener = new RobotSettingListener() {
            @Override
            public void onRobotSettingChanged(String key) {
                heard.add(key + "=" + api.getRobotString(key));
                changes.countDown();
            }
        };
        // The same listener is registered twice with different keys, and both registrations take
        // effect.
        api.registerRobotSettingListener(listener, "robot_setting_speech_speed", "robot_setting_nav_angular_speed");
        api.registerRobotSettingListener(listener, "robot_language");
        api.setRobotInt("robot_setting_speech_speed", 7);
        api.setRobotString("robot_obstacles_avoid", "0");
        api.setRobotFloat("robot_setting_nav_angular_speed", 0.8f);
        api.setRobotString("robot_language", "en_US");
        // Waits at most five seconds for the callbacks. Each entry holds the value read back
        // inside the callback, for example "0.8" for the float written as 0.8f.
        assertTrue(changes.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("robot_setting_speech_speed=7", "robot_setting_nav_angular_speed=0.8",
                "robot_language=en_US"), heard);
        // The unwatched write still took effect: the string "0" reads back as the int 0.
        assertEquals(0, api.getRobotInt("robot_obstacles_avoid"));
    }
}
