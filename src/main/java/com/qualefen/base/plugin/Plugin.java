/*
 * Keeps the context and started flag that plugins share; an override of start or stop has to call
 * super, or isPluginStarted goes wrong.
 */
package com.qualefen.base.plugin;

import android.content.Context;

/**
 * A part of the SDK that the core inits and starts; what it collects goes to its handler.
 */
public abstract class Plugin<T> {
    protected PluginHandler<T> mPluginHandler;
    private Context mApplicationContext;
    private boolean mStarted;

    /**
     * The listener is not kept; the core passes null.
     */
    public void init(Context context, PluginListener pluginListener) {
        mApplicationContext = context;
    }

    public void start() {
        mStarted = true;
    }

    public void stop() {
        mStarted = false;
    }

    /**
     * This only stops the plugin; the handler and context stay set.
     */
    public void destroy() {
        stop();
    }

    public String getTag() {
        return getClass().getName();
    }

    public void onForeground(boolean isForeground) {
    }

    public boolean isPluginStarted() {
        return mStarted;
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }

    /**
     * Returns this, so the call can be chained.
     */
    public Plugin<T> setPluginHandler(PluginHandler<T> pluginHandler) {
        mPluginHandler = pluginHandler;
        return this;
    }
}
