package com.qualefen.coreservice.client.person;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.qualefen.coreservice.IRobotBinderPool;
import com.qualefen.coreservice.client.BaseSubApi;

/**
 * Sub-API of the person service (the people the robot sees). Its binder comes from the core
 * service's binder pool when the owning API connects; the core service may have none (null).
 */
public class PersonApi extends BaseSubApi {
    private static PersonApi mPersonApi = new PersonApi();
    private IBinder mPerson;

    private PersonApi() {
    }

    /**
     * Built when the class loads, so callers without locking still share one instance.
     */
    public static PersonApi getInstance() {
        if (mPersonApi == null) {
            mPersonApi = new PersonApi();
        }
        return mPersonApi;
    }

    @Override
    public void onConnect(IRobotBinderPool robotBinderPool, Context context) {
        // A RemoteException keeps whatever binder was held before; the failure is only printed.
        try {
            // binder pool id 7 is the person service
            mPerson = robotBinderPool.queryBinder(7, context.getPackageName());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDisconnect() {
        // Dropped on disconnect so no binder from an old connection is kept.
        mPerson = null;
    }
}
