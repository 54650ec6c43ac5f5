/*
 * Holds one multi-robot numbering configuration: an enable flag, an ID, the device count, a report
 * interval, the channel, the power, an error code and a type. equalsPartialConfig compares only
 * the six settings that exclude enable and errorStatus. equals is not overridden, so plain equals
 * still compares identity.
 */
package com.qualefen.coreservice.client.actionbean;

public class MultiRobotConfigBean {

    /**
     * 是否启用多机编号功能
     */
    private boolean enable;


    /**
     * ID号码
     */
    private int loraId;
    /**
     * 机器总数量
     */
    private int totalDeviceCnt;
    /**
     * 位置信息上报时间间隔
     */
    private int msgInterval;

    /**
     * 信道
     */
    private int channel;

    /**
     * 射频功率
     */
    private int rfPower;

    /**
     * 错误状态码
     */
    private int errorStatus = 0;

    /**
     * 射频信号类型
     */
    private int rf_type;

    /**
     * Leaves every int at 0 and enable false.
     */
    public MultiRobotConfigBean() {
    }

    /**
     * Seven int parameters are positional, so swapping two of them, such as channel and rfPower,
     * still compiles and silently stores the wrong values.
     */
    public MultiRobotConfigBean(boolean enable, int loraId, int totalDeviceCnt, int msgInterval, int channel, int rfPower, int errorStatus, int rf_type) {
        this.enable = enable;
        this.loraId = loraId;
        this.totalDeviceCnt = totalDeviceCnt;
        this.msgInterval = msgInterval;
        this.channel = channel;
        this.rfPower = rfPower;
        this.errorStatus = errorStatus;
        this.rf_type = rf_type;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }


    public int getLoraId() {
        return loraId;
    }

    public void setLoraId(int loraId) {
        this.loraId = loraId;
    }


    public int getTotalDeviceCnt() {
        return totalDeviceCnt;
    }

    public void setTotalDeviceCnt(int totalDeviceCnt) {
        this.totalDeviceCnt = totalDeviceCnt;
    }

    public int getMsgInterval() {
        return msgInterval;
    }

    public void setMsgInterval(int msgInterval) {
        this.msgInterval = msgInterval;
    }
    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getErrorStatus() {
        return errorStatus;
    }

    public void setErrorStatus(int errorStatus) {
        this.errorStatus = errorStatus;
    }

    public int getRfPower() {
        return rfPower;
    }

    public void setRfPower(int rfPower) {
        this.rfPower = rfPower;
    }

    public int getRf_type() {
        return rf_type;
    }

    public void setRf_type(int rf_type) {
        this.rf_type = rf_type;
    }

    @Override
    public String toString() {
        return "LoraConfigBean{" +
                "enable=" + enable +
                ", loraId=" + loraId +
                ", totalDeviceCnt=" + totalDeviceCnt +
                ", msgInterval=" + msgInterval +
                ", channel=" + channel +
                ", rfPower=" + rfPower +
                ", errorStatus=" + errorStatus +
                ", rf_type=" + rf_type +
                '}';
    }

    /**
     * 除去 enable 和 errorStatus 参数，比较另外 6 个参数是否相同
     */
    public boolean equalsPartialConfig(Object o) {
        // Returns false for null and for non-MultiRobotConfigBean objects; a subclass instance
        // passes the instanceof test.
        if (null == o || !(o instanceof MultiRobotConfigBean)) {
            return false;
        }
        MultiRobotConfigBean bean = (MultiRobotConfigBean) o;
        // Example: two beans that differ only in errorStatus, 0 versus 5, or in enable, compare
        // true, while beans that differ in channel alone compare false.
        if (this.loraId != bean.loraId
                || this.totalDeviceCnt != bean.totalDeviceCnt
                || this.channel != bean.channel
                || this.msgInterval != bean.msgInterval
                || this.rfPower != bean.rfPower
                || this.rf_type != bean.rf_type) {
            return false;
        }
        return true;
    }
}
