/*
 * Binds the core service once, takes the registry binder from the pool on connection, and sends
 * every command through that registry. Each command is a CommandBean serialized to JSON and passed
 * to startAction with a numeric action code. A CommandListener is wrapped as an ActionListener and
 * then as a pooled ActionDispatcher that the service calls back. Status subscriptions pair a
 * StatusDispatcher with a service-given id, and the ids are kept per listener. Calls that reach
 * mRobotRegistry need the connection to have completed, since the field is set only in
 * onServiceConnected and cleared on disconnect.
 */
package com.qualefen.coreservice.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.qualefen.coreservice.ApplicationWrapper;
import com.qualefen.coreservice.IRobotBinderPool;
import com.qualefen.coreservice.IRobotRegistry;
import com.qualefen.coreservice.client.actionbean.CommandBean;
import com.qualefen.coreservice.client.ashmem.ShareMemoryApi;
import com.qualefen.coreservice.client.listener.ActionListener;
import com.qualefen.coreservice.client.listener.CommandListener;
import com.qualefen.coreservice.client.messagedispatcher.ActionDispatcher;
import com.qualefen.coreservice.client.messagedispatcher.StatusDispatcher;
import com.qualefen.coreservice.client.module.ModuleCallbackApi;
import com.qualefen.coreservice.utils.SettingDataHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's client of the robot's core service: connection, module callback, navigation and map
 * commands, and status subscriptions. Its binder comes from the core service's binder pool.
 */
public class RobotApi extends BaseApi {

    /**
     * The constructor is private, so every caller shares this instance's registry, dispatchers and
     * listener map.
     */
    private static RobotApi mRobotApi = new RobotApi();
    /**
     * One Gson serializes every CommandBean this class sends.
     */
    private static Gson mGson = new Gson();
    /**
     * Null before the first connection and again after a disconnect.
     */
    private IRobotRegistry mRobotRegistry;
    /**
     * Every id a listener was registered under, so that unregistering it ends all of them.
     */
    private final Map<StatusListener, List<String>> mStatusListenerIds = new ConcurrentHashMap<>();

    private RobotApi() {
        // Lists ShareMemoryApi as a sub-API, so it gets its own binder from the pool when this API
        // connects.
        mSubApiList.add(ShareMemoryApi.getInstance());
    }

    public static RobotApi getInstance() {
        if (mRobotApi == null) {
            mRobotApi = new RobotApi();
        }
        return mRobotApi;
    }

