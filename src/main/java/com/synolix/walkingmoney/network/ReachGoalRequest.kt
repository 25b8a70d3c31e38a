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
 * @ClassName: ReachGoalRequest
 * @Description: 达标赛接口
 */
interface ReachGoalRequest {

    /**
     * 达标赛战绩，按页获取
     */
    @GET("/app/makemoneyreachgoal/competitionrecord")
    fun getCompetitionRecord(
        @Header("Authorization") authorization: String,
        @Query("type") type: Int,
        @Query("pagenum") pageNum: Int
    ): Call<ResponseBody>

    /**
     * 达标赛信息：[本期（今天，进行中）, 下期（明天，报名中）]，同时上报今天的步数
     */
    @GET("/app/makemoneyreachgoal/competitioninfo")
    fun getCompetitionInfo(
        @Header("Authorization") authorization: String,
        @Query("type") type: Int,
        @Query("steps") steps: Int
    ): Call<ResponseBody>

    /**
     * 报名下期达标赛
     */
    @FormUrlEncoded
    @POST("/app/makemoneyreachgoal/enrolcompetition")
    fun enrolCompetition(
        @Header("Authorization") authorization: String,
        @Field("id") id: Int
    ): Call<ResponseBody>

    /**
     * 昨天的比赛结果（先给还没领取的）
     */
    @GET("/app/makemoneyreachgoal/yesterdayresult")
    fun getYesterdayResult(
        @Header("Authorization") authorization: String
    ): Call<ResponseBody>

    /**
     * 领取比赛结果：达标时领取奖金，未达标时确认结果
     */
    @FormUrlEncoded
    @POST("/app/makemoneyreachgoal/fetchresult")
    fun fetchResult(
        @Header("Authorization") authorization: String,
        @Field("id") id: Int
    ): Call<ResponseBody>
}
