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
 * @ClassName: UserRequest
 * @Description: 用户相关接口
 */
interface UserRequest {

    /**
     * 游客登陆
     */
    @FormUrlEncoded
    @POST("/auth/oauthdetails/mm/guestlogin")
    fun createGustInfo(
        @Header("Authorization") authorization: String,
        @Field("device_id") deviceId: String = NetworkManager.deviceId
    ):  Call<ResponseBody>

    /**
     * 根据token获取userinfo
     */
    @FormUrlEncoded
    @POST("/auth/oauthdetails/mm/userinfo")
    fun getUserInfo(
        @Header("Authorization") authorization: String,
        @Field("token") token: String,
        @Field("device_id") deviceId: String = NetworkManager.deviceId
    ): Call<ResponseBody>

    /**
     * 手机号登录
     */
    @FormUrlEncoded
    @POST("/auth/oauthdetails/mm/phonelogin")
    fun phoneLogin(
        @Header("Authorization") authorization: String,
        @Field("phone") phone: String,
        @Field("device_id") deviceId: String = NetworkManager.deviceId
    ): Call<ResponseBody>

    /**
     * 绑定手机号
     */
    @FormUrlEncoded
    @POST("/auth/oauthdetails/mm/bindphone")
    fun bindPhone(
        @Header("Authorization") authorization: String,
        @Field("phone") phone: String
    ): Call<ResponseBody>

    /**
     * 放邀请码
     */
    @FormUrlEncoded
    @POST("/app/makemoneytask/friendinvitecode")
    fun sendInviteCode(
        @Header("Authorization") authorization: String,
        @Field("invitecode") inviteCode: String
    ): Call<ResponseBody>

    /**
     * 获取系统配置
     */
    @GET("/app/makemoneyplatform/platformconfiginfo")
    fun getSystemConfig(
        @Header("Authorization") authorization: String
    ): Call<ResponseBody>

    /**
     * 推荐广告
     */
    @GET("/app/makemoneyadtype/adrellist")
    fun getAdConfig(): Call<ResponseBody>

    /**
     * 广告信息
     */
    @GET("/app/makemoneyadtype/adtypelist")
    fun getAdConfigList(@Header("Authorization") authorization: String): Call<ResponseBody>

    /**
     * 上报客服
     */
    @FormUrlEncoded
    @POST("/api/feedback/create?app_id=1")
    fun feedback(@Header("Authorization") authorization: String, @Field("contents") contents: String, @Field("device_id") deviceId: String = NetworkManager.deviceId): Call<ResponseBody>

    /**
     * 获取版本信息
     */
    @GET("/app/makemoneyplatform/versioninfo")
    fun getVersionInfo(@Header("Authorization") authorization: String, @Query("versionid") versionid: String = "1.0.0", @Query("type") type: String="1"): Call<ResponseBody>


    /**
     * 获取广告是否开启信息
     */
    @GET("/app/makemoneyplatform/androidmodulemarketopenstatus")
    fun getAdStatus(@Header("appmarketid") appmarketid: String, @Query("versionid") versionid: String): Call<ResponseBody>
}
