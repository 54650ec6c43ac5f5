package com.qualefen.base.report;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * One performance sample of a plugin: its type and data.
 */
public class ReportData {
    /**
     * The kind of sample; TracePlugin reports its blocks as type 5.
     */
    public int type;
    public JSONObject data;
    public Bundle extras;
}
