package com.synolix.walkingmoney.network

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * @ClassName: MorningEveningRequest
 * @Description: 早起早睡打卡接口
 */
interface MorningEveningRequest {

    /**
     * 获取早起/早睡打卡信息
     */
    @GET("/app/makemoneymorningevening/morningeveninginfo")
    fun getMorningeveningInfo(
        @Header("Authorization") authorization: String,
        @Query("type") type: Int
    ): Call<ResponseBody>

    /**
     * 早起/早睡打卡
     */
    @FormUrlEncoded
    @POST("/app/makemoneymorningevening/morningeveningcheck")
    fun morningeveningCheck(
        @Header("Authorization") authorization: String,
        @Field("type") type: Int
    ): Call<ResponseBody>

    /**
     * 开宝箱领金币 加密
     */
    @FormUrlEncoded
    @POST("/app/makemoneymorningevening/boxexchangesecurity")
    fun boxExchangeSign(
        @Header("Authorization") authorization: String,
        @Field("params") params: String
    ): Call<ResponseBody>
}
