/*
 * Holds the settings for following a person: robot-to-person distance, person id, action type,
 * three timeouts, and linear and angular speeds. Each field has a plain getter and setter with no
 * checks, and toString prints all eight fields.
 */
package com.qualefen.coreservice.client.actionbean;

public class ObstacleFollowBean extends BaseBean {
    private double distanceR2P;                         //机器人到人的距离
    /**
     * Starts at -1, while every other field starts at 0, and stays so until setPersonID is called.
     */
    private int personID = -1;                          //人的ID
    private int type;                                   //动作类型
    /**
     * All three timeouts start at 0 and are stored unchanged, including zero or negative values.
     */
    private long lostTime;                              //确认障碍物失踪的超时时间
    private long lostNaviTime;                          //允许确认人不在预定路线上的超时时间
    private long outOfMapTime;                          //允许确认人不在地图区域的超时时间
    /**
     * No bounds here; the NavigationAdvancedBean speed clamps do not apply to this class.
     */
    private double linearSpeed;
    private double angularSpeed;

    public double getDistanceR2P() {
        return distanceR2P;
    }

    public void setDistanceR2P(double distance) {
        distanceR2P = distance;
    }

    public int getPersonID () {
        return personID;
    }

    public void setPersonID (int id) {
        personID = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getLostTime() {
        return lostTime;
    }

    public void setLostTime(long time) {
        lostTime = time;
    }

    public double getLinearSpeed() {
        return linearSpeed;
    }

    public void setLinearSpeed(double speed) {
        linearSpeed = speed;
    }

    public double getAngularSpeed() {
        return angularSpeed;
    }

    public void setAngularSpeed(double angularSpeed) {
        this.angularSpeed = angularSpeed;
    }

    public long getLostNaviTime() {
        return lostNaviTime;
    }

    public void setLostNaviTime(long time) {
        lostNaviTime = time;
    }

    public long getOutOfMapTime() {
        return outOfMapTime;
    }

    public void setOutOfMapTime(long time) {
        outOfMapTime = time;
    }

    @Override
    public String toString() {
        // distanceR2P is printed last although it is declared first.
        return "ObstacleFollowBean{" +
                "personID=" + personID +
                ", type=" + type +
                ", lostTime=" + lostTime +
                ", lostNaviTime=" + lostNaviTime +
                ", outOfMapTime=" + outOfMapTime +
                ", linearSpeed=" + linearSpeed +
                ", angularSpeed=" + angularSpeed +
                ", distanceR2P=" + distanceR2P +
                '}';
    }
}
