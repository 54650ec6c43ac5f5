package com.qualefen.coreservice.client.speech.entity;

/**
 * The language speech recognition listens for (such as "zh_CN"); SkillApi.setLangRec sends it to
 * the speech service as JSON.
 */
public class LangJson {
    /**
     * Kept as given; nothing here checks the code's format or rejects null.
     */
    private String lang;

    public LangJson(String lang) {
        this.lang = lang;
    }
}
