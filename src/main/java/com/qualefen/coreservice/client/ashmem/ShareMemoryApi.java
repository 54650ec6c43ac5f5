package com.qualefen.coreservice.client.ashmem;

import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.qualefen.coreservice.IHWService;
import com.qualefen.coreservice.IRobotBinderPool;
import com.qualefen.coreservice.client.BaseSubApi;

import java.io.IOException;

/**
 * Files the core service shares with the client as ParcelFileDescriptors, such as the current
 * map's PGM. Its binder comes from the pool when the owning API connects.
 */
public class ShareMemoryApi extends BaseSubApi {
    private static final String MAP_PGM = "map_pgm";
    private static ShareMemoryApi mShareMemoryApi = new ShareMemoryApi();
    private IHWService mShareMemory;
    /**
     * Holds only the last file got. Release it before getting another.
     */
    private ParcelFileDescriptor mMapPgmPFD;

    private ShareMemoryApi() {
    }

    public static ShareMemoryApi getInstance() {
        if (mShareMemoryApi == null) {
            mShareMemoryApi = new ShareMemoryApi();
        }
        return mShareMemoryApi;
    }

    @Override
    public void onConnect(IRobotBinderPool robotBinderPool, Context context) {
        try {
            // binder pool id 2 shares memory with the client
            mShareMemory = IHWService.Stub.asInterface(robotBinderPool.queryBinder(2, context.getPackageName()));
        } catch (RemoteException e) {
            // On failure mShareMemory keeps its earlier value.
            e.printStackTrace();
        }
    }

    @Override
    public void onDisconnect() {
        // After this, getting or releasing a file needs a new connection first.
        mShareMemory = null;
    }

    /**
     * The map's PGM file, or null if the service has none for that name. It stays open until
     * releaseGetMapPgmPFD.
     */
    public ParcelFileDescriptor getMapPgmPFD(String mapName) {
        try {
            // If this throws, the field is unchanged and its earlier value is returned.
            mMapPgmPFD = mShareMemory.getParcelFileDescriptor(MAP_PGM, mapName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return mMapPgmPFD;
    }

    public void releaseGetMapPgmPFD() {
        try {
            // The local descriptor is closed before the service releases its side. The service
            // release runs even when there was no descriptor.
            if (mMapPgmPFD != null) {
                mMapPgmPFD.close();
                mMapPgmPFD = null;
            }
            mShareMemory.releaseParcelFileDescriptor(MAP_PGM);
        } catch (IOException | RemoteException e) {
            e.printStackTrace();
        }
    }
}
