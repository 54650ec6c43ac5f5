/*
 * Holds an inspection timeout and a re-inspection flag, and prints both in toString.
 */
package com.qualefen.coreservice.client.actionbean;

public class InspectActionBean extends BaseBean {

    private long timeOut;
    /**
     * Re-inspection is on by default; timeOut starts at 0 until setTimeOut is called.
     */
    private boolean isReInspection = true;

    public long getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(long timeOut) {
        this.timeOut = timeOut;
    }

    public boolean getIsReInspection() {
        return isReInspection;
    }

    public void setIsReInspection(boolean isReInspection) {
        this.isReInspection = isReInspection;
    }

    @Override
    public String toString() {
        return "InspectActionBean{" +
                "timeOut=" + timeOut +
                ", isReInspection=" + isReInspection +
                '}';
    }
}
