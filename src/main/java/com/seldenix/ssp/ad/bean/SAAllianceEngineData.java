package com.seldenix.ssp.ad.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad server's answer: the ad records and the server's message.
 */
public class SAAllianceEngineData {
    private List<SAAllianceAdData> data;
    private final String message;

    /**
     * json must not be null. A missing "message" leaves the message null.
     */
    public SAAllianceEngineData(JSONObject json) {
        JSONArray array = json.optJSONArray("data");
        if (array != null) {
            data = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // An element that is not an object becomes an empty record, because the record's
                // constructor takes null.
                data.add(new SAAllianceAdData(array.optJSONObject(i)));
            }
        }
        message = json.optString("message", null);
    }

    /**
     * Null when the answer has no "data" array.
     */
    public List<SAAllianceAdData> getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
