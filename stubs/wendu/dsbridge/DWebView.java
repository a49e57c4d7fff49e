/*
 * Stand-in for the DSBridge library's DWebView (the library is not served by a registry): a small
 * working JavaScript bridge written from this project's callers.
 */
package wendu.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A WebView whose page calls native objects: {@code _dsbridge.call("namespace.method", argStr)},
 * where argStr is {@code {"data": ..., "_dscbstub": "<callback name>"}}. A method that takes a
 * {@link CompletionHandler} answers through {@code window.<callback>({"data": ..., "complete": ...})};
 * the return value of one without a handler is returned to the page as {@code {"code":0,"data":...}}.
 */
public class DWebView extends WebView {
    private static final String TAG = "DWebView";
    private final Map<String, Object> javaScriptNamespaceInterfaces = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DWebView(Context context) {
        super(context);
        addJavascriptInterface(this, "_dsbridge");
    }

    /**
     * Exposes the object's {@link JavascriptInterface} methods to the page under the namespace.
     */
    public void addJavascriptObject(Object object, String namespace) {
        javaScriptNamespaceInterfaces.put(namespace == null ? "" : namespace, object);
    }

    /**
     * The page's entry: finds the method and calls it with the parsed "data" (a JSONObject, a
     * JSONArray, a plain value, or null).
     */
    @JavascriptInterface
    public String call(String methodName, String argStr) {
        int dot = methodName.lastIndexOf('.');
        Object target = javaScriptNamespaceInterfaces.get(dot < 0 ? "" : methodName.substring(0, dot));
        String name = methodName.substring(dot + 1);
        JSONObject ret = new JSONObject();
        try {
            ret.put("code", -1);
            JSONObject args = new JSONObject(argStr == null ? "{}" : argStr);
            Object data = args.isNull("data") ? null : args.get("data");
            String callback = args.optString("_dscbstub", null);
            if (target == null) {
                Log.e(TAG, "no object for " + methodName);
                return ret.toString();
            }
            for (Method method : target.getClass().getMethods()) {
                if (!method.getName().equals(name) || !method.isAnnotationPresent(JavascriptInterface.class)) {
                    continue;
                }
                Class<?>[] types = method.getParameterTypes();
                if (types.length == 2 && types[1] == CompletionHandler.class) {
                    method.invoke(target, data, new PageHandler(callback));
                    ret.put("code", 0);
                } else if (types.length == 1) {
                    ret.put("data", method.invoke(target, data));
                    ret.put("code", 0);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "call " + methodName + " failed", e);
        }
        return ret.toString();
    }

    private class PageHandler implements CompletionHandler<Object> {
        private final String callback;

        PageHandler(String callback) {
            this.callback = callback;
        }

        @Override
        public void complete(Object retValue) {
            send(retValue, true);
        }

        @Override
        public void complete() {
            send(null, true);
        }

        @Override
        public void setProgressData(Object value) {
            send(value, false);
        }

        private void send(Object value, boolean complete) {
            if (callback == null) {
                return;
            }
            JSONObject result = new JSONObject();
            try {
                result.put("data", value == null ? JSONObject.NULL : value);
                result.put("complete", complete);
            } catch (JSONException e) {
                Log.e(TAG, "bad result", e);
            }
            String script = "window." + callback + "&&window." + callback + "(" + result + ")"
                    + (complete ? ";delete window." + callback : "");
            mainHandler.post(() -> evaluateJavascript(script, null));
        }
    }
}
