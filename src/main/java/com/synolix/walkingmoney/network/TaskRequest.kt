/*
 * Retrofit endpoint declarations for check-ins, coin configuration, random and step coins, the
 * task list, task rewards and game-duration rewards. Each method returns an unexecuted
 * Call<ResponseBody> that the caller enqueues with a Callback<ResponseBody>, such as a
 * SignedCallback subclass that reads the code/data envelope. Every method takes the Authorization
 * header value from the caller. The endpoints whose paths end in security send a single form field
 * named params, so the caller must pack the request data into that one string. Plain counterparts
 * such as fetchCMGameCoins and getCustomTaskDoneCoins send individual fields instead. Default
 * device_id arguments read NetworkManager.deviceId each time the method is called.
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
 * @ClassName: TaskRequest
 * @Description: 任务相关接口 每日签到，喝水签到，点击sdk获得金币等
 */
interface TaskRequest {

    /**
     * 获取签到数据
     */
    @GET("/app/makemoneydailycheck/dailychecklist")
    fun checkSignList(
        @Header("Authorization") authorization: String
    ): Call<ResponseBody>


    /**
     * Submits the daily check-in as a form POST, while checkSignList above is a GET with no body.
     * All request data travels in the params field, and its content is built by the caller rather
     * than here. The reply is the same code/data envelope the other calls return.
     */
    @FormUrlEncoded
    @POST("/app/makemoneydailycheck/dailychecksecurity")
    fun checkSign(
        @Header("Authorization") authorization: String,
        @Field("params") params: String
    ): Call<ResponseBody>


    /**
     * 喝水签到
     */
    @FormUrlEncoded
    @POST("/app/makemoneydrinkcheck/item/fetchcoins")
    fun drinkWaterSign(
        @Header("Authorization") authorization: String,
        @Field("params") params: String
    ): Call<ResponseBody>

    /**
     *每日获得金币信息
     **/
    @GET("/app/makemoneystepcoins/stepcoinsconfig")
    fun getCoinsConfigInfo(@Header("Authorization") authorization: String): Call<ResponseBody>


    /**
     *随机摇一摇摇币接口
     **/
    @FormUrlEncoded
    @POST("/app/makemoneyuseractivecoins/activecoinslist")
    fun getRandomCoinsInfo(
        @Header("Authorization") authorization: String,
        @Field("device_id") deviceId: String = NetworkManager.deviceId
    ): Call<ResponseBody>

    /**
     *星星摇币
     **/
    @FormUrlEncoded
    @POST("/app/makemoneystepcoins/fetchstepcoins")
    fun getCustomTaskDoneCoins(
        @Header("Authorization") authorization: String,
        @Field("task_id") taskId: Int,
        @Field("task_type") taskType: Int,
        @Field("is_double") doubleCoinsRequest: Int,
        @Field("steps") steps: Int?=null,
        @Field("position") position: Int?=null,
        @Field("device_id") deviceId: String = NetworkManager.deviceId
    ): Call<ResponseBody>

    /**
     * 一些主动去做的赚币任务
     */
    @GET("/app/makemoneytask/tasklist")
    fun getTaskList(
        @Header("Authorization") authorization: String
    ): Call<ResponseBody>


    /**
     * 一些主动去做的赚币任务 加密
     */
    @FormUrlEncoded
    @POST("/app/makemoneytask/fetchtaskcoinssecurity")
    fun fetchtaskCoinsSign(
        @Header("Authorization") authorization: String,
        @Field("params") params: String
    ): Call<ResponseBody>

    /**
     * 领取随机金币 加密
     */
    @FormUrlEncoded
    @POST("/app/makemoneyuseractivecoins/fetchactivecoinssecurity")
    fun getRandomCoinsSign(
        @Header("Authorization") authorization: String,
        @Field("params") params: String
    ): Call<ResponseBody>

    /**
     * 按游戏时长领取金币
     */
    @FormUrlEncoded
    @POST("/app/makemoneycmgame/fetchcmgamecoins")
    fun fetchCMGameCoins(
        @Header("Authorization") authorization: String,
        @Field("duration") duration: String
    ): Call<ResponseBody>

    /**
     * 按游戏时长领取金币 加密
     */
    @FormUrlEncoded
    @POST("/app/makemoneycmgame/fetchcmgamecoinssecurity")
    fun fetchCMGameCoinsSign(
        @Header("Authorization") authorization: String,
        @Field("params") params: String
    ): Call<ResponseBody>


    /**
     * 领取步数金币 加密
     */
    @FormUrlEncoded
    @POST("/app/makemoneystepcoins/fetchstepcoinssecurity")
    fun getStepCoinsSign(
        @Header("Authorization") authorization: String,
        @Field("params") params: String
    ): Call<ResponseBody>

}
