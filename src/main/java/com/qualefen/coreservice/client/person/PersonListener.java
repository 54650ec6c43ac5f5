package com.qualefen.coreservice.client.person;

/**
 * Hears that the people the robot sees changed; override what is needed.
 */
public class PersonListener {

    /**
     * Does nothing by default; the event carries no detail of what changed.
     */
    public void personChanged() {
    }
}
