/*
 * Receives the message maps that callBack routes by result code.
 */
package com.fn.wechat.open;

import java.util.Map;

public interface IFnWeChatListener {
    public void success(Map<String, String> data);
    public void error(Map<String, String> data);
}
