package com.qualefen.coreservice;

/** The speech service's check of its server: the result code and message. */
interface ISkillServerCheckListener {
    void onServerCheck(int code, String message);
}
