/*
 * A Retrofit interface declaring five turntable endpoints. Each one takes the Authorization header
 * value and returns a Call of the raw ResponseBody, so the caller must execute or enqueue the call
 * and parse the body itself.
 */
package com.synolix.walkingmoney.modules.turntable

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface TurntableReauest {

    @GET("/app/makemoneylottery/newlottery")
    fun newlottery(
        @Header("Authorization") Authorization: String,
        @Query("lotteryid") lotteryid: Int
    ): Call<ResponseBody>

    @GET("/app/makemoneylottery/lotterylist")
    fun lotterylist(
        @Header("Authorization") Authorization: String,
        @Query("code") code: String
    ): Call<ResponseBody>

    /**
     * lotteryid is placed into the URL path here, while newlottery sends it as a query parameter.
     */
    @POST("/app/makemoneylottery/redeem/{lotteryid}")
    fun redeem(
        @Header("Authorization") Authorization: String,
        @Path("lotteryid")  lotteryid: Int
    ): Call<ResponseBody>

    /**
     * FormUrlEncoded is required for the Field parameter, and the whole payload is sent as one
     * form field named params.
     */
    @FormUrlEncoded
    @POST("/app/makemoneylottery/stage/fetchcoins/security")
    fun fetchcoinsSecurity(
        @Header("Authorization") Authorization: String,
        @Field("params") params: String
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST("/app/makemoneylottery/item/fetchcoins")
    fun fetchcoins(
        @Header("Authorization") Authorization: String,
        @Field("params") params: String
    ): Call<ResponseBody>
}
