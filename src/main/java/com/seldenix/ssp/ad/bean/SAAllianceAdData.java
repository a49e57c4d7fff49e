package com.seldenix.ssp.ad.bean;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * One ad record of the server's answer. It travels in Intent extras, so it is Serializable.
 */
public class SAAllianceAdData implements Serializable {
    /**
     * Null when the record has no "material" object.
     */
    public Material material;
    private String tagCode;
    private String price;
    /**
     * Chooses the ad badge (see AdDisplayUtil). It is 0 when missing.
     */
    private int restype;
    private String renderId;
    /**
     * Tracking URLs by event name ("pa" impression, "ca" click, ...), from the "monitor" object.
     */
    private final HashMap<String, List<String>> monitor = new HashMap<>();

    /**
     * Takes null for an empty record.
     */
    public SAAllianceAdData(JSONObject json) {
        if (json == null) {
            return;
        }
        JSONObject materialJson = json.optJSONObject("material");
        material = materialJson == null ? null : new Material(materialJson);
        tagCode = json.optString("tagCode", null);
        price = json.optString("price", null);
        restype = json.optInt("restype");
        renderId = json.optString("renderId", null);
        JSONObject monitorJson = json.optJSONObject("monitor");
        if (monitorJson != null) {
            for (Iterator<String> events = monitorJson.keys(); events.hasNext(); ) {
                String event = events.next();
                monitor.put(event, Material.strings(monitorJson.optJSONArray(event)));
            }
        }
    }

    public Material getMaterial() {
        return material;
    }

    public String getTagCode() {
        return tagCode;
    }

    public String getPrice() {
        return price;
    }

    public int getRestype() {
        return restype;
    }

    public String getRenderId() {
        return renderId;
    }

    /**
     * The tracking URLs of one event, empty when the record has none.
     */
    public List<String> getMonitor(String event) {
        List<String> urls = monitor.get(event);
        // Callers must not modify the result: it is either the stored list itself or the immutable
        // empty list.
        return urls == null ? Collections.<String>emptyList() : urls;
    }
}
