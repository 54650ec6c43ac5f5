package com.qualefen.coreservice.client.account;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.qualefen.coreservice.IRobotBinderPool;
import com.qualefen.coreservice.client.BaseSubApi;

/**
 * Sub-API of the robot's account service. Its binder comes from the core service's binder pool
 * when the owning API connects; the core service may have none (null).
 */
public class AccountApi extends BaseSubApi {
    private static AccountApi mAccountApi = new AccountApi();
    /**
     * Raw binder. Null before the first connection, after a disconnect, or when the core service
     * has no account service.
     */
    private IBinder mAccount;

    private AccountApi() {
    }

    public static AccountApi getInstance() {
        if (mAccountApi == null) {
            mAccountApi = new AccountApi();
        }
        return mAccountApi;
    }

    @Override
    public void onConnect(IRobotBinderPool robotBinderPool, Context context) {
        try {
            // binder pool id 5 is the account service
            mAccount = robotBinderPool.queryBinder(5, context.getPackageName());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDisconnect() {
        // Cleared so that no stale binder is used once the service is gone.
        mAccount = null;
    }
}
