/*
 * Process-wide singleton that reaches the OTA registry through the core service's binder pool
 * rather than a dedicated binding: connectApi binds to the pool, and the connection callback looks
 * up the OTA registry binder from it. Nearly every public operation then forwards to that registry
 * as a named request or command string passed to sendOtaRequest or sendOtaCommand. A
 * RemoteException becomes -1, null, false or an empty list. Status listeners are paired with a
 * local dispatcher from the inherited message dispatcher, keyed by the id the service returns. The
 * registry field is set only in the connection callback, so calls must follow a completed
 * connectApi.
 */
package com.qualefen.coreservice.client.input;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.qualefen.coreservice.IOtaRegistry;
import com.qualefen.coreservice.IRobotBinderPool;
import com.qualefen.coreservice.client.BaseApi;
import com.qualefen.coreservice.client.IntentUtil;
import com.qualefen.coreservice.client.StatusListener;
import com.qualefen.coreservice.client.messagedispatcher.StatusDispatcher;
import com.qualefen.coreservice.client.robotsetting.RobotSettingApi;
import com.qualefen.coreservice.config.ServiceConfig;

import java.util.ArrayList;
import java.util.List;

public class OtaApi extends BaseApi {

    /**
     * Created eagerly when the class loads, so getInstance hands out this same instance.
     */
    private static OtaApi mOtaApi = new OtaApi();
    private IOtaRegistry mOtaRegistry;

    private OtaApi() {
        // Adds the RobotSettingApi singleton to the sub-API list inherited from BaseApi when this
        // instance is built.
        mSubApiList.add(RobotSettingApi.getInstance());
    }

    public static OtaApi getInstance() {
        if (mOtaApi == null) {
            mOtaApi = new OtaApi();
        }
        return mOtaApi;
    }

