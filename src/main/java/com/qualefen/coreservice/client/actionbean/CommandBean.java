package com.qualefen.coreservice.client.actionbean;

/**
 * A command sent through startAction as JSON: its type, its parameters and whether it goes on.
 */
public class CommandBean {
    private String cmdType;
    private String params;
    /**
     * Gson writes this under its field name, isContinue.
     */
    private boolean isContinue;

    /**
     * Leaves every field unset, for building with the setters.
     */
    public CommandBean() {
    }

    public CommandBean(String cmdType, String params, boolean isContinue) {
        this.cmdType = cmdType;
        this.params = params;
        this.isContinue = isContinue;
    }

    public void setCmdType(String cmdType) {
        this.cmdType = cmdType;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setContinue(boolean isContinue) {
        this.isContinue = isContinue;
    }
}
