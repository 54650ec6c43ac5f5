/*
 * Pairs the cached records of one batch with the names of the files they came from. getDataString
 * wraps the records in the upload envelope, and the reporter deletes exactly fileNames after the
 * upload succeeds.
 */
package com.qualefen.base.analytics.model;

import com.qualefen.base.analytics.utils.PublicDataUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * 该实体类，是对file内容的封装，{@link #getDataString()}负责组装File成满足格式封包
 * </p>
 */
public class FileData {

    public List<String> fileNames;

    public List<JSONObject> fileJSON;

    public String getDataString() {

        // Null here makes doReport count the batch as sent without a request.
        if (fileJSON == null || fileJSON.isEmpty()) {
            return null;
        }

        JSONObject allFieldData = null;
        JSONArray array = new JSONArray();
        for (JSONObject json : fileJSON) {
            array.put(json);
        }

        try {
            allFieldData = PublicDataUtils.getPublicDataJson();
            allFieldData.put("business_field", array);
        } catch (Exception e) {
            return null;
        }

        array = new JSONArray();
        array.put(allFieldData);

        return array.toString();
    }
}
