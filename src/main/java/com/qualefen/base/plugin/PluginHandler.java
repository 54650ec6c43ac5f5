package com.qualefen.base.plugin;

/**
 * Takes the data a plugin collects.
 */
public interface PluginHandler<T> {
    /**
     * Called for each item the plugin collects.
     */
    void handleData(T data);
}
