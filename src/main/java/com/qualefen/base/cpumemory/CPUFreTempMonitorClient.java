/*
 * Binds to a monitoring service in another package and relays its CPU frequency and temperature
 * reports, which arrive as strings, to listeners in this app. start issues the bind, and
 * onServiceConnected wraps the binder in an IInterface proxy. After that, each setter registers an
 * anonymous callback Stub with the service, and the Stub forwards every report to the listener. A
 * listener given before the connection is kept in a field and registered from onServiceConnected;
 * onServiceDisconnected clears the proxy so that later setters store again.
 */
package com.qualefen.base.cpumemory;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.qualefen.base.cpumemory.aidl.ICpuFreMonitorCallback;
import com.qualefen.base.cpumemory.aidl.IInterface;
import com.qualefen.base.cpumemory.aidl.ITempMonitorCallback;
import com.qualefen.base.listener.ICpuFreMonitorListener;
import com.qualefen.base.listener.ITempMonitorListener;

public class CPUFreTempMonitorClient implements ServiceConnection {
    private Context mContext;
    private IInterface mInterface;
    private ICpuFreMonitorListener mICpuFreMonitorListener;
    private ITempMonitorListener mITempMonitorListener;

    private static class SingletonHolder {
        private static final CPUFreTempMonitorClient INSTANCE = new CPUFreTempMonitorClient();
    }

    /**
     * Returns the shared instance, created on the first call when SingletonHolder is initialised;
     * the public constructor can still make separate instances.
     */
    public static CPUFreTempMonitorClient getInstance() {
        return CPUFreTempMonitorClient.SingletonHolder.INSTANCE;
    }

    public CPUFreTempMonitorClient() {
    }

    public void start(Context context) {
        if (context == null) {
            return;
        }
        // The application context is kept because the binding is not tied to the caller's
        // lifetime; a null context returns before any bind is attempted.
        this.mContext = context.getApplicationContext();
        Intent intent = new Intent();
        intent.setAction("android.service.aidl.CPUFreTempMonitorService");
        intent.setPackage("com.qualefen.coreservice");
        // BIND_AUTO_CREATE has the system create the service if needed; the result of bindService
        // is not checked, so a failed bind simply leaves mInterface null.
        this.mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // Replays listeners stored while the proxy was null. A listener set while already
        // connected is registered directly and never stored, so it is not replayed here.
        this.mInterface =IInterface.Stub.asInterface(iBinder);
        if (mICpuFreMonitorListener != null) {
            setCpuFreMonitorListener(mICpuFreMonitorListener);
        }
        if (mITempMonitorListener != null) {
            setTempMonitorListener(mITempMonitorListener);
        }
    }

    public void setCpuFreMonitorListener(final ICpuFreMonitorListener cpuFreMonitorListener) {
        if (mInterface != null) {
            try {
                // Each call builds a fresh Stub, so the service receives a new binder; its method
                // runs when the service calls back over binder, and an exception from registration
                // is only printed.
                mInterface.setCpuMonitorCallback(new ICpuFreMonitorCallback.Stub() {
                    @Override
                    public void cpuFreMonitor(String cpuFreMonitorInfo) throws RemoteException {
                        if (cpuFreMonitorListener != null) {
                            cpuFreMonitorListener.cpuFreMonitor(cpuFreMonitorInfo);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (cpuFreMonitorListener != null) {
                mICpuFreMonitorListener = cpuFreMonitorListener;
            }
        }
    }

    public void setTempMonitorListener(final ITempMonitorListener tempMonitorListener) {
        if (mInterface != null) {
            try {
                mInterface.setTempMonitorCallback(new ITempMonitorCallback.Stub() {
                    @Override
                    public void tempMonitor(String temp) throws RemoteException {
                        if (tempMonitorListener != null) {
                            tempMonitorListener.tempMonitor(temp);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (tempMonitorListener != null) {
                mITempMonitorListener = tempMonitorListener;
            }
        }

    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // Listeners set from now on are stored again and registered on the reconnection.
        this.mInterface = null;
    }
}
