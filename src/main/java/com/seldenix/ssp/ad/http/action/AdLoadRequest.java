/*
 * Each call to load or execute starts a new thread that opens one connection, writes the body,
 * reads the status and, on 200, parses the whole answer. The result is then posted back through
 * deliver. Fields are fixed at construction, so the same instance can be run again for a fresh
 * request with identical inputs.
 */
package com.seldenix.ssp.ad.http.action;

import com.seldenix.ssp.ad.api.SAAllianceAdParams;
import com.seldenix.ssp.ad.bean.SAAllianceEngineData;
import com.seldenix.ssp.ad.http.AdLoadCallback;
import com.seldenix.ssp.ad.http.HttpsTrustHelper;
import com.seldenix.ssp.ad.utils.HandlerUtil;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Asks the ad server for ads: POSTs the params as JSON ({@code posId}, {@code mute},
 * {@code adType}, {@code requestIndex}) off the main thread and hands the JSON answer to the
 * callback as an SAAllianceEngineData, on the main thread.
 */
public class AdLoadRequest {
    /**
     * The ad server's address. The server is not part of this SDK: set it before loading.
     */
    public static String serverUrl = "https://ssp.example.com/ad/load";

    private final SAAllianceAdParams params;
    private final int adType;
    private final int requestIndex;
    private final AdLoadCallback callback;

    public AdLoadRequest(SAAllianceAdParams params, int adType, int requestIndex, AdLoadCallback callback) {
        this.params = params;
        this.adType = adType;
        this.requestIndex = requestIndex;
        this.callback = callback;
    }

    public void load() {
        execute();
    }

    public void execute() {
        // A fresh thread per call: concurrent loads run in parallel, and nothing here cancels one.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays -1 unless a status is read; AdLoadCallback documents -1 as no answer.
                int code = -1;
                String error = null;
                SAAllianceEngineData data = null;
                try {
                    // Applied only for https addresses; HttpsTrustHelper sets it up once per
                    // process.
                    if (serverUrl.startsWith("https")) {
                        HttpsTrustHelper.applySslTrust();
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl).openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json");
                    // For posId "p1", mute false, adType 2 and requestIndex 0 the body is
                    // {"posId":"p1","mute":false,"adType":2,"requestIndex":0}.
                    JSONObject body = new JSONObject().put("posId", params.getPosId()).put("mute", params.getMute())
                            .put("adType", adType).put("requestIndex", requestIndex);
                    OutputStream out = conn.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    // Reading the status completes the POST; any status other than 200 becomes the
                    // error "HTTP <code>" with data left null.
                    code = conn.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        // The \A delimiter makes Scanner return the whole body as one token. An
                        // empty body throws NoSuchElementException, and invalid JSON throws
                        // JSONException. Both land in the catch below.
                        data = new SAAllianceEngineData(new JSONObject(new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next()));
                    } else {
                        error = "HTTP " + code;
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    // Reset even after a status was read, so a 200 whose body fails to parse
                    // reports -1 instead of 200.
                    code = -1;
                    error = String.valueOf(e);
                }
                // Called on every path out of the try, so each run gives one callback.
                deliver(data, code, error);
            }
        }).start();
    }

    @SuppressWarnings("unchecked")
    private void deliver(final SAAllianceEngineData data, final int code, final String error) {
        // Posting through the handler moves the callback off the worker thread.
        HandlerUtil.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // data is non-null only for a 200 answer that parsed, so success and failure never
                // both fire.
                if (data != null) {
                    callback.onSuccess(data);
                } else {
                    callback.onFailed(code, error);
                }
            }
        });
    }
}
