package com.qualefen.coreservice.client.listener;

/**
 * Told once RobotCore has its first connection after init, with the sub-APIs connected.
 */
public interface InitListener {
    /**
     * Only the first connection after init calls this.
     */
    void onFinish();
}
