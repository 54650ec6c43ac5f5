/*
 * Runs OtaApi against a CoreService read from robot-state.json. After connecting, it checks that
 * an OTA event reaches the registered callback as an upgrade start. It also checks that each
 * version or update command returns a request id whose response comes back to that callback, and
 * that progress reaches the core's log. It then reads the service configs and registers and
 * removes a battery status listener.
 */
package com.qualefen.coreservice.client.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lenovo.orionrobot.AppLauncher;
import com.qualefen.coreservice.client.StatusListener;
import com.qualefen.coreservice.config.ServiceConfig;
import com.qualefen.coreservice.service.CoreService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OtaApiTest {

    @Test
    public void upgradesCommandsProgressConfigsAndStatusGoThroughTheOtaRegistry() throws Exception {
        CoreService core = new CoreService(new File("stubs/robot-state.json"));
        AppLauncher.registerCoreService(core);
        OtaApi api = OtaApi.getInstance();
        api.connectApi(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(api.isApiConnectedService());

        List<String> heard = new ArrayList<>();
        api.registerCallBack(new OtaCallback() {
            @Override
            public boolean onOtaUpgradeStart(boolean isForce) {
                heard.add("upgrade, forced: " + isForce);
                return true;
            }

            @Override
            public void onCmdResponse(int reqId, String cmd, String result) {
                heard.add(reqId + " " + cmd + ": " + result);
            }
        });
        // The event's forced flag reaches onOtaUpgradeStart as isForce, and the core's log is
        // checked for the upgrade start below.
        api.sendOtaEvent(true, "head 1.9.0");
        int navi = api.getNavigationVersion();
        int board = api.getCanBoardVersion("psb");
        int update = api.startHeadUpdate("{\"version\":\"1.9.0\"}");
        // Each command returns its request id at once, and the response arrives in the callback
        // with that id, so the expected lines are built from the returned ids. The versions come
        // from the core's state, and the update echoes its JSON argument.
        assertEquals(Arrays.asList("upgrade, forced: true", navi + " cmd_navi_get_version: 2.3.1",
                board + " cmd_can_get_board_version: 3.0.2",
                update + " cmd_head_start_update: {\"version\":\"1.9.0\"}"), heard);
        api.updateProgress("50");
        assertTrue(core.received().contains("OTA upgrade started: true"));
        assertTrue(core.received().contains("OTA progress: 50"));

        List<ServiceConfig> configs = api.getConfig();
        // Configs come back in the state file's order: navigation first with inspection on, and
        // the third entry disabled.
        assertEquals("navigation", configs.get(0).getServiceName());
        assertTrue(configs.get(0).isInspection());
        assertFalse(configs.get(2).isEnable());

        List<String> battery = new ArrayList<>();
        StatusListener listener = new StatusListener() {
            @Override
            public void onStatusUpdate(String type, String data) {
                battery.add(data);
            }
        };
        assertNotNull(api.registerStatusListener("status_battery", listener));
        core.setBatteryLevel(30);
        // The update is delivered through the main looper, so it is in the list only after this
        // idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(api.unregisterStatusListener(listener));
        assertEquals(30, new JSONObject(battery.get(0)).getInt("level"));
    }
}
