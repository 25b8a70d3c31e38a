package com.synolix.walkingmoney.network

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * @ClassName: ScratchcardRequest
 * @Description: 刮刮卡接口
 */
interface ScratchcardRequest {

    /**
     * 获取一张刮刮卡
     */
    @GET("/app/makemoneyscratchcard/gglottery")
    fun gglottery(@Header("Authorization") authorization: String): Call<ResponseBody>

    /**
     * 领取刮刮卡金币 加密
     */
    @FormUrlEncoded
    @POST("/app/makemoneyscratchcard/fetchcoinssecurity")
    fun fetchcoins(
        @Header("Authorization") authorization: String,
        @Field("params") params: String
    ): Call<ResponseBody>
}
