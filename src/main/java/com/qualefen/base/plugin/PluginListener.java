package com.qualefen.base.plugin;

/**
 * Handed to a plugin's init by its host.
 */
public interface PluginListener {
}