    private ServiceConnection apiConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The service hands back the binder pool, not the OTA registry itself; the pool is
            // kept in the inherited mRobotBinderPool field.
            mRobotBinderPool = IRobotBinderPool.Stub.asInterface(service);
            try {
                // binder pool id 9 is the OTA registry
                mOtaRegistry = IOtaRegistry.Stub.asInterface(mRobotBinderPool
                        .queryBinder(9, ctx.getPackageName()));
                // Reached only when the lookup returns without throwing; a RemoteException or
                // NullPointerException skips the notification and leaves mOtaRegistry as it was.
                notifyEventApiConnected();
            } catch (RemoteException | NullPointerException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Listeners are notified while the registry proxy is still set; it is cleared only
            // afterwards.
            notifyEventApiDisconnected();
            mOtaRegistry = null;
        }
    };

    /**
     * Takes the Context at connect time and stores it in the inherited ctx field, which the
     * connection callback uses for the package name and disconnectApi uses to unbind.
     */
    public void connectApi(Context ctx) {
        this.ctx = ctx;
        Intent intent = IntentUtil.createExplicitIntent("com.qualefen.coreservice.service.CoreService",
                IRobotBinderPool.class.getName());
        ctx.bindService(intent, apiConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void disconnectApi() {
        try {
            ctx.unbindService(apiConnection);
        } catch (IllegalArgumentException ex) {
            // unbindService throws IllegalArgumentException when this connection is not bound; the
            // trace is printed and nothing else happens.
            ex.printStackTrace();
        }
    }

    public void registerCallBack(OtaCallback listener) {
        try {
            // Like every method below, this needs onServiceConnected to have set mOtaRegistry
            // first.
            mOtaRegistry.registerCallback(listener);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public String registerStatusListener(String type, StatusListener listener) {
        String id = null;
        // A null listener returns null before any dispatcher is obtained or any remote call is
        // made.
        if (listener == null) return null;
        try {
            StatusDispatcher dispatcher = mMessageDispatcher.obtainStatusDispatcher(listener);
            // The service issues the listener id, so the dispatcher can only be keyed locally
            // after this call returns; if it throws, null is returned and the dispatcher is not
            // registered under any id.
            id = mOtaRegistry.registerStatusListener(type, dispatcher);
            dispatcher.register(id);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return id;
    }

    public boolean unregisterStatusListener(StatusListener listener) {
        if (listener == null) return false;
        try {
            // The local dispatcher is removed first, using the id the listener holds; if the
            // remote call then throws, the method returns false although the local side is already
            // gone.
            mMessageDispatcher.unregisterStatusDispatcher(listener.getId());
            return mOtaRegistry.unregisterStatusListener(listener.getId());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }


    public int sendOtaEvent(boolean isForceUpdate, String description) {
        try {
            // Example: isForceUpdate true sends "req_ota_upgrade_force", false sends
            // "req_ota_upgrade"; the description travels unchanged as the second argument.
            String updateType = isForceUpdate ? "req_ota_upgrade_force" : "req_ota_upgrade";
            return mOtaRegistry.sendOtaRequest(updateType, description);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // -1 marks a failed remote call here and in the other int-returning methods; any other
        // value is whatever the service returned.
        return -1;
    }

    public int finishOtaUpgrade(String params) {
        try {
            // Shares sendOtaRequest with the upgrade and download calls; only the request string
            // differs.
            return mOtaRegistry.sendOtaRequest("req_ota_finish", params);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }


    public int getNavigationVersion() {
        try {
            // Query-style commands pass null as the argument; in this class the trailing boolean
            // is false for every command except cmd_head_start_update and cmd_can_ota_get_state.
            return mOtaRegistry.sendOtaCommand("cmd_navi_get_version", null, false);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public int startNavigationUpdate(String naviResult) {
        try {
            return mOtaRegistry.sendOtaCommand("cmd_navi_start_update", naviResult, false);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public int getNavigationUpdateParams() {
        try {
            return mOtaRegistry.sendOtaCommand("cmd_navi_get_update_params", null, false);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public void updateProgress(String progress){
        try {
            // Returns nothing, so a failed remote call is visible only in the printed stack trace.
            mOtaRegistry.updateProgress(progress);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public int startDownloadFullPack(String url) {
        try {
            // The download URL is passed as the request's second argument under
            // "req_ota_download".
            return mOtaRegistry.sendOtaRequest("req_ota_download", url);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public int getHeadVersion() {
        try {
            return mOtaRegistry.sendOtaCommand("cmd_head_get_version", null, false);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public int startHeadScp(String ver) {
        try {
            return mOtaRegistry.sendOtaCommand("cmd_head_start_scp", ver, false);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public int getOtaHeadVersion() {
        try {
            return mOtaRegistry.sendOtaCommand("cmd_head_ota_get_version", null, false);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public int startHeadUpdate(String headParams) {
        try {
            // One of the two commands in this class sent with the trailing flag true; the other is
            // cmd_can_ota_get_state.
            return mOtaRegistry.sendOtaCommand("cmd_head_start_update", headParams, true);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public int getHeadUpdateParams() {
        try {
            return mOtaRegistry.sendOtaCommand("cmd_head_get_update_params", null, false);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public int startCanUpdate(String canParams) {
        try {
            return mOtaRegistry.sendOtaCommand("cmd_can_ota_start", canParams, false);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public int getCanOtaState() {
        try {
            return mOtaRegistry.sendOtaCommand("cmd_can_ota_get_state", null, true);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public int getCanBoardVersion(String type) {
        try {
            // The only CAN version query that takes an argument: type is passed through as the
            // command argument, while the fixed-board queries below send null.
            return mOtaRegistry.sendOtaCommand("cmd_can_get_board_version", type, false);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public int getCanMotorHorizontalVersion() {
        try {
            return mOtaRegistry.sendOtaCommand("cmd_can_get_motor_h_version", null, false);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public int getCanMotorVerticalVersion() {
        try {
            return mOtaRegistry.sendOtaCommand("cmd_can_get_motor_v_version", null, false);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public int getCanPsbVersion() {
        try {
            return mOtaRegistry.sendOtaCommand("cmd_can_get_psb_version", null, false);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public int getCanPsbSVersion() {
        try {
            return mOtaRegistry.sendOtaCommand("cmd_can_get_psb_s_version", null, false);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public int getCanAutoChargeVersion() {
        try {
            return mOtaRegistry.sendOtaCommand("cmd_can_get_auto_charge_version", null, false);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public int getCanBatteryVersion() {
        try {
            return mOtaRegistry.sendOtaCommand("cmd_can_get_battery_version", null, false);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public int isHeadConnected() {
        try {
            // Answers with an int like the other commands, not a boolean, so -1 from a failed call
            // is kept apart from whatever the service returns.
            return mOtaRegistry.sendOtaCommand("cmd_head_is_header_connected", null, false);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public List<ServiceConfig> getConfig() {
        try {
            return mOtaRegistry.getConfig();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // On a remote failure a new empty list is returned instead of null; otherwise the
        // service's own result is passed through as is.
        return new ArrayList<>();
    }
}
