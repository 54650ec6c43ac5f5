/*
 * Exercises the static RobotCore entry points against a CoreService read from robot-state.json.
 * Hardware services are registered either directly or through DumpApi. Each is mounted with its
 * configured JSON and sent a status query and a standby mode command, and the tests check the log
 * the core keeps through received(). A recording HWService subclass notes each hook call in order.
 * Because RobotCore keeps its services in a static map, the map is cleared and init is run again
 * before each test.
 */
package com.qualefen.coreservice.client.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lenovo.orionrobot.AppLauncher;
import com.qualefen.coreservice.IInspectCallBack;
import com.qualefen.coreservice.bean.Command;
import com.qualefen.coreservice.client.StatusListener;
import com.qualefen.coreservice.client.input.DumpApi;
import com.qualefen.coreservice.client.listener.CommandListener;
import com.qualefen.coreservice.config.ServiceConfig;
import com.qualefen.coreservice.service.CoreService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RobotCoreTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private CoreService core;
    /**
     * Set by the callback given to RobotCore.init, so the first test can check that init finished
     * once the looper idled.
     */
    private boolean initFinished;

    /** A hardware service that notes what its hooks are given and answers sync commands "ready". */
    private static class Service extends HWService {
        /**
         * Hook calls in arrival order, as "mount name config", "sync type value" or "async type
         * value"; the param argument is left out.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public List<Command> onMount(String processName, ServiceConfig config) {
            calls.add("mount " + processName + " " + config.getConfig());
            return new ArrayList<>();
        }

        @Override
        public String onSyncCommand(String cmdType, String cmdValue, String param) {
            calls.add("sync " + cmdType + " " + cmdValue);
            // Every sync command is answered "ready", which the core's log then shows as that
            // service's answer.
            return "ready";
        }

        @Override
        public void onAsyncCommand(String cmdType, String cmdValue, String param) {
            calls.add("async " + cmdType + " " + cmdValue);
        }

        @Override
        public boolean onUpgrade(String codeDir, String buildId) {
            return false;
        }

        @Override
        public boolean isNeedUpgrade(String codeDir, String buildId) {
            return false;
        }

        @Override
        public void onInspectStart(IInspectCallBack cb) {
        }

        @Override
        public void onReset() {
        }

        @Override
        public String getVersion(String codeDir) {
            return "1.0";
        }

        @Override
        public String getBoardName() {
            return "test";
        }
    }

    /** RobotCore is static: the services an earlier test registered are dropped. */
    @Before
    public void init() throws Exception {
        // The field name has to match RobotCore's private static map, because reflection looks it
        // up by that name.
        ReflectionHelpers.<Map<?, ?>>getStaticField(RobotCore.class, "sHWServices").clear();
        core = new CoreService(new File("stubs/robot-state.json"));
        AppLauncher.registerCoreService(core);
        // The main looper is idled next, so anything init posted to the main thread has run before
        // a test starts.
        RobotCore.init(app, () -> initFinished = true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aHardwareServiceIsMountedDrivenAndReportsThroughRobotCoreAndDumpApi() throws Exception {
        assertTrue(initFinished);
        Service navigation = new Service();
        RobotCore.registerHWService("navigation", navigation);
        // Registration alone drives the hooks in this order: mount with the navigation config from
        // the state file, a status query with an empty value (hence the trailing space), then the
        // standby mode command.
        assertEquals(Arrays.asList("mount navigation {\"linear_speed\":0.7,\"angular_speed\":1.2}",
                "sync cmd_hw_get_status ", "async cmd_hw_set_mode standby"), navigation.calls);
        // These three reports go straight to the core, which logs them in the order sent, after
        // navigation's status answer.
        RobotCore.sendAsyncResponse("cmd_hw_set_mode", 1, "standby");
        RobotCore.sendStatusReport("navigation", "radar", "{\"ok\":true}");
        RobotCore.sendExceptionReport("navigation", "odometer", "{\"code\":3}");

        DumpApi dumpApi = new DumpApi(app);
        dumpApi.connectApi();
        shadowOf(Looper.getMainLooper()).idle();
        Service head = new Service();
        dumpApi.registerHWService("head", head);
        // A sync command sent from the core side to "head" returns the service's answer unchanged.
        assertEquals("ready", core.command("head", "cmd_hw_turn", "30", "", true));
        assertEquals(Arrays.asList("mount head {\"camera\":\"front\"}", "sync cmd_hw_get_status ",
                "async cmd_hw_set_mode standby", "sync cmd_hw_turn 30"), head.calls);
        dumpApi.sendAysncStatus("cmd_hw_turn", "turning");
        dumpApi.sendAsyncResponse("cmd_hw_turn", 1, "30");

        // The log interleaves both services. It holds navigation's status answer and reports, then
        // head's status and command answers, then the async status and response sent through
        // DumpApi. The async mode commands themselves are not logged.
        assertEquals(Arrays.asList("navigation answers cmd_hw_get_status: ready",
                "async response cmd_hw_set_mode 1: standby", "status report navigation radar: {\"ok\":true}",
                "exception report navigation odometer: {\"code\":3}", "head answers cmd_hw_get_status: ready",
                "head answers cmd_hw_turn: ready", "async status cmd_hw_turn: turning",
                "async response cmd_hw_turn 1: 30"), core.received());
    }

    @Test
    public void aDisabledServiceIsMountedButRunsNoCommand() throws Exception {
        Service projector = new Service();
        RobotCore.registerHWService("projector", projector);
        // Mounted with an empty config, the projector gets neither the status query nor the mode
        // command, and the core logs a null answer for the status query.
        assertEquals(Arrays.asList("mount projector {}"), projector.calls);
        assertEquals(Arrays.asList("projector answers cmd_hw_get_status: null"), core.received());
    }

    @Test
    public void requestsCommandsAndStatusAreAnsweredByTheCore() throws Exception {
        Map<String, String> answers = new HashMap<>();
        // A null parameter is accepted. Both commands answer with status 1: the map name comes
        // from the core's state, and the reset echoes its JSON parameter.
        RobotCore.sendCommand("cmd_navi_get_map_name", null, true, answer(answers, "map"));
        RobotCore.sendCommand("cmd_head_reset", "{\"angle\":0}", true, answer(answers, "reset"));
        assertEquals("1:office_floor1", answers.get("map"));
        assertEquals("1:{\"angle\":0}", answers.get("reset"));
        // sendRequest returns the id the core logs; nothing takes this request, so it is logged as
        // not taken.
        int reqId = RobotCore.sendRequest("req_speech_wakeup", "hello", "");
        assertEquals(Arrays.asList("request " + reqId + " req_speech_wakeup: hello, taken by the module: false"),
                core.received());

        List<String> battery = new ArrayList<>();
        String id = RobotCore.registerStatusListener("status_battery", new StatusListener() {
            @Override
            public void onStatusUpdate(String type, String data) {
                battery.add(data);
            }
        });
        core.setBatteryLevel(42);
        // The listener is removed between the two level changes, so it hears only the first one,
        // 42.
        assertTrue(RobotCore.unregisterStatusListener(id));
        core.setBatteryLevel(41);
        assertEquals(1, battery.size());
        assertEquals(42, new JSONObject(battery.get(0)).getInt("level"));

        // A status socket starts once per name and port, so a second start returns false; likewise
        // a second close returns false.
        assertTrue(RobotCore.startStatusSocket("navi_pose", 8090));
        assertFalse(RobotCore.startStatusSocket("navi_pose", 8090));
        assertTrue(RobotCore.closeStatusSocket("navi_pose", 8090));
        assertFalse(RobotCore.closeStatusSocket("navi_pose", 8090));
    }

    private static CommandListener answer(Map<String, String> answers, String call) {
        return new CommandListener() {
            @Override
            public void onResult(int result, String message) {
                answers.put(call, result + ":" + message);
            }
        };
    }
}
