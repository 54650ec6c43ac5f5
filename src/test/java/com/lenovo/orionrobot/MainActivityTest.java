/*
 * Exercises MainActivity under Robolectric against a CoreService built from a JSON state file
 * under stubs, which is registered with AppLauncher before each test. Most tests start the
 * activity through start(), which runs setup and then drains the main looper. They then change
 * pose, battery or pushed status through core and idle again before reading the log, the screen or
 * a reflected field. The RMS tests also run an RmsPeer.Server on MainActivity.RMS_SERVER_PORT and
 * stop it in a finally block, so a failing assertion still frees the port for the next test.
 */
package com.lenovo.orionrobot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.orionrobot.maputils.RoverMap;
import com.qualefen.coreservice.client.RobotApi;
import com.qualefen.coreservice.service.CoreService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * This is a relative path, resolved against the working directory of the test run, as are the
     * other stubs paths below.
     */
    private static final File STATE = new File("stubs/robot-state.json");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private CoreService core;

    @Before
    public void startCoreService() throws Exception {
        // A fresh client for each test's application.
        ReflectionHelpers.setStaticField(RobotApi.class, "mRobotApi", null);
        // Each test gets its own CoreService built from this file, and setUp registers it after
        // the client static has been cleared.
        core = new CoreService(STATE);
        AppLauncher.registerCoreService(core);
    }

    private static ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // setup() only moves the activity through its lifecycle. Idling the main looper afterwards
        // runs the tasks already posted to it, so callers see the activity after those callbacks.
        idle();
        return controller;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> logs(String tag) {
        // Keeps only the message text of each entry for the tag, in logged order, so tests can
        // match exact lines with contains.
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void startConnectsToTheRobotAndSubscribes() throws Exception {
        start();

        // The map and place lines are matched by exact text, spacing included, so any change to
        // the logged format must be mirrored here.
        assertTrue(core.sendRequest(3, "req_test", "{}"));
        List<String> log = logs("OrionLenovoRobot");
        assertTrue(log.contains("mapName : office_floor1"));
        assertTrue(log.contains("current is location  : "));
        assertTrue(log.contains("placeName : reception placeX : 1.5 placeY : -0.5 placeArea : 0"));
        assertTrue(log.contains("placeName : charging_pile placeX : -2.0 placeY : 3.25 placeArea : 1"));

        core.setPose(1, 2, 0);
        core.push("navi_map", "{\"map\":1}");
        core.push("status_radar", "{\"radar\":1}");
        core.setBatteryLevel(50);
        // Every change above goes to core first. This idle lets the main looper run the queued
        // status callbacks before the log is read.
        idle();
        log = logs("OrionLenovoRobot");
        for (String type : Arrays.asList("navi_pose", "status_line_data", "navi_map", "status_radar", "status_battery")) {
            // Passing the type as the assert message names which status type was never logged.
            assertTrue(type, log.contains("onStatusUpdate type: " + type));
        }
        // line data was switched on: the move came as a line
        assertTrue(log.contains("STATUS_LINE_DATA data: {\"start\":{\"x\":0,\"y\":0},\"end\":{\"x\":1,\"y\":2}}"));
    }

    @Test
    public void aPlaceMissingAKeyIsLoggedWithoutACrash() throws Exception {
        // Starts from the stub state and removes status from the second place only, which is
        // charging_pile per the asserts below, then writes the result to a temporary folder.
        JSONObject state = new JSONObject(new String(Files.readAllBytes(STATE.toPath()), StandardCharsets.UTF_8));
        state.getJSONArray("places").getJSONObject(1).remove("status");
        File stateFile = folder.newFile("state.json");
        Files.write(stateFile.toPath(), state.toString().getBytes(StandardCharsets.UTF_8));
        // The map and settings files are copied into the same folder as the new state file,
        // matching the layout of the stubs folder.
        Files.copy(new File("stubs/map.pgm").toPath(), new File(folder.getRoot(), "map.pgm").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        Files.copy(new File("stubs/robot-settings.properties").toPath(),
                new File(folder.getRoot(), "robot-settings.properties").toPath(), StandardCopyOption.REPLACE_EXISTING);
        core = new CoreService(stateFile);
        // This replaces the core registered in setUp, so start() below uses the altered state.
        AppLauncher.registerCoreService(core);

        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream systemErr = System.err;
        // System.err is redirected to a buffer only while start() runs and restored in finally, so
        // the printed JSONException is captured without swallowing later output.
        System.setErr(new PrintStream(err, true));
        ActivityController<MainActivity> controller;
        try {
            controller = start();
        } finally {
            System.setErr(systemErr);
        }

        assertTrue(err.toString(), err.toString().contains("JSONException"));
        // The first place is still logged while the second is not, and the activity stays open.
        // The missing key ends only that place's line, not the start-up.
        assertTrue(logs("OrionLenovoRobot").stream().anyMatch(m -> m.startsWith("placeName : reception")));
        assertFalse(logs("OrionLenovoRobot").stream().anyMatch(m -> m.startsWith("placeName : charging_pile")));
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void poseAndBatteryShowAsTheyChange() throws Exception {
        MainActivity activity = start().get();
        TextView pose = activity.findViewById(R.id.pose_data);
        TextView battery = activity.findViewById(R.id.battery_data);

        core.setPose(1, 2, 0.5);
        core.setBatteryLevel(60);
        idle();
        // A delta of 0 is enough because 1 round-trips through JSON as an exact double.
        assertEquals(1, new JSONObject(pose.getText().toString()).getDouble("px"), 0);
        assertEquals(60, new JSONObject(battery.getText().toString()).getInt("level"));

        // two updates of each before the screen's looper runs: both are queued, the last shows
        core.setPose(2, 3, 1);
        core.setPose(3, 4, 1);
        core.setBatteryLevel(58);
        core.setBatteryLevel(59);
        idle();
        assertEquals(3, new JSONObject(pose.getText().toString()).getDouble("px"), 0);
        assertEquals(59, new JSONObject(battery.getText().toString()).getInt("level"));
    }

    @Test
    public void theCurrentMapComesThroughSharedMemory() throws Exception {
        MainActivity activity = start().get();

        // mRoverMap is a private field read by reflection, so renaming it breaks this test at run
        // time.
        RoverMap map = ReflectionHelpers.getField(activity, "mRoverMap");
        byte[] pgm = Files.readAllBytes(new File("stubs/map.pgm").toPath());
        assertEquals(12, map.width);
        assertEquals(8, map.height);
        assertEquals(255, map.maxValue);
        // A 12 by 8 map at one byte per pixel is 96 bytes. The last 96 bytes of the PGM file must
        // therefore equal the raster, with nothing after it.
        assertArrayEquals(Arrays.copyOfRange(pgm, pgm.length - 96, pgm.length), map.pixels);
    }

    @Test
    public void theStateServiceItStartsLogsEachPose() throws Exception {
        start();
        Intent started;
        // getNextStartedService hands back started intents one by one in start order, so other
        // services are skipped. If OrionStateService was never started, started becomes null and
        // the loop throws.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(OrionStateService.class.getName()));

        // created after the activity connected: it is told of the connection at once
        Robolectric.buildService(OrionStateService.class, started).create();
        core.setPose(5, 6, 0);
        core.setPose(7, 8, 0);
        idle();
        List<String> poses = logs("OrionStateService").stream().filter(m -> m.startsWith("pose data: "))
                .collect(Collectors.toList());
        // Exactly two pose lines, the second with px 7, shows that each setPose after create is
        // logged once and in order.
        assertEquals(2, poses.size());
        assertTrue(poses.get(1).contains("\"px\":7"));
    }

    @Test
    public void noStatusReachesTheActivityOnceDestroyed() throws Exception {
        ActivityController<MainActivity> controller = start();
        TextView pose = controller.get().findViewById(R.id.pose_data);
        core.setPose(1, 1, 0);
        idle();
        // This is the text shown before destroy. After destroy, further pose, battery and map
        // changes must leave both this text and the log count unchanged.
        CharSequence shown = pose.getText();

        // Pause, stop and destroy must run in this order to satisfy Robolectric's lifecycle
        // controller.
        controller.pause().stop().destroy();
        int logged = logs("OrionLenovoRobot").size();
        core.setPose(2, 2, 0);
        core.setBatteryLevel(10);
        core.push("navi_map", "{}");
        idle();
        assertEquals(logged, logs("OrionLenovoRobot").size());
        assertEquals(shown, pose.getText());
    }

    private static void connect(MainActivity activity) {
        ((EditText) activity.findViewById(R.id.edText_1)).setText("127.0.0.1");
        activity.findViewById(R.id.connect_btn_1).performClick();
    }

    private static int batteryLevel(String publish) throws Exception {
        // Reads msg.battery_state.battery_level from a publish text. A null text makes the
        // JSONObject constructor throw.
        return new JSONObject(publish).getJSONObject("msg").getJSONObject("battery_state").getInt("battery_level");
    }

    @Test
    public void connectLinksTheRobotToTheRmsServer() throws Exception {
        RmsPeer.Server rms = new RmsPeer.Server(MainActivity.RMS_SERVER_PORT);
        rms.start();
        try {
            MainActivity activity = start().get();
            core.setBatteryLevel(55);
            idle();
            connect(activity);

            // The first publish carries 55, the level set before connecting, so the connect
            // reports the level already current at that moment.
            String publish = RmsPeer.next(rms.received);
            assertEquals("publish", new JSONObject(publish).getString("op"));
            assertEquals(55, batteryLevel(publish));
            // while connected, a battery update is sent at once
            core.setBatteryLevel(54);
            idle();
            // poll with a 500 ms limit is used instead of next, because the update must arrive
            // well inside the 2 s period. A timeout yields null, and the parse in batteryLevel
            // then fails.
            assertEquals(54, batteryLevel(rms.received.poll(500, TimeUnit.MILLISECONDS)));

            rms.broadcast("{\"op\":\"subscribe\"}");
            rms.broadcast("{\"op\":\"ping\"}");
            JSONObject reply;
            // Publishes may come in between, so replies are skipped while their op is publish. The
            // first other reply must be the pong, and the text after it must still report 54.
            do {
                reply = new JSONObject(RmsPeer.next(rms.received));
            } while ("publish".equals(reply.getString("op")));
            assertEquals("pong", reply.getString("op"));
            assertEquals(54, batteryLevel(RmsPeer.next(rms.received)));
        } finally {
            rms.stop(1000);
        }
    }

    @Test
    public void eachConnectKeepsOneRmsConnectionAndOneSenderUntilDestroyed() throws Exception {
        RmsPeer.Server rms = new RmsPeer.Server(MainActivity.RMS_SERVER_PORT);
        rms.start();
        try {
            RmsPeer.assertEachConnectKeepsOneConnectionAndOneSender(start(), rms, "OrionLenovoRobot");
        } finally {
            rms.stop(1000);
        }
    }

    @Test
    public void connectWithNothingTypedDoesNothing() {
        MainActivity activity = start().get();
        activity.findViewById(R.id.connect_btn_1).performClick();
        idle();
        assertFalse(logs("OrionLenovoRobot").stream().anyMatch(m -> m.startsWith("ipAddress")));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theAppProbesUntilTheRmsServerComesUp() throws Exception {
        MainActivity activity = start().get();
        connect(activity);
        // Three simulated seconds pass with no server listening on the port, so any connect
        // attempts made by then fail.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        RmsPeer.Server rms = new RmsPeer.Server(MainActivity.RMS_SERVER_PORT);
        rms.start();
        try {
            String publish = null;
            // Each round advances the main looper by one simulated second, letting anything the
            // activity scheduled run, then waits up to 500 ms of real time for the network
            // handshake. There are at most 20 rounds.
            for (int i = 0; i < 20 && publish == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                publish = rms.received.poll(500, TimeUnit.MILLISECONDS);
            }
            // If nothing arrived, publish is still null and the JSONObject constructor throws,
            // which fails the test.
            assertEquals("publish", new JSONObject(publish).getString("op"));
        } finally {
            rms.stop(1000);
        }
    }

    @Test
    public void refusedPermissionsShowTheMissingPermissionDialog() {
        MainActivity activity = start().get();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The expected array is read from the activity itself, so this check follows whatever
        // permissions it declares.
        assertArrayEquals(activity.needPermissions, request.requestedPermissions);
        // -1 is PackageManager.PERMISSION_DENIED, given here for each of three results.
        int[] refused = {-1, -1, -1};

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog message is compared exactly, so a wording change in the activity has to be
        // copied here.
        assertEquals("当前应用缺少必要权限。\n\n请点击\"设置\"-\"权限\"-打开所需权限", shadowOf(dialog).getMessage().toString());
        // The positive button must close the dialog and leave the activity running. A second
        // refusal then opens a fresh dialog, whose negative button finishes the activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
