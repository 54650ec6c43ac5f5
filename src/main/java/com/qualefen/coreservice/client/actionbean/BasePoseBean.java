/*
 * Holds x, y and theta as floats set one at a time; Pose extends it with place fields, and
 * toString prints them for logs.
 */
package com.qualefen.coreservice.client.actionbean;

/**
 * A position on the map and a heading.
 */
public class BasePoseBean {
    private float x;
    private float y;
    private float theta;

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setTheta(float theta) {
        this.theta = theta;
    }

    @Override
    public String toString() {
        return "x=" + x + ", y=" + y + ", theta=" + theta;
    }
}
