/*
 * Declares a Retrofit interface for the makemoneywheelphone endpoints. Each method sends an
 * Authorization header and returns an unexecuted Call of raw ResponseBody. Callers must enqueue or
 * execute the Call and parse the body themselves.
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

interface GetShoujiRequest {

    /**
     * Only this header parameter is nullable, and Retrofit omits a header whose value is null.
     */
    @GET("/app/makemoneywheelphone/homepage")
    fun wheelphonehomepage(
        @Header("Authorization") authorization: String?,
    ): Call<ResponseBody>


    @GET("/app/makemoneywheelphone/wheelpage")
    fun wheelphoneitemlist(@Header("Authorization") authorization: String): Call<ResponseBody>

    @POST("/app/makemoneywheelphone/sign")
    fun wheelphonesign(@Header("Authorization") authorization: String): Call<ResponseBody>

    @GET("/app/makemoneywheelphone/abandonvipcard")
    fun wheelphoneabandonvipcard(@Header("Authorization") authorization: String): Call<ResponseBody>

    /**
     * Both ints go into the URL query string, so this POST has no request body.
     */
    @POST("/app/makemoneywheelphone/fetchcoins")
    fun wheelphonefetchcoins(
        @Header("Authorization") authorization: String,
        @Query("coinsid") coinsid: Int,
        @Query("isdouble") isdouble: Int
    ): Call<ResponseBody>

    /**
     * FormUrlEncoded is required for Field, so params is sent as one form-encoded field named
     * params.
     */
    @FormUrlEncoded
    @POST("/app/makemoneywheelphone/fetchcoins/security")
    fun wheelphonefetchcoinssecurity(
        @Header("Authorization") authorization: String,
        @Field("params") params: String
    ): Call<ResponseBody>

    @POST("/app/makemoneywheelphone/redeem")
    fun wheelphoneredeem(@Header("Authorization") authorization: String): Call<ResponseBody>

    @POST("/app/makemoneywheelphone/lottery")
    fun wheelphonelottery(@Header("Authorization") authorization: String): Call<ResponseBody>


}
