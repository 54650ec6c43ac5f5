/*
 * Checks that BiReport clients deliver each report to a local BiCollector as one JSON line, which
 * the tests poll from a blocking queue with a timeout. The first test sends two call-chain
 * reports, one through report() and one through reportD(), plus a normal report. It keys them by
 * level plus table name because they may arrive in any order. The second test reports before the
 * collector runs and waits for the client's retry.
 */
package com.qualefen.coreservice.client.upload.bi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import bi.BiCollector;

@RunWith(RobolectricTestRunner.class)
public class BiReportTest {

    private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
    private BiCollector collector;

    @Before
    public void newClient() {
        // BiReport keeps its client in a static field; clearing it makes each test build a new
        // client that connects afresh.
        ReflectionHelpers.setStaticField(BiReport.class, "sClient", null);
    }

    @After
    public void stopCollector() throws Exception {
        // collector stays null if a test fails before starting it.
        if (collector != null) {
            collector.close();
        }
    }

    private void startCollector() throws Exception {
        collector = new BiCollector(lines::add);
        collector.start();
    }

    /**
     * Fails with a clear message, instead of a null-pointer error, when nothing arrives in time.
     */
    private JSONObject next(long seconds) throws Exception {
        String line = lines.poll(seconds, TimeUnit.SECONDS);
        assertNotNull("no report reached the collector", line);
        return new JSONObject(line);
    }

    @Test
    public void eachReportReachesTheCollectorAsOneJsonLine() throws Exception {
        startCollector();
        new CallChainReport("wakeup").addSource("speech").report();
        new CallChainReport("wakeup").reportD();
        BaseBiReport battery = new BaseBiReport("robot_battery") {
        };
        battery.addData("level", 80);
        battery.report();

        Map<String, JSONObject> byLevelAndTable = new HashMap<>();
        for (int i = 0; i < 3; i++) {
            JSONObject report = next(10);
            // report() is expected at level 0 and reportD() at level 1, so each of the three
            // reports gets its own key.
            byLevelAndTable.put(report.getInt("level") + report.getString("tableName"), report);
        }
        for (String key : new String[]{"0mini_robot_gb_call_chain", "1mini_robot_gb_call_chain"}) {
            JSONObject callChain = byLevelAndTable.get(key);
            assertEquals("bi_type_call_chain", callChain.getString("type"));
            assertTrue(callChain.getBoolean("notForce"));
            // data is a string of name=value pairs joined by "&". ctime is only checked to be all
            // digits, since it depends on the clock.
            List<String> data = Arrays.asList(callChain.getString("data").split("&"));
            assertTrue(data.contains("business_name=wakeup"));
            assertTrue(data.stream().anyMatch(field -> field.matches("ctime=\\d+")));
        }
        assertTrue(Arrays.asList(byLevelAndTable.get("0mini_robot_gb_call_chain").getString("data").split("&"))
                .contains("source=speech"));
        JSONObject normal = byLevelAndTable.get("0robot_battery");
        assertEquals("bi_type_normal", normal.getString("type"));
        assertEquals("level=80", normal.getString("data"));
    }

    @Test
    public void reportsWaitForTheCollectorAndAreSentOnceItIsUp() throws Exception {
        BaseBiReport battery = new BaseBiReport("robot_battery");
        battery.addData("level", 79);
        battery.report();
        // Nothing arrives within a second while no collector is listening.
        assertNull(lines.poll(1, TimeUnit.SECONDS));

        // the client tries again 10 s after its failed connect
        startCollector();
        // 15 s covers the client's 10 s retry delay with room to spare.
        JSONObject report = next(15);
        assertEquals("robot_battery", report.getString("tableName"));
        assertEquals("level=79", report.getString("data"));
    }
}
