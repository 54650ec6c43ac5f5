/*
 * Client-side singleton that binds to the core service's IFirstConfigRegistry binder and turns
 * typed calls into remote requests for first-time setup, navigation, charging and remote-binding
 * tasks. Many command methods wrap a command name and an optional parameter string in a
 * CommandBean, serialize it with a shared Gson, and hand it with a numeric action id to
 * startAction. startAction wraps any listener in an ActionDispatcher taken from the inherited
 * mMessageDispatcher. The ServiceConnection sets and clears the registry and the connected flag,
 * and notifies BaseApi of each change. Every remote method dereferences the registry, so
 * connectApi must have bound and onServiceConnected must have run before any request is sent.
 */
package com.qualefen.coreservice.client.firstconfig;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.qualefen.coreservice.IFirstConfigRegistry;
import com.qualefen.coreservice.IStatusListener;
import com.qualefen.coreservice.client.BaseApi;
import com.qualefen.coreservice.client.IntentUtil;
import com.qualefen.coreservice.client.actionbean.AutoChargeBean;
import com.qualefen.coreservice.client.actionbean.CommandBean;
import com.qualefen.coreservice.client.actionbean.InspectActionBean;
import com.qualefen.coreservice.client.listener.ActionListener;
import com.qualefen.coreservice.client.listener.CommandListener;
import com.qualefen.coreservice.client.messagedispatcher.ActionDispatcher;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstConfigApi extends BaseApi {

    /**
     * Volatile because the ServiceConnection callbacks write it while isServiceConnected may read
     * it from any caller thread.
     */
    private volatile boolean mIsServiceConnected = false;

    /**
     * Null until onServiceConnected runs and null again after a disconnect. The remote methods
     * below use it without a null check, so a call in that window throws NullPointerException,
     * which their RemoteException handlers do not catch.
     */
    private IFirstConfigRegistry firstConfigRegistry;

    /**
     * Shared static Gson that serializes every request bean into the JSON string sent to the
     * service.
     */
    private static Gson mGson = new Gson();

    /**
     * Listener for connection status.
     */
    protected ServiceConnection apiConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder boundService) {
            Log.d("FC_core", "FCApi onServiceConnected");
            // The proxy is stored before the flag is raised and listeners are notified, so code
            // reacting to the connected event can already issue requests.
            firstConfigRegistry = IFirstConfigRegistry.Stub.asInterface(boundService);
            mIsServiceConnected = true;
            notifyEventApiConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d("FC_core", "FCApi onServiceDisconnected");
            // The flag drops and listeners hear of the disconnect before the proxy is cleared.
            mIsServiceConnected = false;
            notifyEventApiDisconnected();
            firstConfigRegistry = null;
        }
    };

    /**
     * The SDK is a singleton, and should only be
     * accessed using getInstance()
     */
    private FirstConfigApi() {

    }

    /**
     * Holder idiom: class initialization creates the single instance exactly once, on the first
     * getInstance call.
     */
    private static class InstanceHolder {
        private static final FirstConfigApi instance = new FirstConfigApi();
    }

    public static FirstConfigApi getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 连接远程服务
     */
    public void connectApi(Context context) {
        Intent intent = IntentUtil.createExplicitIntent("com.qualefen.coreservice.service.CoreService",
                IFirstConfigRegistry.class.getName());
        // Flags of 0 omit BIND_AUTO_CREATE, so this binding does not start the service.
        // onServiceConnected fires only once the service is running, and until then
        // isServiceConnected stays false.
        context.bindService(intent, apiConnection, 0);
    }

    /**
     * 反注册远程服务
     */
    public void disconnectApi(Context context) {
        // unbindService throws IllegalArgumentException when not bound; ignoring it lets
        // disconnect be called more than once. Unbinding calls no onServiceDisconnected, so it is
        // called here.
        try {
            context.unbindService(apiConnection);
            apiConnection.onServiceDisconnected(null);
        } catch (IllegalArgumentException ignored) {

        }
    }

    /**
     * 发送远程消息
     */
    public int sendFirstConfigRequest(String type, String param) {
        // Returns -1 when the binder call throws RemoteException; otherwise the service's value is
        // passed through unchanged.
        int ret = -1;
        try {
            Log.d("FC_core", "sendFirstConfigRequest type = "
                    + type + ", param = " + param);
            ret = firstConfigRegistry.sendFirstConfigRequest(type, param);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * send remote command to remote devices
     */
    public int sendFirstConfigCommand(String cmd, String param) {
        int ret = -1;
        try {
            ret = firstConfigRegistry.sendFirstConfigCommand(cmd, param);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 注册消息反馈监听
     */
    public String registerStatusListener(String type, IStatusListener callback) {
        // A null result means the binder call failed or the service returned null. A non-null id
        // is what unregisterStatusListener later needs.
        String ret = null;
        try {
            ret = firstConfigRegistry.registerStatusListener(type,callback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * @param listenerId The listener id return by registerStatusListener
     * @return Indicates whether there was a listener match for this id.
     */
    public boolean unregisterStatusListener(String listenerId) {
        boolean ret = false;
        try {
            ret = firstConfigRegistry.unregisterStatusListener(listenerId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Method to determine if the SDK is connected to the service.
     *
     * @return Whether the SDK is connected to the service.
     */
    public boolean isServiceConnected() {
        return mIsServiceConnected;
    }


    /**
     * @param reqId 请求id
     * @param actionListener 请求回调
     * @return result
     */
    public int startInspection(int reqId, ActionListener actionListener) {
        // Delegates with a default timeout of 30000, which is written unchanged into the request
        // bean.
        long timeout = 30000;
        return startInspection(reqId,timeout,actionListener);
    }

    /**
     * @param reqId 请求id
     * @param timeout 超时时间
     * @param actionListener 请求回调
     * @return result
     */
    public int startInspection(int reqId, long timeout, ActionListener actionListener) {
        Log.d("FC_core", "========== startInspection timeout = "  + timeout  +" ==================");
        InspectActionBean reqInspectBean = new InspectActionBean();
        reqInspectBean.setReqId(reqId);
        reqInspectBean.setTimeOut(timeout);
        String request = mGson.toJson(reqInspectBean);
        try {
            ActionDispatcher dispatcher = null;
            // Without a listener no dispatcher is obtained and null is sent, so no results are
            // delivered back to this client.
            if (actionListener != null) {
                dispatcher = mMessageDispatcher.obtainActionDispatcher(actionListener);
            }
            // Sent with action id 20; the reqId travels both as an argument and inside the JSON
            // body.
            return firstConfigRegistry.startAction(reqId, 20,
                    request, dispatcher);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Unlike the -1 from startAction, -101 is returned here when the binder call throws
        // RemoteException.
        return -101;
    }

    public int remoteRequestQrcode(final int reqId, final CommandListener listener) {
        CommandBean commandBean = new CommandBean("cmd_remote_qrcode",
                null, false);
        Log.d("FC_core", "FCApi remoteRequestQrcode reqId = " + reqId);

        // Sends null params for this command. parseCommand adapts the CommandListener into the
        // ActionListener that startAction expects.
        return startAction(reqId, 177, mGson.toJson(commandBean),
                parseCommand(listener));
    }

    public int remoteBindStatus(int reqId, CommandListener listener) {
        JsonObject jsonObject = new JsonObject();
        // An empty JsonObject serializes to "{}", so this command carries an empty JSON object as
        // params rather than null.
        CommandBean commandBean = new CommandBean("cmd_remote_bind_status",
                jsonObject.toString(), false);
        Log.d("FC_core", "FCApi remoteBindStatus　reqId = " + reqId);

        return startAction(reqId, 183, mGson.toJson(commandBean),
                parseCommand(listener));
    }

    public int getPosition(int reqId, CommandListener listener) {
        CommandBean commandBean = new CommandBean("cmd_navi_get_position",
                null, false);

        return startAction(reqId, 171, mGson.toJson(commandBean),
                parseCommand(listener));
    }

    public int motionLine(int reqId, final String direction, float speed, float distance,
                           final CommandListener listener) {
        try {
            // The move parameters go out as a JSON object with the keys direction, distance and
            // linear_speed, and the speed argument is stored under linear_speed.
            final JSONObject paramsBean = new JSONObject();
            paramsBean.put("direction", direction);
            paramsBean.put("distance", distance);
            paramsBean.put("linear_speed", speed);

            CommandBean commandBean = new CommandBean();
            commandBean.setContinue(false);
            commandBean.setParams(paramsBean.toString());
            commandBean.setCmdType("cmd_navi_move_direction");
            return startAction(reqId, 110, mGson.toJson(commandBean),
                    parseCommand(listener));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returned only when building the params throws JSONException, which org.json's put raises
        // for NaN or infinite numbers.
        return -3;
    }

    public int switchChargeMode(int reqId, CommandListener listener) {
        CommandBean commandBean = new CommandBean("cmd_navi_switch_auto_charge_mode",
                null, false);

        return startAction(reqId, 175, mGson.toJson(commandBean),
                parseCommand(listener));
    }

    public int startAutoCharge(int reqId, CommandListener listener) {
        Log.d("FC_core", "startAutoCharge reqId = " + reqId);
        CommandBean commandBean = new CommandBean("cmd_can_auto_charge_start",
                null, false);

        return startAction(reqId, 172, mGson.toJson(commandBean),
                parseCommand(listener));
    }

    public int stopAutoCharge(int reqId) {
        CommandBean commandBean = new CommandBean("cmd_can_auto_charge_end",
                null, false);

        // No listener is given, so startAction creates no dispatcher and the caller gets only the
        // immediate return code.
        return startAction(reqId, 173, mGson.toJson(commandBean), null);
    }

    public int getChargeStatus(int reqId, CommandListener listener) {
        CommandBean commandBean = new CommandBean("cmd_can_get_charge_status", null, false);

        return startAction(reqId, 174, mGson.toJson(commandBean),
                parseCommand(listener));
    }

    /**
     * This method and startNaviToAutoCharge send an AutoChargeBean carrying reqId and timeout,
     * with action ids 22 and 21. They pass the ActionListener straight through instead of adapting
     * a CommandListener.
     */
    public int setStartChargePoseAction(int reqId, long timeout, ActionListener listener) {
        AutoChargeBean autoChargeBean = new AutoChargeBean();
        autoChargeBean.setReqId(reqId);
        autoChargeBean.setTimeout(timeout);

        return startAction(reqId, 22,
                mGson.toJson(autoChargeBean), listener);
    }

    public int startNaviToAutoCharge(int reqId, long timeout, ActionListener listener) {
        AutoChargeBean autoChargeBean = new AutoChargeBean();
        autoChargeBean.setReqId(reqId);
        autoChargeBean.setTimeout(timeout);

        return startAction(reqId, 21,
                mGson.toJson(autoChargeBean), listener);
    }

    /**
     * 远程回充点设置
     * @param reqId fc请求id
     * @param status 状态
     * @param msg 回充点信息
     * @param result 设置结果
     * @param listener 回调
     * @return result
     */
    public int remoteChargePile(final int reqId, String status, String msg, boolean result,
                                final CommandListener listener) {
        try {
            Log.d("FC_core", "remoteChargePile msg : " + msg);
            JsonObject msgValues = new JsonObject();
            msgValues.addProperty("status", status);
            msgValues.addProperty("name", "回充点");
            // An empty msg adds neither key. Otherwise Gson parses it: a JSON object such as
            // {"x":1,"y":2} is nested as value.position, and any other JSON value, such as 5, is
            // stored as the text under value.msg. Text that is not valid JSON makes the parser
            // throw, and the Throwable handler turns that into a return of 0 with nothing sent.
            if (!TextUtils.isEmpty(msg)) {
                JsonParser parser = new JsonParser();
                JsonElement element = parser.parse(msg);
                if (element != null && element.isJsonObject()) {
                    msgValues.add("position", element);
                } else {
                    msgValues.addProperty("msg", msg);
                }
            }
            JsonObject msgBean = new JsonObject();
            msgBean.addProperty("type", "set_charging_pile");
            msgBean.add("value", msgValues);
            msgBean.addProperty("result", result);
            // msgBean is first serialized to a string and used as params, and the whole
            // CommandBean is then serialized again. The service therefore receives JSON text such
            // as
            // {"type":"set_charging_pile","value":{"status":...,"name":"回充点","position":{...}},"result":true}
            // as a string inside the command JSON.
            CommandBean commandBean = new CommandBean("cmd_remote_charge_pile",
                    mGson.toJson(msgBean), false);
            Log.d("FC_core", "FCApi remoteChargePile　reqId = " + reqId);
            return startAction(reqId, 202, mGson.toJson(commandBean),
                    parseCommand(listener));
        }catch (Throwable e){
            Log.e("FC_core", "FCApi remoteChargePile e : " + e.getLocalizedMessage());
        }

        // 0 means an exception was thrown while building or sending the request; a RemoteException
        // inside startAction still yields -1.
        return 0;
    }

    /**
     * Builds the same nested shape as remoteChargePile, with type first_recharging and only a
     * status inside value, and returns 0 if anything throws.
     */
    public int remoteFirstCharge(final int reqId, String status, boolean result,  final CommandListener listener) {
        try {
            JsonObject msgValues = new JsonObject();
            msgValues.addProperty("status", status);
            JsonObject msgBean = new JsonObject();
            msgBean.addProperty("type", "first_recharging");
            msgBean.add("value", msgValues);
            msgBean.addProperty("result", result);
            CommandBean commandBean = new CommandBean("cmd_remote_first_charging",
                    mGson.toJson(msgBean), false);
            Log.d("FC_core", "FCApi remoteFirstCharge　reqId = " + reqId);
            return startAction(reqId, 201, mGson.toJson(commandBean),
                    parseCommand(listener));
        } catch (Throwable e) {
            Log.e("FC_core", "remoteFirstCharge e : " + e.getLocalizedMessage());
        }
        return 0;
    }

    public int getPlace(int reqId, String param, CommandListener listener) {
        CommandBean commandBean = new CommandBean("cmd_navi_get_place_name", param, false);

        return startAction(reqId, 128,
                mGson.toJson(commandBean), parseCommand(listener));
    }

    public int isRobotEstimate(int reqId, final CommandListener listener) {
        // Passes an empty string as params where the other no-argument commands pass null.
        CommandBean commandBean = new CommandBean("cmd_navi_is_estimate", "", false);

        return startAction(reqId, 133,
                mGson.toJson(commandBean), parseCommand(listener));
    }

    /**
     * Shared path for the command methods. It obtains a dispatcher only for a non-null listener,
     * forwards the request, and returns -1 if the binder call throws RemoteException.
     */
    private int startAction(int reqId, int action, String taskParam,
                            final ActionListener listener) {
        int ret = -1;
        try {
            ActionDispatcher dispatcher = null;
            if (listener != null) {
                dispatcher = mMessageDispatcher.obtainActionDispatcher(listener);
            }
            ret = firstConfigRegistry.startAction(reqId, action, taskParam, dispatcher);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Each result reaches the CommandListener twice: first through the two-argument onResult, then
     * through the three-argument one with an empty third argument. A null listener yields null, so
     * startAction obtains no dispatcher.
     */
    private ActionListener parseCommand(final CommandListener listener) {
        if (listener == null) {
            return null;
        }
        return new ActionListener() {
            @Override
            public void onResult(int status, String responseString) throws RemoteException {
                listener.onResult(status, responseString);
                //同时回调三参数的 onResult
                listener.onResult(status, responseString, "");
            }
        };
    }

    /**
     * Passes the caller's param string through unchanged and attaches no listener, so only the
     * immediate return code comes back.
     */
    public int postSetPlaceToServer(int reqId, String param) {
        CommandBean commandBean = new CommandBean("cmd_remote_post_set_place", param, false);

        return startAction(reqId, 206,
                mGson.toJson(commandBean), null);

    }
}
