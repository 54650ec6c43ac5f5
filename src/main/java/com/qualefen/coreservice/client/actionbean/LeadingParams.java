/*
 * Mutable parameter set whose setters return this, so calls can be chained, for example new
 * LeadingParams().setPersonId(5).setCustomerName(name). Getters return the field defaults until
 * overwritten: avoidTimeout 20000, waitTimeout 2 * 60 * 1000 = 120000, multipleWaitTime 5 * 60 *
 * 1000 = 300000, avoidDistance 0.1. detectDelay, maxDistance and personId start at 0.
 */
package com.qualefen.coreservice.client.actionbean;

public class LeadingParams extends BaseBean {
    private int mPersonId;
    private String mCustomerName;
    private String mDestinationName;
    /**
     * Boxed with no default. getLostTimer gives 0 until setLostTimer is called.
     */
    private Long lostTimer;
    /**
     * No initializer, so detectDelay defaults to 0.
     */
    private long detectDelay;
    private long avoidTimeout = 20000;
    private double avoidDistance = 0.1;
    private double maxDistance;
    private long waitTimeout = 2 * 60 * 1000;
    /**
     * 0.7f is a float literal widened to double, so the stored default is 0.699999988079071, not
     * exactly 0.7. Likewise 1.2f becomes 1.2000000476837158.
     */
    private double mLinearSpeed = 0.7f;
    private double mAngularSpeed = 1.2f;
    private long mMultipleWaitTime = 5 * 60 * 1000;

    public LeadingParams setPersonId(int personId) {
        mPersonId = personId;
        return this;
    }

    public int getPersonId() {
        return mPersonId;
    }

    public LeadingParams setCustomerName(String name) {
        mCustomerName = name;
        return this;
    }

    public String getCustomerName() {
        return mCustomerName;
    }

    public LeadingParams setDestinationName(String name) {
        mDestinationName = name;
        return this;
    }

    public String getDestinationName() {
        return mDestinationName;
    }

    public long getLostTimer() {
        // The null check avoids the NullPointerException that auto-unboxing an unset Long would
        // throw.
        return lostTimer == null ? 0 : lostTimer;
    }

    public LeadingParams setLostTimer(long lostTimer) {
        // Autoboxed into the Long, after which the getter returns the stored value, including an
        // explicit 0.
        this.lostTimer = lostTimer;
        return this;
    }

    public long getDetectDelay() {
        return detectDelay;
    }

    public LeadingParams setDetectDelay(long detectDelay) {
        this.detectDelay = detectDelay;
        return this;
    }

    public long getAvoidTimeout() {
        return avoidTimeout;
    }

    public LeadingParams setAvoidTimeout(long avoidTimeout) {
        this.avoidTimeout = avoidTimeout;
        return this;
    }

    public double getAvoidDistance() {
        return avoidDistance;
    }

    public LeadingParams setAvoidDistance(double avoidDistance) {
        this.avoidDistance = avoidDistance;
        return this;
    }

    public double getMaxDistance() {
        return maxDistance;
    }

    public LeadingParams setMaxDistance(double maxDistance) {
        this.maxDistance = maxDistance;
        return this;
    }

    public long getWaitTimeout() {
        return waitTimeout;
    }

    public LeadingParams setWaitTimeout(long waitTimeout) {
        this.waitTimeout = waitTimeout;
        return this;
    }

    public double getLinearSpeed() {
        return mLinearSpeed;
    }

    public LeadingParams setLinearSpeed(double speed) {
        mLinearSpeed = speed;
        return this;
    }

    public double getAngularSpeed() {
        return mAngularSpeed;
    }

    public LeadingParams setAngularSpeed(double speed) {
        mAngularSpeed = speed;
        return this;
    }

    public long getMultipleWaitTime() {
        return mMultipleWaitTime;
    }

    public LeadingParams setMultipleWaitTime(long multipleWaitTime) {
        mMultipleWaitTime = multipleWaitTime;
        return this;
    }
}
