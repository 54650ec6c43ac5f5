/*
 * Exercises DelayTask's submission by tag, with and without a delay, its cancellation by tag, its
 * handling of Invoker tags, and the removal of a tag's entry once its tasks have run. DelayTask's
 * tasks run on real threads and are awaited through their Futures, each with a five second bound.
 * DelayTimer runs on its own looper, which the test drives through Robolectric's ShadowLooper, so
 * time passes for the timer only when the test idles that looper.
 */
package com.qualefen.coreservice.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.qualefen.coreservice.client.Invoker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DelayTaskTest {

    @Test
    public void submitRunsTasksNowAndAfterTheirDelay() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        long start = System.nanoTime();
        Future now = DelayTask.submit("tag", runs::incrementAndGet);
        Future later = DelayTask.submit("tag", runs::incrementAndGet, 300);

        now.get(5, TimeUnit.SECONDS);
        later.get(5, TimeUnit.SECONDS);
        // Both Futures are awaited first, so the elapsed time covers the delayed task and shows it
        // did not finish before its 300 ms.
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(300));
        assertFalse(later.isCancelled());
        assertEquals(2, runs.get());
    }

    @Test
    public void cancelStopsPendingTasksAndADeadInvokerRunsNothing() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        Object tag = new Object();
        // The one minute delay keeps the task pending when its tag is cancelled.
        Future pending = DelayTask.submit(tag, runs::incrementAndGet, 60_000);
        DelayTask.cancel(tag);
        assertTrue(pending.isCancelled());

        Invoker gone = () -> false;
        Invoker alive = () -> true;
        // An Invoker reporting false is expected to have its task skipped while its Future still
        // completes; only the alive Invoker's task runs, so the count goes from 0 to 1.
        DelayTask.submit(gone, runs::incrementAndGet).get(5, TimeUnit.SECONDS);
        DelayTask.submit(alive, runs::incrementAndGet).get(5, TimeUnit.SECONDS);
        assertEquals(1, runs.get());
    }

    @Test
    public void tasksThatRanLeaveNoTagBehind() throws Exception {
        Object tag = new Object();
        List<Future> futures = new ArrayList<>();
        // A thousand tasks on one tag check that every finished task removes itself, so the tag
        // leaves no list behind.
        for (int i = 0; i < 1000; i++) {
            futures.add(DelayTask.submit(tag, () -> { }));
        }
        for (Future future : futures) {
            future.get(5, TimeUnit.SECONDS);
        }
        // Reads DelayTask's private singleton mInstance and its mTasks map by reflection; these
        // names must match DelayTask's fields.
        Map<Object, List<Future>> tasks = ReflectionHelpers.getField(
                ReflectionHelpers.getStaticField(DelayTask.class, "mInstance"), "mTasks");
        assertFalse(tasks.containsKey(tag));
    }

    @Test
    public void delayTimerFiresOnceAfterItsDelay() {
        AtomicInteger fired = new AtomicInteger();
        DelayTimer timer = new DelayTimer(500, fired::incrementAndGet);
        timer.start();
        // The timer's looper is taken over by a ShadowLooper, so the 500 ms countdown only
        // advances when the test idles it.
        ShadowLooper looper = shadowOf(timer.getLooper());
        // its countdown has started once the looper runs
        looper.idle();

        // 499 ms is one short of the delay, so nothing may have fired yet.
        looper.idleFor(Duration.ofMillis(499));
        assertEquals(0, fired.get());
        // The 500th millisecond reaches the delay, and the task fires.
        looper.idleFor(Duration.ofMillis(1));
        assertEquals(1, fired.get());
        // Five more seconds add no run, showing the timer fires once rather than repeating.
        looper.idleFor(Duration.ofSeconds(5));
        assertEquals(1, fired.get());
        timer.destroy();
    }
}
