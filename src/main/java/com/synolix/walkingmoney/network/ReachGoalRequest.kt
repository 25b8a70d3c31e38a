package com.synolix.walkingmoney.network

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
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
}
