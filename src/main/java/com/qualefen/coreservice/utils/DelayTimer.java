/*
 * Runs a task once after a fixed delay on its own handler thread, with a countdown that can be
 * restarted. The timer is built only when the thread's looper is prepared, so reset and cancel do
 * nothing until the thread has started and reached that point; destroy stops the countdown and
 * quits the thread.
 */
package com.qualefen.coreservice.utils;

import android.os.CountDownTimer;
import android.os.HandlerThread;
import android.util.Log;

public class DelayTimer extends HandlerThread {
    private final String TAG = "DelayTimer";

    private final long mDelayTime;
    private Runnable mTask;

    private CountDownTimer mTimer;

    public DelayTimer(long delayTime) {
        this(delayTime, null);
    }

    public DelayTimer(long delayTime, Runnable task) {
        super("DelayTimer");
        this.mDelayTime = delayTime;
        this.mTask = task;
    }

    public void setTask(Runnable task) {
        this.mTask = task;
    }

    protected final void onLooperPrepared() {
        // Interval equals total time, so onTick does no work; built on this thread, so onFinish
        // runs here, and it reads mTask only when time runs out, so setTask after start still
        // applies.
        this.mTimer = new CountDownTimer(this.mDelayTime, this.mDelayTime) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                if (mTask != null) {
                    mTask.run();
                }
            }
        };
        this.mTimer.start();
    }

    /**
     * Cancelling then starting restarts the full delay: a 5000 ms timer reset after 3000 ms fires
     * 5000 ms later.
     */
    public void reset() {
        if (this.mTimer == null) {
            return;
        }
        synchronized (this.mTimer) {
            Log.d(TAG, "reset");
            this.mTimer.cancel();
            this.mTimer.start();
        }
    }

    /**
     * Stops the countdown but keeps the thread alive, so a later reset can start it again.
     */
    public void cancel() {
        if (this.mTimer == null) {
            return;
        }
        synchronized (this.mTimer) {
            Log.d(TAG, "cancel");
            this.mTimer.cancel();
        }
    }

    public void destroy() {
        if (this.mTimer == null) {
            // Started but its looper not yet prepared: quit waits for the looper and ends it.
            this.quit();
            return;
        }
        synchronized (this.mTimer) {
            Log.d(TAG, "destroy");
            cancel();
            this.quit();
        }
    }
}
