/*
 * A base for client API objects. It holds a listener list, a list of sub-APIs and a connection
 * flag. On connect it sets the flag, passes the binder pool and context to each sub-API, and then
 * notifies the listeners. On disconnect it clears the flag, notifies the listeners first and then
 * each sub-API. connectApi and disconnectApi are empty hooks for subclasses.
 */
package com.qualefen.coreservice.client;

import android.content.Context;

import com.qualefen.coreservice.IRobotBinderPool;
import com.qualefen.coreservice.client.messagedispatcher.MessageDispatcher;

import java.util.ArrayList;
import java.util.Vector;

public abstract class BaseApi {

    /**
     * Vector makes each add, remove and copy synchronized; the notify loops go over a copy, so a
     * listener may remove itself in its callback.
     */
    public Vector<ApiListener> listeners = new Vector<>();
    /**
     * Volatile, so isApiConnectedService sees the latest value written by the thread that runs the
     * notify methods.
     */
    public volatile boolean mIsServiceConnected = false;
    protected Context ctx;
    protected MessageDispatcher mMessageDispatcher = new MessageDispatcher();
    protected ArrayList<BaseSubApi> mSubApiList = new ArrayList<>();
    /**
     * Stays null unless a subclass sets it. notifyEventApiConnected hands it to every sub-API as
     * it is, so it must be set before that call.
     */
    protected IRobotBinderPool mRobotBinderPool = null;

    public BaseApi() {
    }

    public BaseApi(Context ctx) {
        this.ctx = ctx;
    }

    public void addApiEventListener(ApiListener listener) {
        listeners.addElement(listener);
    }

    public boolean removeApiEventListener(ApiListener listener) {
        return listeners.removeElement(listener);
    }

    public void removeAllApiEventListeners() {
        listeners.removeAllElements();
    }

    protected void notifyEventApiDisabled() {
        for (ApiListener listener : new ArrayList<>(listeners)) {
            listener.handleApiDisabled();
        }
    }

    protected void notifyEventApiConnected() {
        // Set before any callback runs, so sub-APIs and listeners that check isApiConnectedService
        // already see true.
        mIsServiceConnected = true;
        for (BaseSubApi subApi : mSubApiList) {
            subApi.onConnect(mRobotBinderPool, ctx);
        }
        for (ApiListener listener : new ArrayList<>(listeners)) {
            listener.handleApiConnected();
        }
    }

    protected void notifyEventApiDisconnected() {
        mIsServiceConnected = false;
        for (ApiListener listener : new ArrayList<>(listeners)) {
            listener.handleApiDisconnected();
        }
        for (BaseSubApi subApi : mSubApiList) {
            subApi.onDisconnect();
        }
    }

    public boolean isApiConnectedService() {
        return mIsServiceConnected;
    }

    public void connectApi() {
    }

    public void disconnectApi() {
    }
}
