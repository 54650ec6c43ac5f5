/*
 * Client-side wrapper that binds to the core service with an explicit intent, keeps the
 * IDumpRegistry proxy handed back in the connection callback, and forwards hardware-service
 * registration, async responses and status or exception reports to it. The ServiceConnection is
 * the only place the proxy is set or cleared, so every forwarding method depends on connectApi
 * having been called and the connection having completed. Remote failures are logged and
 * swallowed, so callers never see an error.
 */
package com.qualefen.coreservice.client.input;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.qualefen.coreservice.IDumpRegistry;
import com.qualefen.coreservice.IHWService;
import com.qualefen.coreservice.client.BaseApi;
import com.qualefen.coreservice.client.IntentUtil;

public class DumpApi extends BaseApi {
    private static final String TAG = DumpApi.class.getSimpleName();

    private IDumpRegistry mDumpRegistry;

    protected ServiceConnection apiConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The proxy is assigned before the connected flag and the notification, so anything
            // reacting to notifyEventApiConnected finds it ready.
            mDumpRegistry = IDumpRegistry.Stub.asInterface(service);
            mIsServiceConnected = true;
            notifyEventApiConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mIsServiceConnected = false;
            notifyEventApiDisconnected();
            // Cleared last, after listeners have been told, so the proxy is still in place while
            // the disconnect notification runs.
            mDumpRegistry = null;
        }
    };

    public DumpApi(Context ctx) {
        super(ctx);
    }

    @Override
    public void connectApi() {
        Intent intent =
                IntentUtil.createExplicitIntent(
                        "com.qualefen.coreservice.service.CoreService",
                        IDumpRegistry.class.getName());
        // The binding app's own package name goes along with the bind request as the "packageName"
        // extra.
        intent.putExtra("packageName", ctx.getPackageName());
        ctx.bindService(intent, apiConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void disconnectApi() {
        try {
            // unbindService throws IllegalArgumentException when this connection is not bound, for
            // example disconnectApi before connectApi; that case is ignored silently.
            ctx.unbindService(apiConnection);
        } catch (IllegalArgumentException ex) {
        }
    }

    public void registerHWService(String key, final IHWService hwService) {
        try {
            // mDumpRegistry is null until onServiceConnected runs, so this and the send methods
            // below need a completed connection.
            mDumpRegistry.registerHWCallback(key, hwService);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private boolean isConnected() {
        // True only when a proxy is held and the remote process still answers a ping, which also
        // catches a dead service before onServiceDisconnected has cleared the proxy.
        return mDumpRegistry != null && mDumpRegistry.asBinder().pingBinder();
    }

    public void sendAsyncResponse(String cmdType, int status, String response) {
        try {
            mDumpRegistry.sendAsyncResponse(cmdType, status, response);
        } catch (RemoteException e) {
            Log.d(TAG, "Send async response failed : " + cmdType + "  " + response);
            e.printStackTrace();
        }
    }

    public void sendAysncStatus(String scope, String bundle) {
        try {
            mDumpRegistry.sendAsyncStatus(scope, bundle);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void sendStatusReport(String scope, String type, String bundle) {
        try {
            mDumpRegistry.sendStatusReport(scope, type, bundle);
        } catch (RemoteException e) {
            Log.d(TAG, "Send status report failed : " + type + "  " + bundle);
            e.printStackTrace();
        }
    }

    public void sendExceptionReport(String scope, String type, String bundle) {
        try {
            mDumpRegistry.sendExceptionReport(scope, type, bundle);
        } catch (RemoteException e) {
            Log.d(TAG, "Send exception report failed : " + type + "  " + bundle);
            e.printStackTrace();
        }
    }
}
