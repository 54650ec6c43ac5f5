/*
 * Describes a head turn as a mode, an angle and a maximum speed for each of the horizontal and
 * vertical axes, and reports per axis whether the request asks for any movement. Unlike the other
 * beans here it does not extend BaseBean. Both axes start as a relative turn of 0 at speed 30,
 * which isHorizontalMove and isVerticalMove report as no movement.
 */
package com.qualefen.coreservice.client.actionbean;

public class HeadTurnBean {

    private HeadTurnMode horizontalMode = HeadTurnMode.relative;
    private HeadTurnMode verticalMode = HeadTurnMode.relative;
    private int horizontalAngle = 0;
    private int verticalAngle = 0;
    private int horizontalMaxSpeed = 30;
    private int verticalMaxSpeed = 30;

    public HeadTurnMode getHorizontalMode() {
        return horizontalMode;
    }

    public void setHorizontalMode(HeadTurnMode horizontalMode) {
        this.horizontalMode = horizontalMode;
    }

    public HeadTurnMode getVerticalMode() {
        return verticalMode;
    }

    public void setVerticalMode(HeadTurnMode verticalMode) {
        this.verticalMode = verticalMode;
    }

    public int getHorizontalAngle() {
        return horizontalAngle;
    }

    public void setHorizontalAngle(int horizontalAngle) {
        this.horizontalAngle = horizontalAngle;
    }

    public int getVerticalAngle() {
        return verticalAngle;
    }

    public void setVerticalAngle(int verticalAngle) {
        this.verticalAngle = verticalAngle;
    }

    public int getHorizontalMaxSpeed() {
        return horizontalMaxSpeed;
    }

    public void setHorizontalMaxSpeed(int horizontalMaxSpeed) {
        this.horizontalMaxSpeed = horizontalMaxSpeed;
    }

    public int getVerticalMaxSpeed() {
        return verticalMaxSpeed;
    }

    public void setVerticalMaxSpeed(int verticalMaxSpeed) {
        this.verticalMaxSpeed = verticalMaxSpeed;
    }

    /**
     * True unless the axis is relative with angle 0: relative 0 means stay put and gives false,
     * absolute 0 is a target position and gives true, relative 15 gives true. A null mode also
     * counts as movement, since null differs from relative.
     */
    public boolean isHorizontalMove() {
        if (horizontalMode != HeadTurnMode.relative || horizontalAngle != 0) {
            return true;
        }
        return false;
    }

    /**
     * Same rule for the vertical axis.
     */
    public boolean isVerticalMove() {
        if (verticalMode != HeadTurnMode.relative || verticalAngle != 0) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "HeadTurnBean horizontalMode: " + horizontalMode 
            + ", verticalMode: " + verticalMode + ", horizontalAngle: " + horizontalAngle
            + ", verticalAngle: " + verticalAngle + ", horizontalSpeed: " + horizontalMaxSpeed
            + ", verticalSpeed: " + verticalMaxSpeed;
    }

    public enum HeadTurnMode {
        absolute, relative
    }
}
