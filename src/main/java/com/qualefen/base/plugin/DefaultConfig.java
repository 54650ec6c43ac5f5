/*
 * IDynamicConfig with no backing values: each get overload ignores its label and returns the
 * caller's default. Callers therefore always fall back to their own defaults, and a null default
 * comes back as null.
 */
package com.qualefen.base.plugin;

import java.util.List;

public class DefaultConfig implements IDynamicConfig {

    @Override
    public float get(String label, float defaultValue) {
        return defaultValue;
    }

    @Override
    public int get(String label, int defaultValue) {
        return defaultValue;
    }

    @Override
    public long get(String label, long defaultValue) {
        return defaultValue;
    }

    @Override
    public String get(String label, String defaultValue) {
        return defaultValue;
    }

    @Override
    public List get(String label, List defaultValue) {
        // The same List reference the caller passed is returned, not a copy.
        return defaultValue;
    }

    @Override
    public boolean get(String label, boolean defaultValue) {
        return defaultValue;
    }

    @Override
    public int[] get(String label, int[] defaultValue) {
        return defaultValue;
    }
}
