/*
 * Holds the basic settings of one navigation request, including destination, speeds, tolerances,
 * wait time, priority, motor modes and retry count, behind plain getters and setters. The setters
 * store values without range checks, while NavigationAdvancedBean adds clamping and JSON loading.
 * Two accessor pairs, ismNeedRotate/setmNeedRotate and isNeedRotate/setNeedRotate, read and write
 * the same mNeedRotate field.
 */
package com.qualefen.coreservice.client.actionbean;

public class NavigationBean extends BaseBean {
    private boolean mNeedRotate;
    private boolean adjustAngle;                                //是否调整角度
    private int brakeModeLevel;                             //电机刹车模式
    private int startModeLevel;                             //电机启动模式
    private int priority;                                   //任务优先级
    private int wheelOverCurrentRetryCount;                 //轮子堵转后重试次数
    private String destination;                             //导航目的地
    /**
     * Stays 0 until setTime is called; NavigationAdvancedBean does not set it.
     */
    private long time;                                      //导航时间
    /**
     * Starts at 0 here; the NavigationAdvancedBean constructor sets it to 300000 ms.
     */
    private long mMultipleWaitTime;                         //等待避让时间
    private double coordinateDeviation;                     //坐标偏差
    /**
     * The float literals are widened to double, so the stored value is the float nearest 0.7
     * (about 0.69999999), not the double 0.7; the same holds for 1.2f.
     */
    private double mLinearSpeed = 0.7f;                     //线速度
    private double mAngularSpeed = 1.2f;                    //角速度
    /**
     * Starts at 0 here, separate from coordinateDeviation; the NavigationAdvancedBean JSON load
     * sets it from param_destination_range with fallback 0.5.
     */
    private double mDestinationRange = 0;                   //停止范围
    private double mObsDistance = 0;
    private double linearAcceleration;                      //线加速度
    private double angularAcceleration;                     //角加速度
    private int mRunStopCmdParam = 0;                       //使用RUN_STOP_CMD需下发的数据值

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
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

    /**
     * No range check; zero or negative values are stored unchanged.
     */
    public void setCoordinateDeviation(double coordinateDeviation) {
        this.coordinateDeviation = coordinateDeviation;
    }

    public double getLinearSpeed() {
        return mLinearSpeed;
    }

    /**
     * Unlike the JSON path in NavigationAdvancedBean, this setter does not clamp, so a value
     * outside 0.1 to 1.2 is stored as given.
     */
    public void setLinearSpeed(double linearSpeed) {
        this.mLinearSpeed = linearSpeed;
    }

    public double getAngularSpeed() {
        return mAngularSpeed;
    }

    public void setAngularSpeed(double angularSpeed) {
        this.mAngularSpeed = angularSpeed;
    }

    public boolean ismNeedRotate() {
        return mNeedRotate;
    }

    /**
     * Same field as setNeedRotate; whichever setter runs last decides the value.
     */
    public void setmNeedRotate(boolean needRotate) {
        this.mNeedRotate = needRotate;
    }

    public boolean isAdjustAngle() {
        return adjustAngle;
    }

    public void setAdjustAngle(boolean adjustAngle) {
        this.adjustAngle = adjustAngle;
    }

    public boolean isNeedRotate() {
        return mNeedRotate;
    }

    public void setNeedRotate(boolean needRotate) {
        this.mNeedRotate = needRotate;
    }

    public double getDestinationRange() {
        return mDestinationRange;
    }

    public void setDestinationRange(double destinationRange) {
        this.mDestinationRange = destinationRange;
    }

    public double getObsDistance() {
        return mObsDistance;
    }

    public void setObsDistance(double obsDistance) {
        this.mObsDistance = obsDistance;
    }

    public int getWheelOverCurrentRetryCount() {
        return wheelOverCurrentRetryCount;
    }

    /**
     * Stored as given; the JSON path replaces negatives with 0 before calling this.
     */
    public void setWheelOverCurrentRetryCount(int count) {
        wheelOverCurrentRetryCount = count;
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
