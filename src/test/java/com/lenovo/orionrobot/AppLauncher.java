package com.lenovo.orionrobot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import rms.RmsServer;

/**
 * The start: Robolectric is the app's host. This does the host's part: starts the RMS stand-in,
 * starts the activity, types the address into edText_1, presses connect_btn_1, runs the loopers
 * for the given seconds and prints the screen's texts; the app's log goes to stdout.
 * Arguments: activity (MainActivity2), address (127.0.0.1), seconds (10), RMS stand-in (on|off).
 * Not a test: run by its main, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    private static String[] args;

    public static void main(String[] arguments) {
        args = arguments;
        Result result = new JUnitCore().run(AppLauncher.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private static String arg(int i, String fallback) {
        return args != null && args.length > i && !args[i].isEmpty() ? args[i] : fallback;
    }

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        String activity = arg(0, "MainActivity2");
        String address = arg(1, "127.0.0.1");
        int seconds = Integer.parseInt(arg(2, "10"));
        RmsServer rms = null;
        if (!"off".equals(arg(3, "on"))) {
            rms = new RmsServer("127.0.0.1", 3232, 5000);
            rms.start();
        }
        Class<? extends Activity> cls = Class.forName("com.lenovo.orionrobot." + activity).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls).setup();
        Activity screen = controller.get();
        ((TextView) screen.findViewById(R.id.edText_1)).setText(address);
        screen.findViewById(R.id.connect_btn_1).performClick();
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        System.out.println("== screen ==");
        printTexts(screen.getWindow().getDecorView());
        controller.pause().stop().destroy();
        if (rms != null) {
            rms.shutdown();
        }
    }

    private static void printTexts(View view) {
        if (view instanceof TextView) {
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
