/*
 * Builds the request envelope that HttpComm posts.
 */
package com.garbeno.yzfgwoa.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 组装请求报文：{"method":方法名,"params":参数}
 */
public class JsonUtil {

    public static JSONObject getRequestBody(String method, JSONObject params) {
        JSONObject body = new JSONObject();
        try {
            body.put("method", method);
            // A null params removes the key, so the body then holds only "method".
            body.put("params", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }
}
