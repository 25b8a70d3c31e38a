/*
 * Retrofit calls for the lottery screen: list lottery state, redeem a chance for a lottery id,
 * draw, and claim coins. Each returns an unexecuted Call<ResponseBody> carrying the caller's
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
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * @ClassName: TigerRequest
 * @Description: 老虎机接口
 */
interface TigerRequest {
    /**
     * code is sent as a URL query parameter, e.g. code "a" yields ?code=a on the list path.
     */
    @GET("/app/makemoneylottery/lotterylist")
    fun getTigerInfo(@Header("Authorization") authorization: String,@Query("code")code: String): Call<ResponseBody>

    /**
     * A POST with no form body: lotteryid is substituted into the path, e.g. 7 gives
     * /app/makemoneylottery/redeem/7.
     */
    @POST("/app/makemoneylottery/redeem/{lotteryid}")
    fun videoChance(@Header("Authorization") authorization: String,@Path(value = "lotteryid")lotteryid:Int): Call<ResponseBody>

    /**
     *手动抽奖接口
     **/
    @GET("/app/makemoneylottery/newlottery")
    fun getLuckyDraw(@Header("Authorization")authorization: String,@Query("lotteryid") lotteryid: Int): Call<ResponseBody>

    /**
     *开宝箱兑换金币加密接口
     **/
    @FormUrlEncoded
    @POST("/app/makemoneylottery/stage/fetchcoins/security")
    fun boxExchange(@Header("Authorization")authorization: String,@Field("params") params: String): Call<ResponseBody>

    /**
     *领取金币不加密接口
     **/
    @FormUrlEncoded
    @POST("/app/makemoneylottery/item/fetchcoins")
    fun fetchcoins(@Header("Authorization")authorization: String,@Field("params") params: String): Call<ResponseBody>
}
