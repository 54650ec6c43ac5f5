package com.qualefen.base.plugin;

import java.util.List;

/**
 * A plugin's settings by name; each lookup gives the caller's default when the name is not set.
 */
public interface IDynamicConfig {
    /**
     * The overload follows the default's type: get("x", 5) reads an int, get("x", 5L) a long.
     */
    float get(String label, float defaultValue);

    int get(String label, int defaultValue);

    long get(String label, long defaultValue);

    String get(String label, String defaultValue);

    List get(String label, List defaultValue);

    boolean get(String label, boolean defaultValue);

    int[] get(String label, int[] defaultValue);
}
