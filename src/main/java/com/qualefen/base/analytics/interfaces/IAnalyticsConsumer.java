package com.qualefen.base.analytics.interfaces;

import com.qualefen.base.analytics.model.Event;

/**
 * Takes the analytics events to report or cache.
 */
public interface IAnalyticsConsumer {
    /**
     * Called once for each event; sending or caching is the implementation's choice.
     */
    void consumeEvent(Event event);
}
