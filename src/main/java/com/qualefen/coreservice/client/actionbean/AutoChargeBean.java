package com.qualefen.coreservice.client.actionbean;

/**
 * An auto-charge action and how long it may take, in milliseconds.
 */
public class AutoChargeBean extends BaseBean {
    private long timeout;

    /**
     * In milliseconds. Sent in the bean's JSON beside reqId.
     */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }
}
