package com.garbeno.yzfgwoa.data;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 服务器接口（相对 StaticParam.API_URL）
 */
public interface Api {

    /** 通用接口，报文见 JsonUtil.getRequestBody */
    @POST("api")
    Call<String> getString(@Body RequestBody body);

    /** 上传手写签批后的公文（Base64） */
    @FormUrlEncoded
    @POST("uploadwrite")
    Call<String> uploadwrite(@Field("writeId") String writeId, @Field("file") String file);
}
