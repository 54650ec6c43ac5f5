/*
 * Plain holder for LED strip effect parameters, made of int fields and two int arrays, with
 * getters and setters that do no validation or range checks. Every int defaults to 0 and both
 * arrays to null until set, so a reader cannot tell an unset field from an explicit 0. The fields
 * are protected, so subclasses and classes in the same package can reach them directly, bypassing
 * the accessors.
 */
package com.qualefen.coreservice.client.actionbean;

/**
 * @Package: com.qualefen.coreservice.client.actionbean
 * @ClassName: LedLightBean
 * @Description: 灯条
 */
public class LedLightBean {

    /**
     * No initializer; reads as 0 until setRgbMove is called.
     */
    protected int rgbMove;


    /**
     * 气泡数量
     */
    protected int rgbNum;

    /**
     * 气泡效果
     */
    protected int rgbValue;

    /**
     * 持续时间
     */
    protected int endTime;

    /**
     * 延时启动
     */
    protected int onTime;


    /**
     * 主要用于基于时间的灯效
     */
    protected int[] rgbValueArray;

    protected int repeat;

    protected int rgbBase;

    protected int target;

    protected int singleNum;

    protected int singleTime;

    protected int startTime;

    protected int type;

    protected int speed;

    protected int rgbFreeze;

    protected int rgbMiddle;

    protected int rgbEnd;

    protected int rgbStart;

    /**
     * Starts as null; callers must check for null before indexing it.
     */
    protected int[] rgbSet;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTarget() {
        return target;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getRgbStart() {
        return rgbStart;
    }

    public void setRgbStart(int rgbStart) {
        this.rgbStart = rgbStart;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }


    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public int getOnTime() {
        return onTime;
    }

    public void setOnTime(int onTime) {
        this.onTime = onTime;
    }


    public int getRgbBase() {
        return rgbBase;
    }

    public void setRgbBase(int rgbBase) {
        this.rgbBase = rgbBase;
    }

    public int getRgbEnd() {
        return rgbEnd;
    }

    public void setRgbEnd(int rgbEnd) {
        this.rgbEnd = rgbEnd;
    }

    public int getRgbFreeze() {
        return rgbFreeze;
    }

    public void setRgbFreeze(int rgbFreeze) {
        this.rgbFreeze = rgbFreeze;
    }

    public int getRgbMiddle() {
        return rgbMiddle;
    }

    public void setRgbMiddle(int rgbMiddle) {
        this.rgbMiddle = rgbMiddle;
    }


    public int getRgbMove() {
        return rgbMove;
    }

    public void setRgbMove(int rgbMove) {
        this.rgbMove = rgbMove;
    }

    public int getRgbNum() {
        return rgbNum;
    }

    public void setRgbNum(int rgbNum) {
        this.rgbNum = rgbNum;
    }

    public int getRgbValue() {
        return rgbValue;
    }

    public void setRgbValue(int rgbValue) {
        this.rgbValue = rgbValue;
    }


    public int getSingleNum() {
        return singleNum;
    }

    public void setSingleNum(int singleNum) {
        this.singleNum = singleNum;
    }

    public void setSingleTime(int singleTime) {
        this.singleTime = singleTime;
    }

    public int getSingleTime() {
        return singleTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getStartTime() {
        return startTime;
    }

    /**
     * Stores the caller's array reference, so later changes to that array show through
     * getRgbValueArray.
     */
    public void setRgbValueArray(int[] rgbValueArray) {
        this.rgbValueArray = rgbValueArray;
    }

    /**
     * Returns the stored reference itself, so writes into the result change this bean's data.
     */
    public int[] getRgbValueArray() {
        return rgbValueArray;
    }

    /**
     * Stores the reference as given, just like setRgbValueArray, so the caller and the bean share
     * one array.
     */
    public void setRgbSet(int[] rgbSet) {
        this.rgbSet = rgbSet;
    }

    public int[] getRgbSet() {
        return rgbSet;
    }
}
