/*
 * Wraps a key and JSON object into a request body via JsonUtil.getRequestBody, posts it through
 * the Api interface to StaticParam.API_URL, and returns the call unexecuted. Callers must execute
 * or enqueue the returned call themselves.
 */
package com.garbeno.yzfgwoa.utils;

import com.garbeno.yzfgwoa.common.StaticParam;
import com.garbeno.yzfgwoa.data.Api;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitUtil {

    public static  Call<String> init(JSONObject jsonObject, String key) {
        RequestBody requestBody = null;
        requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), JsonUtil.getRequestBody(key, jsonObject).toString());
        // A new Retrofit instance is built on each call; the scalars converter returns the
        // response body as a raw String.
        Retrofit retrofit = new Retrofit
                .Builder()
                .baseUrl(StaticParam.API_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        Api api = retrofit.create(Api.class);
        return api.getString(requestBody);
    }
}
