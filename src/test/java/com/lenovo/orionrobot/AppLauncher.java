package com.lenovo.orionrobot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ContentProviderController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import com.qualefen.base.contentprovider.ErrorInfoResolver;
import com.qualefen.coreservice.IDumpRegistry;
import com.qualefen.coreservice.IFirstConfigRegistry;
import com.qualefen.coreservice.IRobotBinderPool;
import com.qualefen.coreservice.client.IntentUtil;
import com.qualefen.coreservice.service.AuthProvider;
import com.qualefen.coreservice.service.CPUFreTempMonitorService;
import com.qualefen.coreservice.service.CoreService;
import com.qualefen.coreservice.service.RobotSettingProvider;
import com.qualefen.speechasrservice.SpeechService;

import errorinfo.ErrorInfoProvider;
import reports.ReportServer;
import rms.RmsServer;

/**
 * The start: Robolectric is the app's host. This does the host's part: starts the stand-ins of
 * the robot's core service and of the RMS server, starts the activity and the services it asks
 * for, types the address into edText_1, presses connect_btn_1, runs the loopers for the given
 * seconds while the robot moves and its battery drains, and prints the screen's texts; the app's
 * log goes to stdout. The core service's robot-setting and auth providers, the robot's CPU
 * frequency/temperature monitor and its speech service are registered too.
 * Settings (system properties, set by the pom): app.activity (MainActivity), app.address
 * (127.0.0.1; "-" types nothing), app.seconds (10), app.rms: the RMS stand-in (on, off, or late:
 * started 3 s after Connect), app.permissions: the user's answer to the app's permission requests
 * (grant or refuse).
 * Not a test: run by its main, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    public static void main(String[] arguments) {
        Result result = new JUnitCore().run(AppLauncher.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Log output goes to stdout before anything is created, so the app's logs from setup
        // appear too.
        ShadowLog.stream = System.out;
        String activity = System.getProperty("app.activity", "MainActivity");
        String address = System.getProperty("app.address", "127.0.0.1");
        // A value that is not a number throws NumberFormatException before any server is started.
        int seconds = Integer.parseInt(System.getProperty("app.seconds", "10"));
        String rmsMode = System.getProperty("app.rms", "on");
        // With app.rms=off, rms stays null, so every later use is guarded by the mode or a null
        // check. In late mode it is built now but started only at tick 30.
        RmsServer rms = "off".equals(rmsMode) ? null : new RmsServer("127.0.0.1", MainActivity.RMS_SERVER_PORT, 5000);
        if ("on".equals(rmsMode)) {
            rms.start();
        }
        // Any value other than "grant", "refuse" included, grants nothing. Granting happens before
        // the activity is built, so its first permission check sees the result.
        boolean grant = "grant".equals(System.getProperty("app.permissions", "grant"));
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.MANAGE_EXTERNAL_STORAGE");
        }
        // The core service, providers and services are registered before the activity is set up,
        // because setup() runs onCreate, onStart and onResume, which can bind or query them.
        CoreService core = new CoreService(new File("stubs/robot-state.json"));
        registerCoreService(core);
        registerSettingProviders(new File("stubs/robot-settings.properties"));
        registerMonitorService();
        registerSpeechService(new SpeechService());
        // the monitoring SDK's report server (its URLs reach it through the JVM's HTTP proxy) and
        // the robot system's error-info provider
        ReportServer reports = new ReportServer(0);
        reports.start();
        // The port is read after start(), since the server was given 0. The proxy is set before
        // the activity exists, so the SDK's first requests already go through it.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(reports.getPort()));
        Robolectric.setupContentProvider(ErrorInfoProvider.class, ErrorInfoResolver.AUTHORITY);
        // app.activity is a simple class name in com.lenovo.orionrobot. An unknown name throws
        // ClassNotFoundException, and a class that is not an Activity throws ClassCastException.
        Class<? extends Activity> cls = Class.forName("com.lenovo.orionrobot." + activity).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls).setup();
        Activity screen = controller.get();
        // This is null when the activity asked for no permissions during setup.
        PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        if (request != null) {
            // the user refuses them
            int[] refused = new int[request.requestedPermissions.length];
            // -1 is PackageManager.PERMISSION_DENIED, given for every permission in the request.
            Arrays.fill(refused, -1);
            screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);
        }
        // Robolectric only records startService calls, so the services the activity asked for
        // during setup are created here.
        startRequestedServices();
        // Tasks posted during setup and service creation run before the request below and before
        // the typing.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("CoreService: module answers a request: " + core.sendRequest(1, "req_speech_wakeup", "{}"));
        // "-" leaves the field as the layout has it, to try Connect with nothing typed.
        if (!"-".equals(address)) {
            ((TextView) screen.findViewById(R.id.edText_1)).setText(address);
        }
        screen.findViewById(R.id.connect_btn_1).performClick();
        // The level is read once. Each full second sets it to the start level minus the elapsed
        // seconds: for example, a start of 40 at i = 29 gives 37.
        int batteryLevel = core.batteryLevel();
        // There are seconds × 10 ticks of 100 ms each, so the default of 10 gives 100 ticks.
        for (int i = 0; i < seconds * 10; i++) {
            // Tick 30 is 3 s after the Connect click.
            if (i == 30 && "late".equals(rmsMode)) {
                rms.start();
            }
            if (i % 10 == 9) {
                // step is the elapsed seconds: 1.0 at i = 9, 2.0 at i = 19.
                double step = (i + 1) / 10.0;
                // The robot moves on a unit circle at 1/4 rad per second, heading along the
                // tangent. At step 2: x = cos 0.5 ≈ 0.878, y = sin 0.5 ≈ 0.479, heading 0.5 + π/2
                // ≈ 2.071.
                core.setPose(Math.cos(step / 4), Math.sin(step / 4), step / 4 + Math.PI / 2);
                core.setBatteryLevel(batteryLevel - (i + 1) / 10);
            }
            // idleFor advances the main looper's clock so delayed tasks such as timers fire. sleep
            // gives the socket and server threads real time to act.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        System.out.println("== screen ==");
        printTexts(screen.getWindow().getDecorView());
        // The latest dialog may already be dismissed, hence the isShowing check.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + "\n" + shadowOf(dialog).getMessage());
        }
        controller.pause().stop().destroy();
        if (rms != null) {
            rms.shutdown();
        }
        reports.stop();
    }

    /**
     * bindService to the core service reaches the stand-in's binder pool (as RobotApi, RobotCore and
     * OtaApi bind it), its first-config registry (as FirstConfigApi binds it) or its dump registry
     * (as DumpApi binds it).
     */
    public static void registerCoreService(CoreService core) {
        Application app = RuntimeEnvironment.getApplication();
        // One explicit intent per interface, differing only in the interface name. Each must equal
        // the intent the client builds, or bindService finds no binder.
        Intent intent = IntentUtil.createExplicitIntent("com.qualefen.coreservice.service.CoreService",
                IRobotBinderPool.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), core.pool());
        intent = IntentUtil.createExplicitIntent("com.qualefen.coreservice.service.CoreService",
                IFirstConfigRegistry.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), core.firstConfig());
        intent = IntentUtil.createExplicitIntent("com.qualefen.coreservice.service.CoreService",
                IDumpRegistry.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), core.dump());
        // as on the robot, unbinding from the core service calls no onServiceDisconnected
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    /** bindService to the robot's CPU frequency/temperature monitor reaches its stand-in. */
    public static void registerMonitorService() {
        // Matched by action and package, as the client builds it. The ComponentName is what
        // onServiceConnected reports.
        Intent intent = new Intent(CPUFreTempMonitorService.ACTION).setPackage(CPUFreTempMonitorService.PACKAGE);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(CPUFreTempMonitorService.PACKAGE, CPUFreTempMonitorService.class.getName()),
                new CPUFreTempMonitorService().binder());
    }

    /** bindService to the robot's speech service, with the app's package name as the action (as SkillApi binds it). */
    public static void registerSpeechService(SpeechService speech) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = IntentUtil.createExplicitIntent(SpeechService.PACKAGE, SpeechService.class.getName(),
                app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), speech.binder());
    }

    /** The core service's robot-setting and auth content providers, for the SDK's resolver calls. */
    public static void registerSettingProviders(File settings) {
        // RobotSettingProvider needs its settings file, so it is constructed here and attached
        // through ContentProviderController. setupContentProvider instantiates AuthProvider
        // itself.
        ContentProviderController.of(new RobotSettingProvider(settings)).create(RobotSettingProvider.AUTHORITY);
        Robolectric.setupContentProvider(AuthProvider.class, AuthProvider.AUTHORITY);
    }

    /** Creates each service of the app that was asked to start. */
    static void startRequestedServices() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // getNextStartedService removes each intent from the queue, so each is handled once and
        // the loop ends when the queue is empty. Services started by these services' onCreate or
        // onStartCommand join the queue and are created too.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Other packages' services are skipped. An intent without a component would throw
            // NullPointerException here.
            if (!app.getPackageName().equals(intent.getComponent().getPackageName())) {
                continue;
            }
            Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            // Delivered as the first start: flags 0, startId 1.
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        }
    }

    private static void printTexts(View view) {
        if (view instanceof TextView) {
            // Views without an id print with an empty name, because getResourceEntryName is only
            // asked about assigned ids.
            String name = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
            System.out.println(name + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
