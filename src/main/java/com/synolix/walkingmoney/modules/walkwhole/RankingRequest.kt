/*
 * Retrofit endpoints for the step ranking and for coin grabbing. Every call takes the
 * Authorization header value and returns a raw ResponseBody, so callers parse the JSON themselves.
 */
package com.synolix.walkingmoney.modules.walkwhole

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface RankingRequest {
    //步数排行榜
    @GET("/app/makemoneyusersteprank/homepage")
    fun rankinglist(@Header("Authorization") authorization: String, @Query("userstep") userstep: Int): Call<ResponseBody>

    /**
     * Fetches the ranking page for a given userid, sending the caller's step count with it.
     */
    @GET("/app/makemoneyusersteprank/userpage")
    fun rankinguser(@Header("Authorization") authorization: String, @Query("userid") userid: String, @Query("userstep") userstep: Int): Call<ResponseBody>

    //抢金币
    @POST("/app/makemoneyusersteprank/grabcoins")
    fun grabcoins(@Header("Authorization") authorization: String, @Query("userid") userid: String, @Query("coins") coins: Int): Call<ResponseBody>

    /**
     * Form-encoded variant that sends a single params field instead of query values.
     */
    @FormUrlEncoded
    @POST("/app/makemoneyusersteprank/grabcoins/security")
    fun grabcoinssecurity(@Header("Authorization") authorization: String, @Field("params") params: String): Call<ResponseBody>
}
