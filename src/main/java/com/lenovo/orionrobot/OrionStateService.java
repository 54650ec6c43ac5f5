/*
 * A started service that connects to the robot SDK when it is created. Once the SDK reports the
 * connection, it installs a module callback and subscribes a status listener to "navi_pose"
 * updates, logging the pose data it receives. The listener is created once with the service, so
 * the same instance is registered and later unregistered in onDestroy.
 */
package com.lenovo.orionrobot;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.qualefen.coreservice.client.ApiListener;
import com.qualefen.coreservice.client.RobotApi;
import com.qualefen.coreservice.client.StatusListener;
import com.qualefen.coreservice.client.module.ModuleCallbackApi;

public class OrionStateService extends Service {

    private static final String TAG = "OrionStateService";

    private RobotApi robotApi = RobotApi.getInstance();

    private MyStatusListener myStatusListener = new MyStatusListener();

    public OrionStateService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context is only available once the service is attached
        connectSDKServer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This runs whether or not handleApiConnected ever registered the listener.
        robotApi.unregisterStatusListener(myStatusListener);
    }

    /**
     * Throwing here means the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    private class MyStatusListener extends StatusListener {
        @Override
        public void onStatusUpdate(String type, String data) throws RemoteException {
            super.onStatusUpdate(type, data);
            Log.d(TAG, "onStatusUpdate type: " + type);
            // Every update type is logged, but the payload is logged only for navi_pose, the one
            // type registered in registerOrionState.
            if ("navi_pose".equals(type)) {
                Log.d(TAG, "pose data: " + data); //导航定位数据
            }
        }
    }

    private void connectSDKServer() {
        RobotApi.getInstance().connectServer(getApplicationContext(), new ApiListener() {
            @Override
            public void handleApiDisabled() {

            }

            @Override
            public void handleApiConnected() {
                // Registration happens here rather than in onCreate, so it follows a successful
                // connection. If the API is disabled or never connects, nothing is registered.
                RobotApi.getInstance().setCallback(new ModuleCallback());
                registerOrionState();
            }

            @Override
            public void handleApiDisconnected() {

            }
        });
    }

    public class ModuleCallback extends ModuleCallbackApi {
        @Override
        public boolean onSendRequest(int reqId, String reqName, String reqContent, String from) throws RemoteException {
            // Returns true for every request without reading its id, name, content or sender.
            return true;
        }

        @Override
        public void onRecovery() throws RemoteException {
        }

        @Override
        public void onSuspend() throws RemoteException {
        }
    }

    private void registerOrionState() {
        Log.d(TAG, "registerOrionState");
        robotApi.registerStatusListener("navi_pose", myStatusListener); //注册位姿坐标监听
    }
}
