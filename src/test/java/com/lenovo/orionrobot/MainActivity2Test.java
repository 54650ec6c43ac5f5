/*
 * Drives MainActivity2 under Robolectric against a local RmsPeer.Server, which is started before
 * each test and stopped after it. Each test types an address and presses the connect button, then
 * reads what the server has received. The tests cover periodic publish messages, a pong reply to a
 * ping, nothing sent when the address field is empty, and the shared connect, reconnect and
 * destroy check.
 */
package com.lenovo.orionrobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivity2Test {

    private RmsPeer.Server rms;

    @Before
    public void startRms() throws Exception {
        // The activity always connects to port 3232.
        rms = new RmsPeer.Server(MainActivity.RMS_SERVER_PORT);
        rms.start();
    }

    @After
    public void stopRms() throws Exception {
        // The stop call waits up to 1000 ms so the port is released before the next test's server
        // binds the same port again.
        rms.stop(1000);
    }

    @Test
    public void connectPublishesRobotStateEveryTwoSecondsAndAnswersPing() throws Exception {
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
        ((EditText) activity.findViewById(R.id.edText_1)).setText("127.0.0.1");
        activity.findViewById(R.id.connect_btn_1).performClick();

        JSONObject first = new JSONObject(RmsPeer.next(rms.received));
        // Timing starts when the first text leaves the queue, not when it was sent, so the
        // measured gap can only shrink if the first one sat in the queue.
        long firstAt = System.nanoTime();
        assertEquals("publish", first.getString("op"));
        assertEquals("/Q1_P365/system/robot_state", first.getString("topic"));
        assertEquals(39, first.getJSONObject("msg").getJSONObject("battery_state").getInt("battery_level"));
        JSONObject second = new JSONObject(RmsPeer.next(rms.received));
        assertEquals("publish", second.getString("op"));
        // The second publish must come more than 1500 ms after the first. That margin allows for
        // scheduling jitter around a 2 s period while still rejecting two sends in a row.
        assertTrue((System.nanoTime() - firstAt) / 1_000_000 > 1500);

        rms.broadcast("{\"op\":\"ping\"}");
        JSONObject reply;
        // Publishes keep arriving while the ping is handled, so texts are read until one has op
        // pong. If no pong comes, next throws after 10 s.
        do {
            reply = new JSONObject(RmsPeer.next(rms.received));
        } while (!"pong".equals(reply.getString("op")));
        assertEquals("orion_device", reply.getString("from"));
        assertEquals("Q1_P365", reply.getString("to"));
    }

    @Test
    public void connectWithNothingTypedDoesNothing() {
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
        activity.findViewById(R.id.connect_btn_1).performClick();

        // These checks run at once, without any wait, so the empty queue only shows that nothing
        // had arrived by the time of the assertions.
        assertFalse(ShadowLog.getLogsForTag("WebSocket").stream().anyMatch(l -> l.msg.startsWith("ipAddress")));
        assertFalse(activity.isFinishing());
        assertTrue(rms.received.isEmpty());
    }

    @Test
    public void eachConnectKeepsOneConnectionAndOneSenderUntilDestroyed() throws Exception {
        RmsPeer.assertEachConnectKeepsOneConnectionAndOneSender(
                Robolectric.buildActivity(MainActivity2.class).setup(), rms, "WebSocket");
    }
}
