package com.qualefen.coreservice.client.permission;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.qualefen.coreservice.IRobotBinderPool;
import com.qualefen.coreservice.client.BaseSubApi;

/**
 * Sub-API of the permission service (app starts, crashes, ANRs). Its binder comes from the core
 * service's binder pool when the owning API connects; the core service may have none (null).
 */
public class PermissionApi extends BaseSubApi {
    private static PermissionApi mPermissionApi = new PermissionApi();
    private IBinder mPermission;

    private PermissionApi() {
    }

    /**
     * The instance is built when the class loads, so callers without locking still share one
     * object.
     */
    public static PermissionApi getInstance() {
        if (mPermissionApi == null) {
            mPermissionApi = new PermissionApi();
        }
        return mPermissionApi;
    }

    @Override
    public void onConnect(IRobotBinderPool robotBinderPool, Context context) {
        // A RemoteException leaves the binder held before in place; the failure is only printed.
        try {
            // binder pool id 3 is the permission service
            mPermission = robotBinderPool.queryBinder(3, context.getPackageName());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDisconnect() {
        // Cleared so a binder from an old connection is not kept after disconnecting.
        mPermission = null;
    }
}
