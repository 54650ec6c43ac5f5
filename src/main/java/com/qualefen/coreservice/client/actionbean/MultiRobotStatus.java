/*
 * Holds a snapshot of one robot's state: current pose, goal, id, priority, map-match flag,
 * timestamp, status code, and three extra values (current-robot flag, error status, distance) that
 * start at false, 0 and 0.0. The four constructors differ only in which fields they fill. Fields
 * they skip keep Java defaults, so pose and goal can be null. Every accessor reads or writes one
 * field with no checks, and toString prints all ten fields.
 */
package com.qualefen.coreservice.client.actionbean;

public class MultiRobotStatus {

    private BasePoseBean pose;
    private BasePoseBean goal;
    private int id;
    private int priority;
    private boolean mapMatch;
    private long time;
    private int status;
    /**
     * Only the ten-argument constructor or the setters move these three away from false, 0 and
     * 0.0.
     */
    private boolean curRobot = false;
    private int errorStatus = 0;
    private double distance = 0;

    /**
     * Leaves pose and goal null and time 0, for callers that fill the object through setters.
     */
    public MultiRobotStatus() {

    }

    /**
     * Sets the seven core fields; curRobot, errorStatus and distance keep their initial values.
     */
    public MultiRobotStatus(BasePoseBean pose, BasePoseBean goal, int id, int priority, boolean mapMatch, long time, int status) {
        this.pose = pose;
        this.goal = goal;
        this.id = id;
        this.priority = priority;
        this.mapMatch = mapMatch;
        this.time = time;
        this.status = status;
    }

    public MultiRobotStatus(BasePoseBean pose, BasePoseBean goal, int id, int priority, boolean mapMatch,
                            long time, int status, boolean curRobot, int errorStatus, double distance) {
        this.pose = pose;
        this.goal = goal;
        this.id = id;
        this.priority = priority;
        this.mapMatch = mapMatch;
        this.time = time;
        this.status = status;
        this.curRobot = curRobot;
        this.errorStatus = errorStatus;
        this.distance = distance;
    }

    /**
     * Stamps time with the current wall-clock milliseconds instead of taking it as an argument;
     * mapMatch stays false and status stays 0.
     */
    public MultiRobotStatus(BasePoseBean pose, BasePoseBean goal, int id, int priority) {
        this.pose = pose;
        this.goal = goal;
        this.id = id;
        this.priority = priority;
        time = System.currentTimeMillis();
    }

    public BasePoseBean getPose() {
        return pose;
    }

    public void setPose(BasePoseBean pose) {
        this.pose = pose;
    }

    public BasePoseBean getGoal() {
        return goal;
    }

    public void setGoal(BasePoseBean goal) {
        this.goal = goal;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isMapMatch() {
        return mapMatch;
    }

    public void setMapMatch(boolean mapMatch) {
        this.mapMatch = mapMatch;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isCurRobot() {
        return curRobot;
    }

    public void setCurRobot(boolean curRobot) {
        this.curRobot = curRobot;
    }

    public int getErrorStatus() {
        return errorStatus;
    }

    public void setErrorStatus(int errorStatus) {
        this.errorStatus = errorStatus;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    @Override
    public String toString() {
        // pose and goal are rendered through their own toString, and a null one prints as the text
        // null.
        return "MultiRobotStatus{" +
                "pose=" + pose +
                ", goal=" + goal +
                ", id=" + id +
                ", priority=" + priority +
                ", mapMatch=" + mapMatch +
                ", time=" + time +
                ", status=" + status +
                ", curRobot=" + curRobot +
                ", errorStatus=" + errorStatus +
                ", distance=" + distance +
                '}';
    }
}
