/*
 * Retrofit calls for cash withdrawal: fetch the selectable amounts, and place an order either as
 * plain fields or through a single params field. It also lists past orders and reads or reports
 * the withdrawal check status. Each returns an unexecuted Call<ResponseBody> carrying the caller's
 * Authorization header.
 */
package com.synolix.walkingmoney.network

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * @ClassName: WithdrawRequest
 * @Description: 提现相关接口
 */
interface WithdrawRequest {
    /**
     * 获取可提现金额列表
     */
    @GET("/app/makemoneygoldconvertconfig/goldConvertConfigList")
    fun getWithdrawList(
        @Header("Authorization") authorization: String
    ): Call<ResponseBody>

    /**
     * Plain order placement sends configid and device_id as separate form fields; device_id
     * defaults to NetworkManager.deviceId, evaluated on each call.
     */
    @FormUrlEncoded
    @POST("/app/makemoneyorder/addorder")
    fun withdraw(
        @Header("Authorization") authorization: String,
        @Field("configid") configid: String,
        @Field("device_id") deviceId: String = NetworkManager.deviceId
    ): Call<ResponseBody>


    /**
     * Unlike withdraw, this variant sends only one params field and no separate configid or
     * device_id.
     */
    @FormUrlEncoded
    @POST("/app/makemoneyorder/addordersecurity")
    fun withdrawSign(
        @Header("Authorization") authorization: String,
        @Field("params") params: String
    ): Call<ResponseBody>

    /**
     * 获取提现历史
     */
    @GET("/app/makemoneyorder/orderlist")
    fun getWithdrawHistory(
        @Header("Authorization") authorization: String
    ): Call<ResponseBody>

    /**
     * 用户可提现信息
      */
    @GET("/app/makemoneycheckwithdraw/checkwithdrawinfo")
    fun getCheckWithdrawInfo(@Header("Authorization") authorization: String): Call<ResponseBody>

    /**
     * 上报完成提现校验
     */
    @FormUrlEncoded
    @POST("/app/makemoneycheckwithdraw/finishcheckwithdraw")
    fun uploadCheckWithdrawInfo(
        @Header("Authorization") authorization: String,
        @Field("device_id") deviceId: String = NetworkManager.deviceId
    ): Call<ResponseBody>
}
