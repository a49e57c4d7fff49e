package com.seldenix.ssp.ad.helper;

import android.net.Uri;
import android.text.TextUtils;

import com.seldenix.ssp.ad.utils.MD5Util;

public class FileNameHelper {

    /**
     * The URL's last path segment without its extension, or the URL's MD5 when the path has no
     * name.
     */
    public static String getFileName(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        if (TextUtils.isEmpty(name)) {
            return MD5Util.getMD5(url);
        }
        int dot = name.lastIndexOf('.');
        // Only the last dot is cut, and a leading dot is kept: "a.b.mp4" gives "a.b", and ".mp4"
        // stays ".mp4".
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
