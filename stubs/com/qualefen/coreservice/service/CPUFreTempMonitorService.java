/*
 * Stand-in for the robot's CPU frequency/temperature monitor service (bound with the action
 * android.service.aidl.CPUFreTempMonitorService in the package com.qualefen.coreservice: a
 * service of the robot, not rebuilt here). It answers the SDK's IInterface: the two callbacks a
 * client sets are handed to the SDK's device sampling (CPUMemoryReportCanaryCore), which keeps
 * them and passes each CPU-frequency and temperature sample on to them. The host registers
 * binder() for bindService.
 */
package com.qualefen.coreservice.service;

import android.os.IBinder;

import com.qualefen.base.cpumemory.aidl.ICpuFreMonitorCallback;
import com.qualefen.base.cpumemory.aidl.IInterface;
import com.qualefen.base.cpumemory.aidl.ITempMonitorCallback;
import com.qualefen.base.cpumemory.core.CPUMemoryReportCanaryCore;

public class CPUFreTempMonitorService {
    public static final String ACTION = "android.service.aidl.CPUFreTempMonitorService";
    public static final String PACKAGE = "com.qualefen.coreservice";

    private final IInterface.Stub binder = new IInterface.Stub() {
        @Override
        public void setCpuMonitorCallback(ICpuFreMonitorCallback callback) {
            CPUMemoryReportCanaryCore.getInstance().setCpuFreMonitorListener(callback);
        }

        @Override
        public void setTempMonitorCallback(ITempMonitorCallback callback) {
            CPUMemoryReportCanaryCore.getInstance().setTempMonitorCallback(callback);
        }
    };

    /** What the service returns when bound with ACTION. */
    public IBinder binder() {
        return binder;
    }
}
