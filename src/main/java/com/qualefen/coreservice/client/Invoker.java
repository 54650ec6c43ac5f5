package com.qualefen.coreservice.client;

/**
 * A caller that may go away: DelayTask runs a task tagged with an Invoker only while it is alive.
 */
public interface Invoker {

    /**
     * False once the caller is gone. Its tagged tasks then don't run.
     */
    boolean isAlive();
}
