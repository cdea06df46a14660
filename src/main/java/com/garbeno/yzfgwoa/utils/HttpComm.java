/*
 * Sends one blocking JSON POST per call to the "api" endpoint under StaticParam.API_URL, wrapping
 * the method name and parameters with JsonUtil.getRequestBody and parsing the reply as a
 * JSONObject. All calls share one OkHttpClient with 20-second connect, read and write timeouts.
 * getData lets network errors propagate, while getLog adds the current user and turns them into a
 * null result.
 */
package com.garbeno.yzfgwoa.utils;

import com.garbeno.yzfgwoa.common.StaticParam;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与服务器的同步通讯（须在子线程中调用）。请求报文见JsonUtil，应答为 {"errorCode":0,"result":...}
 */
public class HttpComm {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .build();

    /**
     * 调用服务器方法
     * @param method 方法名
     * @param params 参数
     * @return 服务器应答
     */
    public static JSONObject getData(String method, JSONObject params) throws IOException, JSONException {
        RequestBody body = RequestBody.create(JSON, JsonUtil.getRequestBody(method, params).toString());
        Request request = new Request.Builder().url(StaticParam.API_URL + "api").post(body).build();
        // execute blocks the calling thread until the reply arrives or a timeout throws
        // IOException.
        Response response = CLIENT.newCall(request).execute();
        try {
            // A non-2xx status is raised as an IOException carrying the code, so callers handle it
            // like a network failure.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return new JSONObject(response.body().string());
        } finally {
            // Closing in finally releases the connection even when the status check or JSON
            // parsing throws.
            response.close();
        }
    }

    /**
     * 工作日志接口：参数中加入当前用户，网络失败时返回null
     */
    public static JSONObject getLog(String method, JSONObject params) throws JSONException {
        // This changes the caller's own params object, overwriting any existing "userid"; a
        // JSONException from an unparsable reply is not caught and still reaches the caller.
        params.put("userid", StaticParam.USER_ID);
        try {
            return getData(method, params);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
