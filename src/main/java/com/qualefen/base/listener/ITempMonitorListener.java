package com.qualefen.base.listener;

/**
 * Gets the temperature JSON of each sample; does nothing unless overridden.
 */
public class ITempMonitorListener {

    /**
     * Gets the sample as a JSON string; subclasses override what they need.
     */
    public void tempMonitor(String temp) {
    }
}
