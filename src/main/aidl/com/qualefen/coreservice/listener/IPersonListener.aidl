package com.qualefen.coreservice.listener;

/** The people the robot sees changed. */
oneway interface IPersonListener {
    void personChanged();
}
