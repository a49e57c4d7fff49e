/*
 * Builds the material of one ad record from JSON and keeps it read-only, except ldp. Each string
 * field uses optString with a null fallback, so an absent key leaves the field null rather than an
 * empty string. The object is Serializable so that it can travel inside SAAllianceAdData in Intent
 * extras.
 */
package com.seldenix.ssp.ad.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An ad's material, read from the "material" object of an ad record; fields missing in it stay
 * null (ldptype 0).
 */
public class Material implements Serializable {
    private String ldp;
    private String tempid;
    private List<String> imgurl;
    private String videourl;
    private String desc;
    private String apkname;
    /**
     * 0 opens the deeplink or the landing page ldp, 1 downloads the APK.
     */
    private int ldptype;
    private String deeplink;
    private String appPublisher;
    private String versionName;
    private String appIntro;
    private String permissionUrl;
    private String privacyUrl;
    private String adm;

    /**
     * Takes null for an empty material.
     */
    public Material(JSONObject json) {
        // A null object leaves every field at its default: null strings, null imgurl and ldptype
        // 0.
        if (json == null) {
            return;
        }
        ldp = json.optString("ldp", null);
        tempid = json.optString("tempid", null);
        imgurl = strings(json.optJSONArray("imgurl"));
        videourl = json.optString("videourl", null);
        desc = json.optString("desc", null);
        apkname = json.optString("apkname", null);
        // optInt yields 0 when the key is absent or not a number, so such an ad takes the deeplink
        // or landing page path in dealAdClick.
        ldptype = json.optInt("ldptype");
        deeplink = json.optString("deeplink", null);
        appPublisher = json.optString("appPublisher", null);
        versionName = json.optString("versionName", null);
        appIntro = json.optString("appIntro", null);
        permissionUrl = json.optString("permissionUrl", null);
        privacyUrl = json.optString("privacyUrl", null);
        adm = json.optString("adm", null);
    }

    /**
     * Shared with SAAllianceAdData for the monitor lists. An absent array gives null, not an empty
     * list, so callers must check. Otherwise the list keeps the array's order and length:
     * ["a","b"] gives [a, b].
     */
    static List<String> strings(JSONArray array) {
        if (array == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    public String getLdp() {
        return ldp;
    }

    /**
     * The only setter, so ldp is the one field that can change after parsing.
     */
    public void setLdp(String ldp) {
        this.ldp = ldp;
    }

    public String getTempid() {
        return tempid;
    }

    /**
     * Null when the record had no "imgurl" array; an empty array gives an empty list.
     */
    public List<String> getImgurl() {
        return imgurl;
    }

    public String getVideourl() {
        return videourl;
    }

    public String getDesc() {
        return desc;
    }

    public String getApkname() {
        return apkname;
    }

    public int getLdptype() {
        return ldptype;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public String getAppPublisher() {
        return appPublisher;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getAppIntro() {
        return appIntro;
    }

    public String getPermissionUrl() {
        return permissionUrl;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public String getAdm() {
        return adm;
    }
}
