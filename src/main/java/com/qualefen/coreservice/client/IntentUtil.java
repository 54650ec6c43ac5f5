/*
 * Builds explicit Intents, setting both an action and a target component from a package and class
 * name, so the Intent addresses exactly that component.
 */
package com.qualefen.coreservice.client;

import android.content.ComponentName;
import android.content.Intent;

public class IntentUtil {

    public static Intent createExplicitIntent(String packageName, String className,
                                              String action) {
        // ComponentName throws NullPointerException when the package or the class name is null.
        ComponentName component = new ComponentName(packageName, className);
        Intent intent = new Intent(action);
        intent.setComponent(component);
        return intent;
    }

    /**
     * Same as above, with the package fixed to com.qualefen.coreservice.
     */
    public static Intent createExplicitIntent(String className,
                                              String action) {
        ComponentName component = new ComponentName("com.qualefen.coreservice", className);
        Intent intent = new Intent(action);
        intent.setComponent(component);
        return intent;
    }
}
