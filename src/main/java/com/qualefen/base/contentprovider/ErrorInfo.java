package com.qualefen.base.contentprovider;

/**
 * One row of the robot system's error list.
 */
public class ErrorInfo {
    /**
     * Each field goes to the column of the same name in ErrorInfoResolver.
     */
    public int type;
    public String fileName;
    public String shortMsg;
    public long timeStamp;
}
