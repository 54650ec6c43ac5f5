package com.qualefen.coreservice.client.ashmem;

/**
 * A frame shared through shared memory; type is its ShareDataType's number.
 */
public abstract class BaseShareMemBean {
    /**
     * Protected so that subclasses set it. A TOPIR_IMG frame uses 1.
     */
    protected int type;
}
