/*
 * Retrofit endpoint declarations for the match feature. Each call sends the caller's token in the
 * Authorization header and returns the raw ResponseBody, so parsing the JSON is left to the
 * caller.
 */
package com.synolix.walkingmoney.modules.hundredmatch

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

interface HundredmatchRequest {
    /**
     * The only GET; the other POST calls carry no body apart from the form call below.
     */
    @GET("/app/makemoneyhundredmatch/hundredmatchinfo")
    fun hundredmatchinfo(@Header("Authorization") jwt: String): Call<ResponseBody>

    @POST("/app/makemoneyhundredmatch/enrolhundredmatch")
    fun enrolhundredmatch(@Header("Authorization") jwt: String): Call<ResponseBody>

    @POST("/app/makemoneyhundredmatch/pastresult")
    fun pastresult(@Header("Authorization") jwt: String): Call<ResponseBody>

    @POST("/app/makemoneyhundredmatch/recvcard")
    fun recvcard(@Header("Authorization") jwt: String): Call<ResponseBody>

    @FormUrlEncoded
    @POST("/app/makemoneyhundredmatch/fetchpastcoinssecurity")
    fun fetchpastcoinsSign(@Header("Authorization") jwt: String,@Field("params") params: String): Call<ResponseBody>
}
