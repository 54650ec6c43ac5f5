/*
 * Drives FirstConfigApi end to end against a CoreService built from a temporary copy of the
 * robot's state files. It connects, registers a battery status listener, issues position, place,
 * localization, motion, charging and inspection calls, and checks each answer after the main
 * looper runs. It then disconnects and checks that an API listener hears the disconnection.
 * Answers are recorded in a shared map under each call's name as "status:message" strings, so the
 * assertions read them back after the looper idles instead of inside the callbacks.
 */
package com.qualefen.coreservice.client.firstconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lenovo.orionrobot.AppLauncher;
import com.qualefen.coreservice.client.ApiListener;
import com.qualefen.coreservice.client.StatusListener;
import com.qualefen.coreservice.client.listener.ActionListener;
import com.qualefen.coreservice.client.listener.CommandListener;
import com.qualefen.coreservice.service.CoreService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirstConfigApiTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Each answer as "status:message", by the name of the call. */
    private final Map<String, String> answers = new HashMap<>();

    /**
     * Builds a listener that stores the answer under the given name; a later answer under the same
     * name overwrites the earlier one.
     */
    private CommandListener answer(String call) {
        return new CommandListener() {
            @Override
            public void onResult(int result, String message) {
                answers.put(call, result + ":" + message);
            }
        };
    }

    private JSONObject answerJson(String call) throws Exception {
        // Only an answer with status 1 carries JSON, and the assertion message shows the raw
        // answer otherwise. substring(2) drops the "1:" prefix, so "1:{"px":0}" parses as
        // {"px":0}.
        assertTrue(call + ": " + answers.get(call), answers.get(call).startsWith("1:"));
        return new JSONObject(answers.get(call).substring(2));
    }

    @Test
    public void eachCallIsAnsweredFromTheRobotsState() throws Exception {
        // the robot's state, but its navigation laser fails the self-check
        Path robot = folder.getRoot().toPath();
        for (String file : new String[]{"map.pgm", "robot-settings.properties"}) {
            Files.copy(new File("stubs", file).toPath(), robot.resolve(file));
        }
        JSONObject state = new JSONObject(new String(Files.readAllBytes(new File("stubs/robot-state.json").toPath()), StandardCharsets.UTF_8));
        // The edited state is what CoreService reads, so this change has to be written before the
        // service is registered on the next lines.
        state.getJSONObject("inspection").getJSONObject("navigation").put("laser", 0);
        Files.write(robot.resolve("robot-state.json"), state.toString().getBytes(StandardCharsets.UTF_8));
        AppLauncher.registerCoreService(new CoreService(robot.resolve("robot-state.json").toFile()));
        FirstConfigApi api = FirstConfigApi.getInstance();
        api.connectApi(RuntimeEnvironment.getApplication());
        // The main looper is idled so that the bind started by connectApi has been delivered
        // before isServiceConnected is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(api.isServiceConnected());
        List<String> battery = new ArrayList<>();
        assertNotNull(api.registerStatusListener("status_battery", new StatusListener() {
            @Override
            public void onStatusUpdate(String type, String data) {
                battery.add(data);
            }
        }));

        api.getPosition(1, answer("position"));
        api.getPlace(2, "charging_pile", answer("place"));
        // An unknown place name is answered with status 2 and the name itself as the message, as
        // asserted below.
        api.getPlace(3, "kitchen", answer("unknown place"));
        api.isRobotEstimate(4, answer("localized"));
        api.motionLine(5, "forward", 0.5f, 2f, answer("move"));
        api.startAutoCharge(6, answer("charge"));
        api.getChargeStatus(7, answer("charging"));
        api.startInspection(8, new ActionListener() {
            @Override
            public void onResult(int status, String response) {
                answers.put("inspection", status + ":" + response);
            }
        });
        // The answers are read only after this idle, which lets any callbacks posted to the main
        // looper run.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0.0, answerJson("position").getDouble("px"), 0);
        assertEquals(-2.0, answerJson("place").getDouble("x"), 0);
        assertEquals("2:kitchen", answers.get("unknown place"));
        assertEquals("1:true", answers.get("localized"));
        // Unlike the exact checks above, this one allows 1e-9 of rounding on the position reached
        // after the move.
        assertEquals(2.0, answerJson("move").getDouble("px"), 1e-9);
        assertEquals("1:true", answers.get("charge"));
        assertEquals("1:true", answers.get("charging"));
        // Starting auto charge is expected to have pushed a battery status to the earlier
        // listener, with isCharging set to true in its JSON.
        assertTrue(new JSONObject(battery.get(0)).getBoolean("isCharging"));
        // the bean's result for a failing navigation part; the parts the state leaves out pass
        assertEquals(-4, answerJson("inspection").getInt("result"));

        // disconnected: the API says so and its listeners hear it
        List<String> events = new ArrayList<>();
        // Only disconnection is recorded, so the list must hold exactly one entry after
        // disconnectApi.
        api.addApiEventListener(new ApiListener() {
            public void handleApiDisabled() {
            }

            public void handleApiConnected() {
            }

            public void handleApiDisconnected() {
                events.add("disconnected");
            }
        });
        api.disconnectApi(RuntimeEnvironment.getApplication());
        // The listener has heard the disconnection only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(api.isServiceConnected());
        assertEquals(Arrays.asList("disconnected"), events);
    }
}
