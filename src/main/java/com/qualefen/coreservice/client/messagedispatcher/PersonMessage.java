package com.qualefen.coreservice.client.messagedispatcher;

import com.qualefen.coreservice.client.person.PersonListener;

/**
 * Tells a listener, on the dispatcher's looper, that the people the robot sees changed.
 */
class PersonMessage implements IMsgHandle {
    /**
     * Kept until the message is handled; nothing checks it for null before then.
     */
    private final PersonListener listener;

    PersonMessage(PersonListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage() {
        // Runs on the dispatcher's looper, not on the thread that queued the message.
        listener.personChanged();
    }
}
