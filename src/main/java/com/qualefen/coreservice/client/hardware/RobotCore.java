/*
 * Static client facade for a robot core service reached over Binder. init records the application
 * context, lists the sub APIs and binds to the service's binder pool. When the connection arrives,
 * the pool yields the core binder, each sub API is connected, the init listener is told once, and
 * every stored hardware service is registered as a callback. The request, command, status and
 * report methods forward to that core binder, catch RemoteException, and fall back to values such
 * as -2, null or false. A disconnect tells the sub APIs and binds again, and isReconnect keeps the
 * init listener from firing a second time.
 */
package com.qualefen.coreservice.client.hardware;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.qualefen.coreservice.ApplicationWrapper;
import com.qualefen.coreservice.IRobotBinderPool;
import com.qualefen.coreservice.IRobotCore;
import com.qualefen.coreservice.client.BaseSubApi;
import com.qualefen.coreservice.client.IntentUtil;
import com.qualefen.coreservice.client.StatusListener;
import com.qualefen.coreservice.client.account.AccountApi;
import com.qualefen.coreservice.client.ashmem.ShareMemoryApi;
import com.qualefen.coreservice.client.listener.CommandListener;
import com.qualefen.coreservice.client.listener.InitListener;
import com.qualefen.coreservice.client.log.RLog;
import com.qualefen.coreservice.client.permission.PermissionApi;
import com.qualefen.coreservice.client.person.PersonApi;
import com.qualefen.coreservice.client.robotsetting.RobotSettingApi;
import com.qualefen.coreservice.listener.IActionListener;
import com.qualefen.coreservice.utils.SettingDataHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RobotCore {
    private static final String TAG = "RobotCore";

    /**
     * Holds the application context, so keeping it in a static field does not keep an activity
     * alive.
     */
    private static Context sContext;

    /**
     * Stays null until the first connection and is not cleared on disconnect, which is why
     * isConnected also pings the binder.
     */
    private static IRobotCore sRobotCore;
    /**
     * Keyed by service name. Entries survive disconnects and are registered again on each
     * connection.
     */
    private static final Map<String, HWService> sHWServices = new HashMap<>();

    private static ArrayList<BaseSubApi> sSubApiList = new ArrayList<>();

    private static IRobotBinderPool sRobotBinderPool = null;

    /**
     * False after init and true once a disconnect has triggered a rebind. It keeps onFinish from
     * running on reconnects.
     */
    private static boolean isReconnect = false;

    /**
     * The same connection object is reused for every bind, whether first or repeated.
     */
    private static final RobotConnection CONNECTION = new RobotConnection();
    private static InitListener sInitListener;

    private RobotCore() {
    }

    public static void init(Context context) {
        // Passes no listener, so nothing is told when the first connection completes.
        init(context, null);
    }

    /**
     * Each call sets the five sub APIs anew, so a second init does not add them twice.
     */
    public static void init(Context context, InitListener listener) {
        // The application context is taken first because the helpers below and the later bind all
        // use it.
        sContext = context.getApplicationContext();
        ApplicationWrapper.setContext(sContext);
        SettingDataHelper.getInstance().setContext(sContext);
        sInitListener = listener;
        // Reset so that a fresh init reports onFinish again on its next connection.
        isReconnect = false;
        RLog.initRLog(sContext);
        sSubApiList.clear();
        sSubApiList.add(RobotSettingApi.getInstance());
        sSubApiList.add(PermissionApi.getInstance());
        sSubApiList.add(AccountApi.getInstance());
        sSubApiList.add(PersonApi.getInstance());
        sSubApiList.add(ShareMemoryApi.getInstance());
        connect();
    }

    private static void connect() {
        Intent intent = IntentUtil.createExplicitIntent(
                "com.qualefen.coreservice.service.CoreService", IRobotBinderPool.class.getName());
        // Flag 0 omits BIND_AUTO_CREATE, so the connection only arrives once the core service has
        // been created by some other means.
        sContext.bindService(intent, CONNECTION, 0);
    }

    private static void reconnect() {
        Log.d(TAG, "Reconnect to core server : " + sContext.getPackageName());
        isReconnect = true;
        connect();
    }

    private static void registerHWServices() {
        try {
            // One try wraps the whole loop, so a RemoteException on one entry stops the remaining
            // registrations.
            for (Map.Entry<String, HWService> entry : sHWServices.entrySet()) {
                sRobotCore.registerHWCallback(entry.getKey(), entry.getValue());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
    public static void registerHWService(String serviceName, HWService hwService) {
    	// Stored even when not connected, so onServiceConnected registers it later. A repeated
    	// name replaces the earlier service.
    	sHWServices.put(serviceName, hwService);
    	try {
    		// When connected, it is also sent now. A service registered inside onFinish is
    		// therefore sent twice: once here and again by registerHWServices.
    		if (isConnected()) {
    			sRobotCore.registerHWCallback(serviceName, hwService);
    		}
    	} catch(RemoteException e) {
    		e.printStackTrace();
    	}
    }

    public static boolean isConnected() {
        // pingBinder returns false once the core process has died, even though sRobotCore still
        // holds the old proxy.
        return sRobotCore != null && sRobotCore.asBinder().pingBinder();
    }

    public static int sendRequest(String type, String requestText, String extraData) {
        // -2 is returned for an empty type and for a failed remote call. Otherwise the service's
        // own result is passed through.
        int result = -2;
        if (TextUtils.isEmpty(type)) {
            return result;
        }

        // Call only after connecting. Only RemoteException is caught, and before the first
        // connection sRobotCore is null, so the call throws NullPointerException to the caller.
        try {
            return sRobotCore.sendRequest(type, requestText, extraData);
        } catch (RemoteException e) {
            Log.d(TAG, "sendRequest failed reqType: " + type + ", requestText: "
                    + requestText + ", reqParam: " + extraData);
            e.printStackTrace();
        }
        return result;
    }

    public static int sendCommand(String cmdType, String params, boolean hasResult, final CommandListener listener) {
        int result = -2;
        if (TextUtils.isEmpty(cmdType)) {
            return result;
        }

        try {
            // Wraps the caller's listener in a Binder stub so the service can call back across
            // processes. With a null listener, every callback is accepted and dropped.
            IActionListener actionListener = new IActionListener.Stub() {
                @Override
                public void onResult(int status, String responseString) {
                    if (listener != null) {
                        listener.onResult(status, responseString);
                    }
                }

                @Override
                public void onStatusUpdate(int status, String data) {
                    if (listener != null) {
                        listener.onStatusUpdate(status, data);
                    }
                }

                @Override
                public void onError(int errorCode, String errorString) {
                    if (listener != null) {
                        try {
                            listener.onError(errorCode, errorString);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // The extra-data callbacks map onto the listener's three-argument overloads of
                // onResult, onError and onStatusUpdate.
                @Override
                public void onResultWithExtraData(int status, String responseString,
                        String extraData) throws RemoteException {
                    if (listener != null) {
                        listener.onResult(status, responseString, extraData);
                    }
                }

                @Override
                public void onErrorWithExtraData(int errorCode, String errorString,
                        String extraData) throws RemoteException {
                    if (listener != null) {
                        try {
                            listener.onError(errorCode, errorString, extraData);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onStatusUpdateWithExtraData(int status, String data, String extraData)
                        throws RemoteException {
                    if (listener != null) {
                        listener.onStatusUpdate(status, data, extraData);
                    }
                }
            };
            return sRobotCore.sendCommand(cmdType, params, hasResult, actionListener);
        } catch (RemoteException e) {
            Log.d(TAG, "sendCommand failed cmdType: " + cmdType + ", params: "
                    + params + ", isContinue: " + hasResult);
            e.printStackTrace();
        }

        return result;
    }

    public static void sendAsyncResponse(String type, int status, String data) {
        try {
            sRobotCore.sendAsyncResponse(type, status, data);
        } catch (RemoteException e) {
            Log.d(TAG, "Send async response failed : " + type + "  " + data);
            e.printStackTrace();
        }
    }

    public static void sendAsyncResponse(String type, int status, String data, String extraData) {
        try {
            JSONObject object = new JSONObject();
            // Packs both strings into one JSON text. For example, data "ok" and extraData "x" send
            // an object with command_result "ok" and command_extra_data "x". A null value is left
            // out, because JSONObject.put removes the key for null.
            object.put("command_extra_data", extraData);
            object.put("command_result", data);
            sRobotCore.sendAsyncResponse(type, status, object.toString());
        } catch (RemoteException e) {
            Log.d(TAG, "Send async response with extra data failed : "
                    + type + "  " + data);
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void sendAsyncStatus(String type, String data) {
        try {
            sRobotCore.sendAsyncStatus(type, data);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static void sendAsyncStatus(String type, String data, String extraData) {
        try {
            JSONObject object = new JSONObject();
            // Uses the same JSON packing as sendAsyncResponse, but the data goes under
            // command_status.
            object.put("command_extra_data", extraData);
            object.put("command_status", data);
            sRobotCore.sendAsyncStatus(type, object.toString());
        } catch (RemoteException e) {
            Log.d(TAG, "Send async status with extra data failed : " + type);
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void sendStatusReport(String serviceName, String statusType, String statusParams) {
        try {
            sRobotCore.sendStatusReport(serviceName, statusType, statusParams);
        } catch (RemoteException e) {
            Log.d(TAG, "Send status report failed : " + statusType + "  " + statusParams);
            e.printStackTrace();
        }
    }

    public static void sendExceptionReport(String serviceName, String exceptionType, String exceptionParams) {
        try {
            sRobotCore.sendExceptionReport(serviceName, exceptionType, exceptionParams);
        } catch (RemoteException e) {
            Log.d(TAG, "Send exception report failed : " + exceptionType + "  " + exceptionParams);
            e.printStackTrace();
        }
    }

    public static String registerStatusListener(String type, StatusListener listener) {
        // Null comes back when the remote call fails, so check it before passing it to
        // unregisterStatusListener.
        String id = null;
        try {
            id = sRobotCore.registerStatusListener(type, listener);
        } catch (RemoteException e) {
            Log.d(TAG, "registerStatusListener failed type: " + type);
            e.printStackTrace();
        }
        return id;
    }

    public static boolean unregisterStatusListener(String id) {
        boolean result = false;
        try {
            result = sRobotCore.unregisterStatusListener(id);
        } catch (RemoteException e) {
            Log.d(TAG, "unregisterStatusListener failed id: " + id);
            e.printStackTrace();
        }
        return result;
    }

    public static boolean startStatusSocket(String action, int socketPort) {
        try {
            // Failing to reach the service looks the same as the service refusing, since both
            // return false.
            return sRobotCore.startStatusSocket(action, socketPort);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean closeStatusSocket(String action, int socketPort) {
        try {
            return sRobotCore.closeStatusSocket(action, socketPort);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A single static connection whose callbacks run on the main thread and rewrite the shared
     * static state.
     */
    static class RobotConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "Core server is connected : " + sContext.getPackageName());
            sRobotBinderPool = IRobotBinderPool.Stub.asInterface(service);

            try {
                // 6 selects the core service binder in the binder pool
                sRobotCore = IRobotCore.Stub.asInterface(sRobotBinderPool.queryBinder(
                        6, sContext.getPackageName()));
                // Sub APIs connect before onFinish, so the init listener can use them at once.
                for (BaseSubApi subApi : sSubApiList) {
                    subApi.onConnect(sRobotBinderPool, sContext);
                }
                // Only the first connection after init reaches the listener.
                if (!isReconnect && sInitListener != null) {
                    sInitListener.onFinish();
                }
                // Hardware services are registered last, so services stored before the connection
                // and services added in onFinish are all registered.
                registerHWServices();
            } catch (RemoteException | NullPointerException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The sub APIs are told first, then a rebind starts. sRobotCore keeps its dead proxy
            // until the new connection replaces it.
            for (BaseSubApi subApi : sSubApiList) {
                subApi.onDisconnect();
            }
            reconnect();
        }
    }
}
