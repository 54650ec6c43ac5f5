/*
 * Describes one selectable language: its code, its name, whether it is the default, and a bitmask
 * of supported interaction modes. The query methods read the flag and the mask against the nested
 * constant classes.
 */
package com.qualefen.coreservice.client.actionbean;

/**
 * 语言信息JavaBean
 */
public class LanguageBean {
    /**
     * 语言编码
     */
    private String langCode;
    /**
     * 语言名称
     */
    private String langName;
    /**
     * 是否为默认语言
     *
     * @see UseState
     */
    private int isDefault = UseState.NOT_DEFAULT;

    /**
     * 该语言支持的交互方式
     *
     * @see SupportState
     */
    private int support = SupportState.NOT_SUPPORT;

    public String getLangCode() {
        return langCode;
    }

    public void setLangCode(String langCode) {
        this.langCode = langCode;
    }

    public String getLangName() {
        return langName;
    }

    public void setLangName(String langName) {
        this.langName = langName;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public boolean isDefaultLanguage() {
        // Only 1 counts as default; any other stored value, not just 0, reads as non-default.
        return isDefault == UseState.DEFAULT;
    }

    public int getSupport() {
        return support;
    }

    public void setSupport(int support) {
        this.support = support;
    }

    public boolean isLocalSupport() {
        // A bit test, so support=3 makes both isLocalSupport and isServerSupport true, while
        // support=1 gives only local.
        return (support & SupportState.LOCAL) != 0;
    }

    public boolean isServerSupport() {
        return (support & SupportState.SERVER) != 0;
    }

    public boolean isSupportLocalAndServer() {
        // Exact equality, so only 3 qualifies; a mask with extra bits set, such as 7, passes both
        // bit tests but fails here.
        return support == SupportState.LOCAL_AND_SERVER;
    }

    @Override
    public String toString() {
        return "LanguageBean{" +
                "langCode='" + langCode + '\'' +
                ", langName='" + langName + '\'' +
                ", isDefault=" + isDefault +
                ", support=" + support +
                '}';
    }

    /**
     * 是否为默认语言
     */
    public static class UseState {
        public static final int NOT_DEFAULT = 0;
        public static final int DEFAULT = 1;
    }

    /**
     * 该语言支持的交互方式
     */
    public static class SupportState {
        public static final int NOT_SUPPORT = 0;
        public static final int LOCAL = 1;
        public static final int SERVER = 2;
        /**
         * Equals LOCAL | SERVER (1 | 2), so the single-mode constants combine into it bitwise.
         */
        public static final int LOCAL_AND_SERVER = 3;
    }

}