    private ServiceConnection apiConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mRobotBinderPool = IRobotBinderPool.Stub.asInterface(service);
            try {
                // binder pool id 1 is the robot API registry
                mRobotRegistry = IRobotRegistry.Stub.asInterface(mRobotBinderPool
                        .queryBinder(1, ctx.getPackageName()));
                // Listeners are notified only after the registry is set, so a handleApiConnected
                // callback can already send commands; if the query throws, no listener hears of
                // the connection.
                notifyEventApiConnected();
            } catch (RemoteException | NullPointerException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Listeners are told first and the registry is cleared after them.
            notifyEventApiDisconnected();
            mRobotRegistry = null;
        }
    };

    /**
     * The first call binds the core service; every call adds its listener, and one that comes
     * after the connection is told at once.
     */
    public void connectServer(Context context, ApiListener listener) {
        // The listener is added even when already connected, so it also hears later events.
        addApiEventListener(listener);
        if (mIsServiceConnected) {
            // A late caller is told at once, on its own thread, instead of through the service
            // callback.
            listener.handleApiConnected();
        } else if (ctx == null) {
            ctx = context;
            // The application context is stored, not the caller's, since these holders outlive any
            // one caller.
            ApplicationWrapper.setContext(context.getApplicationContext());
            SettingDataHelper.getInstance().setContext(context.getApplicationContext());
            Intent intent = IntentUtil.createExplicitIntent("com.qualefen.coreservice.service.CoreService",
                    IRobotBinderPool.class.getName());
            // BIND_AUTO_CREATE starts the service if needed; the result arrives later at
            // apiConnection.
            ctx.bindService(intent, apiConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public boolean setCallback(ModuleCallbackApi callback) {
        try {
            // A RemoteException gives false.
            return mRobotRegistry.setCallback(callback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Switches the push of status_line_data on or off.
     */
    public int setNavigationLineData(int reqId, boolean enable) {
        JsonObject params = new JsonObject();
        params.addProperty("enable", enable);
        // isContinue is false and params is the JSON text, for example {"enable":true}.
        CommandBean commandBean = new CommandBean("cmd_navi_set_line_data", params.toString(), false);

        // No listener, so the service gets a null callback; the return is the registry's value, or
        // -1 if the call throws.
        return startAction(reqId, 134, mGson.toJson(commandBean), null);
    }

    public int getMapName(int reqId, CommandListener listener) {
        // Gson leaves null fields out by default, so params is absent from this JSON.
        CommandBean commandBean = new CommandBean("cmd_navi_get_map_name", null, false);

        return startAction(reqId, 135, mGson.toJson(commandBean), parseCommand(listener));
    }

    public int isRobotEstimate(int reqId, CommandListener listener) {
        // An empty string, unlike a null, is serialized as "params":"".
        CommandBean commandBean = new CommandBean("cmd_navi_is_estimate", "", false);

        return startAction(reqId, 133, mGson.toJson(commandBean), parseCommand(listener));
    }

    /**
     * The result is a JSON array of places: name, x, y, theta, id, time and status.
     */
    public int getPlaceList(int reqId, CommandListener listener) {
        CommandBean commandBean = new CommandBean("cmd_navi_get_place_list", null, false);

        return startAction(reqId, 136, mGson.toJson(commandBean), parseCommand(listener));
    }

    public String registerStatusListener(String type, StatusListener listener) {
        String id = null;
        // A null listener returns null without contacting the service.
        if (listener == null) return null;
        try {
            StatusDispatcher dispatcher = mMessageDispatcher.obtainStatusDispatcher(listener);
            // The service assigns the id; the dispatcher is then given it so unregistering can
            // find it.
            id = mRobotRegistry.registerStatusListener(type, dispatcher);
            dispatcher.register(id);
            // A listener registered for two types gets two ids here; the copy-on-write list can be
            // iterated while another thread adds.
            mStatusListenerIds.computeIfAbsent(listener, k -> new CopyOnWriteArrayList<>()).add(id);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Ends every registration of the listener, whatever its types.
     */
    public boolean unregisterStatusListener(StatusListener listener) {
        if (listener == null) return false;
        // Removing the entry first makes a second call for the same listener return false.
        List<String> ids = mStatusListenerIds.remove(listener);
        if (ids == null) return false;
        boolean unregistered = true;
        try {
            for (String id : ids) {
                mMessageDispatcher.unregisterStatusDispatcher(id);
                // &= keeps looping after a false, so every id is tried; for ids a and b where a
                // gives false and b true, the result is false.
                unregistered &= mRobotRegistry.unregisterStatusListener(id);
            }
        } catch (RemoteException e) {
            // The ids after the one that threw are not visited.
            e.printStackTrace();
            return false;
        }
        return unregistered;
    }

    private int startAction(int reqId, int action, String taskParam,
                            final ActionListener listener) {
        int ret = -1;
        try {
            ActionDispatcher dispatcher = null;
            // A null listener sends the command with no callback.
            if (listener != null) {
                dispatcher = mMessageDispatcher.obtainActionDispatcher(listener);
            }
            ret = mRobotRegistry.startAction(reqId, action, taskParam, dispatcher);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return ret;
    }

    private ActionListener parseCommand(final CommandListener listener) {
        if (listener == null) {
            return null;
        }
        return new ActionListener() {
            @Override
            public void onResult(int status, String responseString) throws RemoteException {
                // Each result goes to both overloads, the second with empty extraData, so a
                // subclass may override either; status updates and errors are not forwarded.
                listener.onResult(status, responseString);
                listener.onResult(status, responseString, "");
            }
        };
    }
}
