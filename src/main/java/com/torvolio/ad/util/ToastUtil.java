/*
 * Shows text as a short toast through the utilcode ToastUtils library.
 */
package com.torvolio.ad.util;

import com.blankj.utilcode.util.ToastUtils;

public class ToastUtil {
    static public void show(String text){
        ToastUtils.showShort(text);
    }
}
