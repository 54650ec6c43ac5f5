package com.qualefen.coreservice.client.speech.entity;

/**
 * A text to speak and its session id (sid); SkillApi sends it to the speech service as JSON.
 */
public class TTSEntity {
    private String sid;
    private String text;

    public TTSEntity(String sid, String text) {
        this.sid = sid;
        this.text = text;
    }

    public String getSid() {
        return sid;
    }

    /**
     * The sid can be replaced after construction, but the text cannot, since there is no setText.
     */
    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getText() {
        return text;
    }
}
