/*
 * Rewrites every outgoing request so it carries the fixed User-Agent from ApiConfig and, when
 * UserPrefs holds a non-empty access token, an Authorization header of the form "Bearer <token>".
 */
package com.lornera.taxcalchelper.net.http

import com.lornera.taxcalchelper.net.api.ApiConfig
import com.lornera.taxcalchelper.util.UserPrefs
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 公共请求头拦截器。
 *
 * 统一处理：
 * - User-Agent
 * - Authorization（本地有 token 时才带）
 */
class CommonHeaderInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()

        val builder = original.newBuilder()
            // 1) User-Agent：统一补齐，方便服务端识别来源。
            .header(ApiConfig.HEADER_USER_AGENT, ApiConfig.USER_AGENT_DEFAULT)

        // 2) Authorization：token 非空时补上 Bearer 头。
        val token = UserPrefs.getAccessToken()
        // header() replaces any existing value, so a request's own Authorization survives only
        // when the stored token is null or empty.
        if (!token.isNullOrEmpty()) {
            builder.header(ApiConfig.HEADER_AUTHORIZATION, ApiConfig.BEARER_PREFIX + token)
        }

        return chain.proceed(builder.build())
    }
}
