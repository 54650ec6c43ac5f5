/*
 * Static entry point that forwards each report call to a single shared socket client.
 */
package com.qualefen.coreservice.client.upload.bi;

/**
 * Sends each report through one BiSocketClient, created when first used.
 */
public class BiReport {

    private static BiSocketClient sClient;

    /**
     * Synchronized so two threads reporting first at once cannot both create a client; every later
     * call gets the same instance.
     */
    private static synchronized BiSocketClient client() {
        if (sClient == null) {
            sClient = new BiSocketClient();
        }
        return sClient;
    }

    public static void report(String type, int level, String tableName, String data) {
        client().biReport(type, level, tableName, data);
    }

    public static void report(String type, int level, String tableName, String data, boolean notForce) {
        client().biReport(type, level, tableName, data, notForce);
    }
}
