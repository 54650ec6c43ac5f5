/*
 * Collects the parameters for moving to a target pose: the pose and a time, a coordinate
 * deviation, whether to adjust the final angle, linear and angular speeds and accelerations, start
 * and brake mode levels, a wait time, a fine-tune distance, a retry count, a priority and a
 * run-stop parameter. Several fields have two accessor pairs that read and write the same storage,
 * so a value set through one name is returned by the other.
 */
package com.qualefen.coreservice.client.actionbean;

public class GoPositionBean extends BaseBean {

    private Pose pose;
    private long time;
    private double coordinateDeviation;
    private boolean isAdjustAngle;
    /**
     * The float literals are widened to double, so the stored defaults are 0.699999988079071 and
     * 1.2000000476837158 rather than exactly 0.7 and 1.2; the acceleration, level, count and
     * priority fields start at 0.
     */
    private double linear_speed = 0.7f;
    private double angular_speed = 1.2f;
    private double linearAcceleration;
    private double angularAcceleration;
    /**
     * No setter in this class checks its input, so negative speeds, counts or levels are stored
     * exactly as given.
     */
    private int startModeLevel;
    private int brakeModeLevel;


    private long mMultipleWaitTime;
    /**
     * 精调距离
     */
    private double mObsDistance = 0;

    /**
     * 重试次数
     */
    private int wheelOverCurrentRetryCount;
    private int priority;
    //特殊容错场景定制字段
    private int mRunStopCmdParam = 0;

    public Pose getPose() {
        return pose;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public double getCoordinateDeviation() {
        return coordinateDeviation;
    }

    public void setCoordinateDeviation(double coordinateDeviation) {
        this.coordinateDeviation = coordinateDeviation;
    }

    /**
     * Same field as isAdjustAngle and setAdjustAngle further down; either pair may be used.
     */
    public boolean getIsAdjustAngle() {
        return isAdjustAngle;
    }

    public void setIsAdjustAngle(boolean isAdjustAngle) {
        this.isAdjustAngle = isAdjustAngle;
    }

    /**
     * Reads linear_speed, which getLinear_speed also returns; setLinearSpeed and setLinear_speed
     * are interchangeable, as are the two angular pairs.
     */
    public double getLinearSpeed() {
        return linear_speed;
    }

    public void setLinearSpeed(double linearSpeed) {
        this.linear_speed = linearSpeed;
    }

    public double getAngularSpeed() {
        return angular_speed;
    }

    public void setAngularSpeed(double angularSpeed) {
        this.angular_speed = angularSpeed;
    }


    public double getObsDistance() {
        return mObsDistance;
    }

    public void setObsDistance(double obsDistance) {
        this.mObsDistance = obsDistance;
    }

    /**
     * 轮子堵转的重试次数
     */
    public int getWheelOverCurrentRetryCount() {
        return wheelOverCurrentRetryCount;
    }

    public void setWheelOverCurrentRetryCount(int wheelOverCurrentRetryCount) {
        this.wheelOverCurrentRetryCount = wheelOverCurrentRetryCount;
    }


    public long getMultipleWaitTime() {
        return mMultipleWaitTime;
    }

    public void setMultipleWaitTime(long multipleWaitTime) {
        this.mMultipleWaitTime = multipleWaitTime;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isAdjustAngle() {
        return isAdjustAngle;
    }

    public void setAdjustAngle(boolean adjustAngle) {
        isAdjustAngle = adjustAngle;
    }

    /**
     * Underscore-named accessors for the same fields as getLinearSpeed and getAngularSpeed above.
     */
    public double getLinear_speed() {
        return linear_speed;
    }

    public void setLinear_speed(double linear_speed) {
        this.linear_speed = linear_speed;
    }

    public double getAngular_speed() {
        return angular_speed;
    }

    public void setAngular_speed(double angular_speed) {
        this.angular_speed = angular_speed;
    }

    public double getLinearAcceleration() {
        return linearAcceleration;
    }

    public void setLinearAcceleration(double linearAcceleration) {
        this.linearAcceleration = linearAcceleration;
    }

    public double getAngularAcceleration() {
        return angularAcceleration;
    }

    public void setAngularAcceleration(double angularAcceleration) {
        this.angularAcceleration = angularAcceleration;
    }

    public int getStartModeLevel() {
        return startModeLevel;
    }

    public void setStartModeLevel(int startModeLevel) {
        this.startModeLevel = startModeLevel;
    }

    public int getBrakeModeLevel() {
        return brakeModeLevel;
    }

    public void setBrakeModeLevel(int brakeModeLevel) {
        this.brakeModeLevel = brakeModeLevel;
    }

    public int getRunStopCmdParam() {
        return mRunStopCmdParam;
    }

    public void setRunStopCmdParam(int runStopCmdParam) {
        mRunStopCmdParam = runStopCmdParam;
    }

}
