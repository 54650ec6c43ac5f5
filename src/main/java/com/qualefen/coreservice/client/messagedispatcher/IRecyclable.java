package com.qualefen.coreservice.client.messagedispatcher;

/**
 * A pooled object: recycle clears it before it goes back to its pool.
 */
interface IRecyclable {
    /**
     * Must drop references, so that a pooled object keeps no listener alive.
     */
    void recycle();
}
