/*
 * Stand-in for the robot's CPU frequency/temperature monitor service (bound with the action
 * android.service.aidl.CPUFreTempMonitorService in the package com.qualefen.coreservice: a
 * service of the robot, not rebuilt here). It answers the SDK's IInterface and keeps the two
 * callbacks a client sets; as the robot's service does in its own process, it samples on a
 * thread of its own: every SAMPLE_PERIOD_MS it reads the temperatures and the CPU frequencies
 * with the SDK's readers (from the device, stubs/device here) and calls the callbacks with them.
 * The host registers binder() for bindService.
 */
package com.qualefen.coreservice.service;

import android.os.IBinder;
import android.os.RemoteException;

import com.qualefen.base.cpumemory.aidl.ICpuFreMonitorCallback;
import com.qualefen.base.cpumemory.aidl.IInterface;
import com.qualefen.base.cpumemory.aidl.ITempMonitorCallback;
import com.qualefen.base.cpumemory.utils.CPUTemperatureInfo;
import com.qualefen.base.cpumemory.utils.CpuFrequency;

import org.json.JSONObject;

public class CPUFreTempMonitorService {
    public static final String ACTION = "android.service.aidl.CPUFreTempMonitorService";
    public static final String PACKAGE = "com.qualefen.coreservice";
    static final long SAMPLE_PERIOD_MS = 5000;

    private volatile ICpuFreMonitorCallback cpuCallback;
    private volatile ITempMonitorCallback tempCallback;
    private Thread sampler;

    private final IInterface.Stub binder = new IInterface.Stub() {
        @Override
        public void setCpuMonitorCallback(ICpuFreMonitorCallback callback) {
            cpuCallback = callback;
            startSampling();
        }

        @Override
        public void setTempMonitorCallback(ITempMonitorCallback callback) {
            tempCallback = callback;
            startSampling();
        }
    };

    /** What the service returns when bound with ACTION. */
    public IBinder binder() {
        return binder;
    }

    private synchronized void startSampling() {
        if (sampler == null) {
            sampler = new Thread(this::sample, "CPUFreTempMonitorService");
            sampler.setDaemon(true);
            sampler.start();
        }
    }

    private void sample() {
        while (true) {
            try {
                JSONObject temperature = CPUTemperatureInfo.getTemperature();
                ITempMonitorCallback temp = tempCallback;
                if (temperature != null && temp != null) {
                    temp.tempMonitor(temperature.toString());
                }
                JSONObject frequency = CpuFrequency.getCpuFrequency();
                ICpuFreMonitorCallback cpu = cpuCallback;
                if (frequency != null && cpu != null) {
                    cpu.cpuFreMonitor(frequency.toString());
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            try {
                Thread.sleep(SAMPLE_PERIOD_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
