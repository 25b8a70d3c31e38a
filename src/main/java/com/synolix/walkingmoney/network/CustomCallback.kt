package com.synolix.walkingmoney.network

import com.synolix.walkingmoney.common.DebugLog
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * @ClassName: CustomCallback
 * @Description: 不加密的callback基类，data 原样交给调用方（JSONObject 或 JSONArray）
 */
abstract class CustomCallback(private val requestName: String) : Callback<ResponseBody> {

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        // The body stream can be read only once, so the text is kept for both the log and parsing.
        val msg = response.body()?.string() ?: ""
        DebugLog.d(requestName + " response.code() : " + response.code() + " \n response.message() : " + response.message() + " \n response.body()?.string() : " + msg)

        // A non-2xx reply or an empty body goes to onErrorMsg with the HTTP message and status
        // code.
        if (!response.isSuccessful || msg.length <= 0) {
            onErrorMsg(response.message(), response.code())
            return
        }
        try {
            val respJsonObject = JSONObject(msg)
            // A missing code becomes -1 and is reported through onErrorMsg.
            val code = respJsonObject.optInt("code", -1)
            if (code == 200) {
                val data = respJsonObject.opt("data")
                // JSON null counts as no data.
                onData(if (data == null || data == JSONObject.NULL) null else data)
            } else {
                onErrorMsg(respJsonObject.optString("message"), code)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * code 200: hands data over as it is, or an empty string when there is none
     */
    protected open fun onData(data: Any?) {
        onResponseSucceed(data ?: "")
    }

    /**
     * Transport failures such as a timeout or no connection only log. Neither onResponseSucceed
     * nor onErrorMsg is called.
     */
    override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
        DebugLog.d(requestName + " error code: " + throwable.message)
    }

    /**
     * 请求成功时回调 data（JSONObject / JSONArray），无data时为空字符串
     */
    abstract fun onResponseSucceed(data: Any)

    /**
     * 接口请求失败的处理
     */
    open fun onErrorMsg(msg: String, code: Int) {}
}
