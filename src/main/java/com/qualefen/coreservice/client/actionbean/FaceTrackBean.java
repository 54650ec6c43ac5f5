/*
 * Holds face-tracking settings: a maximum distance, a lost timer, the person id to track and
 * whether the body may move, each with a plain getter and setter.
 */
package com.qualefen.coreservice.client.actionbean;

public class FaceTrackBean extends BaseBean {

    private float maxDistance;
    private long lostTimer;
    private int personId;
    /**
     * Starts true, so body movement is allowed unless setAllowMoveBody(false) is called; the other
     * three fields start at 0.
     */
    private boolean isAllowMoveBody = true;

    public long getLostTimer() {
        return lostTimer;
    }

    public float getMaxDistance() {
        return maxDistance;
    }

    public void setLostTimer(long lostTimer) {
        this.lostTimer = lostTimer;
    }

    public void setMaxDistance(float maxDistance) {
        this.maxDistance = maxDistance;
    }

    public int getPersonId() {
        return personId;
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    public boolean isAllowMoveBody() {
        return isAllowMoveBody;
    }

    public void setAllowMoveBody(boolean isAllow) {
        isAllowMoveBody = isAllow;
    }

}
