package com.qualefen.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.qualefen.base.config.Constants;
import com.qualefen.base.plugin.Plugin;
import com.qualefen.base.util.OrionBaseSettingsObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's core: the plugins that OrionBase starts. There is one, from its Builder's build() on.
 */
public class OrionBaseCore {
    /**
     * Volatile so a core built on one thread is seen by isInitialized and singleton on others.
     */
    private static volatile OrionBaseCore sInstance;
    private final List<Plugin> mPlugins;

    private OrionBaseCore(List<Plugin> plugins) {
        // The builder's own list is kept, not copied, so a plugin added to the builder after build
        // also joins this core.
        mPlugins = plugins;
    }

    public static boolean isInitialized() {
        return sInstance != null;
    }

    public static OrionBaseCore singleton() {
        if (sInstance == null) {
            throw new IllegalStateException("OrionBase is not started");
        }
        return sInstance;
    }

    public void startAllPlugins() {
        // Plugins start in the order they were added to the builder.
        for (Plugin plugin : mPlugins) {
            plugin.start();
        }
    }

    /** The plugin of that class, or null if there is none. */
    public <T extends Plugin> T getPluginByClass(Class<T> pluginClass) {
        for (Plugin plugin : mPlugins) {
            // The first match in adding order wins; subclasses of pluginClass match too.
            if (pluginClass.isInstance(plugin)) {
                return pluginClass.cast(plugin);
            }
        }
        return null;
    }

    public static class Builder {
        private final Context mContext;
        private final List<Plugin> mPlugins = new ArrayList<>();

        public Builder(Context context) {
            mContext = context;
        }

        public Builder plugin(Plugin plugin) {
            mPlugins.add(plugin);
            return this;
        }

        /** A null id keeps the one the SDK has. */
        public Builder clientId(String clientId) {
            if (clientId != null) {
                // Sets a shared static at once, not at build, and it applies to every builder.
                Constants.CLIENT_ID = clientId;
            }
            return this;
        }

        /**
         * Makes the core the one, inits its plugins (they start with startAllPlugins) and watches
         * the robot's platform setting.
         */
        public OrionBaseCore build() {
            // Set first, so plugins and the settings observer can already reach the context.
            ApplicationWrapper.setApplicationContext(mContext);
            // Published before the plugins' init, so their init may call singleton(); a second
            // build replaces it.
            sInstance = new OrionBaseCore(mPlugins);
            for (Plugin plugin : mPlugins) {
                plugin.init(mContext, null);
            }
            mContext.getContentResolver().registerContentObserver(
                    Settings.Global.getUriFor(OrionBaseSettingsObserver.ROBOT_SETTING_PLATFORM_NAME), false,
                    new OrionBaseSettingsObserver(new Handler(Looper.getMainLooper())));
            return sInstance;
        }
    }
}
