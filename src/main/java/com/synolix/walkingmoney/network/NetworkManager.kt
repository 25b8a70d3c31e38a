package com.synolix.walkingmoney.network

import android.os.Handler
import android.os.Looper
import android.provider.Settings
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.WPApplication
import com.tencent.mmkv.MMKV
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import java.util.UUID
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

/**
 * @ClassName: NetworkManager
 * @Description: 网络请求入口，Retrofit 不带转换器，所有接口返回 Call<ResponseBody>
 */
object NetworkManager {

    /**
     * 服务器地址的系统属性，未设置时用字符串资源 server_base_url
     */
    const val SERVER_PROPERTY = "walkingmoney.server"

    private const val MMKV_KEY_DEVICE_ID = "MMKV_KEY_DEVICE_ID"

    /**
     * Android id; when the system has none, a random id kept in MMKV so it stays the same.
     */
    val deviceId: String by lazy {
        val androidId: String? = Settings.Secure.getString(WPApplication.context.contentResolver, Settings.Secure.ANDROID_ID)
        // The stored random id is used only while ANDROID_ID is empty. The value is lazy, so it is
        // read once per process.
        if (!androidId.isNullOrEmpty()) {
            androidId
        } else {
            val mmkv = MMKV.defaultMMKV()
            // The UUID gives 32 hex digits without dashes, and the first 16 are kept.
            mmkv.getString(MMKV_KEY_DEVICE_ID, null) ?: UUID.randomUUID().toString().replace("-", "").substring(0, 16).also {
                mmkv.putString(MMKV_KEY_DEVICE_ID, it)
            }
        }
    }

    /**
     * The property's getter would also compile to getRetrofit() and clash with the function below.
     * This JVM name avoids that.
     */
    @get:JvmName("retrofitValue")
    val retrofit: Retrofit by lazy {
        // Both the connect timeout and the read timeout are 15 seconds.
        val client = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val request = chain.request()
                // The server setting and the User-Agent are read per request: both may change
                // (or be set) after this client was built.
                val base = HttpUrl.get(serverUrl())
                // Only scheme, host and port come from the server setting. The path stays as in
                // the interfaces, where every path is absolute. serverUrl() must be a full URL,
                // because HttpUrl.get throws otherwise.
                val url = request.url().newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build()
                val builder = request.newBuilder().url(url)
                if (WPApplication.user_agent.isNotEmpty()) {
                    builder.header("User-Agent", WPApplication.user_agent)
                }
                chain.proceed(builder.build())
            }
            .build()
        // The base URL is fixed here once, but the interceptor above still redirects each call
        // when the setting changes.
        Retrofit.Builder()
            .baseUrl(serverUrl())
            .client(client)
            // Replies on the main thread, as Retrofit does by itself on a device.
            .callbackExecutor(Executor { Handler(Looper.getMainLooper()).post(it) })
            .build()
    }

    fun getRetrofit(): Retrofit = retrofit

    private fun serverUrl(): String {
        val server = System.getProperty(SERVER_PROPERTY)
        // An empty property counts as unset.
        return if (!server.isNullOrEmpty()) server else WPApplication.context.getString(R.string.server_base_url)
    }
}
