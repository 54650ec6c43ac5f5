package com.qualefen.coreservice.client.actionbean;

/**
 * The request id every action bean carries in its JSON.
 */
public class BaseBean {
    private int reqId;

    /**
     * There is no getter. The value only goes out in the bean's JSON.
     */
    public void setReqId(int reqId) {
        this.reqId = reqId;
    }
}
