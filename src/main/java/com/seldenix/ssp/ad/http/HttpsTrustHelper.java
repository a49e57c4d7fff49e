package com.seldenix.ssp.ad.http;

import com.seldenix.ssp.ad.utils.LogX;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Prepares HTTPS before a connection opens: the default socket factory comes from a TLS context
 * on the platform's own trust store, so certificates and host names are still checked.
 */
public class HttpsTrustHelper {
    /**
     * Guarded by the class lock. It is set only after the factory is installed, so a failed setup
     * is tried again on the next call.
     */
    private static boolean applied;

    public static synchronized void applySslTrust() {
        if (applied) {
            return;
        }
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Null arguments select the platform's default key managers, trust managers and random
            // source.
            context.init(null, null, null);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
            applied = true;
        } catch (Exception e) {
            LogX.e("HttpsTrustHelper", "TLS setup failed: " + e);
        }
    }

    public static void prepareHttps() {
        applySslTrust();
    }
}
