/*
 * Base Retrofit callback that turns a raw response body into one of two outcomes. On success it
 * calls onResponseSucceed with the XXTEA-decrypted data object. On failure it calls onErrorMsg
 * with a message and code. Subclasses implement onResponseSucceed and may override onErrorMsg, and
 * requestName only labels log lines.
 */
package com.synolix.walkingmoney.network

import com.synolix.walkingmoney.common.DebugLog
import okhttp3.ResponseBody
import org.json.JSONObject
import org.xxtea.XXTEA
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * @ClassName: SignedCallback
 * @Description: 做签名加密的callback基类
 */
abstract class SignedCallback(private val requestName: String): Callback<ResponseBody> {


    /**
     * 注意这里千万记得一定要返回 成功返回code 200 以及返回service 异常-1的情况!!!
     */
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        // An OkHttp body can be consumed only once, so it is read into msg here and reused for
        // logging and parsing; a null body becomes an empty string.
        val msg = response.body()?.string() ?: ""
        DebugLog.d(requestName + " response.code() : " + response.code() + " \n response.message() : " + response.message() + " \n response.body()?.string() : " + msg)

        // An HTTP failure or empty body reports the HTTP message and status, e.g. a 500 reply
        // gives onErrorMsg(message, 500), and JSON parsing is skipped.
        if (!response.isSuccessful || msg.length <= 0) {
            onErrorMsg(response.message(), response.code())
            return
        }
        try {
            val respJsonObject = JSONObject(msg)
            // A missing or non-numeric code reads as -1, which lands in the error branch.
            val code = respJsonObject.optInt("code", -1)
            if (code == 200) {
                if (respJsonObject.opt("data") != null) {
                    // data holds Base64 text decrypted with a fixed key, and the plaintext must
                    // itself be a JSON object, or the JSONObject constructor below throws.
                    val response_decrypt_msg =XXTEA.decryptBase64StringToString(respJsonObject.opt("data").toString(),"NETWORK_SIGN_KEY_PLACEHOLDER")

                    DebugLog.d(requestName + " response_decrypt_msg=" + response_decrypt_msg)
                    onResponseSucceed(JSONObject(response_decrypt_msg))
                } else {
                    // With no data the success callback still runs, with an empty string, so
                    // implementations receive either a JSONObject or a String.
                    onResponseSucceed("")
                }
            } else {
                // Server-side errors pass the server's message (empty if absent) and its own code.
                val resultMsg: String = respJsonObject.optString("message")
                onErrorMsg(resultMsg,code);
            }
        } catch (e: Exception) {
            // Malformed JSON or a failed decryption ends here: the trace is printed and neither
            // callback is invoked.
            e.printStackTrace()
        }
    }

    /**
     * Transport failures are only logged; onErrorMsg is not called from here.
     */
    override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
        DebugLog.d(requestName + " error code: " + throwable.message)
    }
    /**
     * 请求成功时回调解密后的数据，无data时为空字符串
     * */
    abstract fun onResponseSucceed(data: Any)

    /**
     * 接口请求失败的处理
     */
    open fun onErrorMsg(msg: String, code: Int) {}
}
