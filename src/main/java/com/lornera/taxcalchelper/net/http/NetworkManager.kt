/*
 * Builds one shared Gson, OkHttpClient and Retrofit on the first init call and hands out Retrofit
 * service proxies from them. init must run before createService or gson, which otherwise throw
 * IllegalStateException. Later init calls return early, so their baseUrl and enableLog are
 * ignored. resetForTest clears only the flag, so the next init rebuilds all three instances.
 */
package com.lornera.taxcalchelper.net.http

import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.lornera.taxcalchelper.net.api.ApiConfig
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * 网络层单例入口。
 *
 * 设计目标：
 * - 提供一个“全局只允许初始化一次”的入口；
 * - 业务代码只调用 init() + createService() 即可，不需要每次 new OkHttpClient/Retrofit。
 */
object NetworkManager {

    /** 保证单例初始化只发生一次，避免在多处重复 new OkHttpClient/Retrofit。 */
    @Volatile
    private var initialized: Boolean = false

    private lateinit var retrofit: Retrofit
    private lateinit var okHttpClient: OkHttpClient
    private lateinit var gson: Gson

    /**
     * 初始化（只允许第一次生效，避免被多处重复 init）。
     *
     * @param baseUrl BASE_URL（示例：https://api.example.com/v1/）
     * @param enableLog 是否启用 HTTP 日志
     */
    @Synchronized
    fun init(
        context: Context,
        baseUrl: String = ApiConfig.RELEASE_BASE_URL,
        enableLog: Boolean = true
    ) {
        // Checked inside the @Synchronized method, so concurrent first calls build the instances
        // only once.
        if (initialized) return

        // 说明：当前 [context] 参数暂时不会直接用到。

        gson = GsonBuilder()
            .setLenient()
            .create()

        // With logging on, HttpLogger is added before CommonHeaderInterceptor, so it runs first in
        // the interceptor chain and receives the request before the User-Agent and Authorization
        // headers are added.
        val interceptors = buildList {
            if (enableLog) add(HttpLogger())
            add(CommonHeaderInterceptor())
        }

        okHttpClient = OkHttpClient.Builder()
            .connectTimeout(ApiConfig.CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(ApiConfig.READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(ApiConfig.WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .callTimeout(ApiConfig.CALL_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .apply { interceptors.forEach(::addInterceptor) }
            .build()

        // Retrofit rejects a base URL whose path does not end with "/", so build throws on such a
        // baseUrl and init fails.
        retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()

        // Set last, so a failure in any builder above leaves the flag false and the next init call
        // tries again.
        initialized = true
    }

    /**
     * 创建 Service（Retrofit interface 的代理实现）。
     */
    fun <T> createService(serviceClass: Class<T>): T {
        check(initialized) { "NetworkManager 必须先在 Application.onCreate 中调用 init() 初始化" }
        return retrofit.create(serviceClass)
    }

    /**
     * Reified shortcut: createService<SomeApi>() delegates to createService(SomeApi::class.java).
     */
    inline fun <reified T : Any> createService(): T = createService(T::class.java)

    /**
     * 强制下次 init() 重新构造一套实例（仅用于测试）。
     */
    @Synchronized
    fun resetForTest() {
        initialized = false
    }

    fun gson(): Gson {
        check(initialized) { "NetworkManager 必须先 init() 后才能使用 gson()" }
        return gson
    }
}
