package com.qualefen.coreservice.client;

public class Definition {

    /**
     * How an advanced navigation goes about its route.
     */
    public enum AdvNaviStrategy {
        /**
         * DEFAULT is the enum's only constant.
         */
        DEFAULT
    }
}
