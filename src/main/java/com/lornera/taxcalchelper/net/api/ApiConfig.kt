/*
 * Holds the network constants shared by the HTTP layer: base URLs picked by currentBaseUrl,
 * lenient and strict business-code checks, header names and timeouts. CommonHeaderInterceptor
 * reads the header values, and NetworkManager reads the timeouts and the release URL when it
 * builds its client.
 */
package com.lornera.taxcalchelper.net.api

/**
 * API 全局配置（集中管理，避免散落在业务代码里）。
 *
 * 说明：
 * - BASE_URL 使用 debug/release 拆分。
 * - 超时使用秒为单位。
 */
object ApiConfig {

    /** 默认 User-Agent。 */
    const val USER_AGENT_DEFAULT: String =
        "TaxCalcHelper/1.0 (com.sample.taxcheck; Android)"

    /** 开发环境地址。 */
    const val DEBUG_BASE_URL: String = "https://app.sample-host.example/api/"

    /** 发布环境地址。 */
    const val RELEASE_BASE_URL: String = "https://app.sample-host.example/api/"

    fun currentBaseUrl(isDebug: Boolean): String {
        return if (isDebug) DEBUG_BASE_URL else RELEASE_BASE_URL
    }

    /** HTTP 业务码：200 也表示成功。 */
    const val CODE_HTTP_OK: Int = 200

    /** 约定的“成功业务码”（code=0 或 code=1）。 */
    const val CODE_SUCCESS: Int = 0
    /**
     * A null code matches none of these constants, so both checks below return false for it;
     * code=200 passes isSuccessV2 but fails isSuccessV2Strict.
     */
    const val CODE_SUCCESS_V2: Int = 1

    /**
     * 判断“业务码是否成功”。
     * - 0 / 1 / 200 都视为成功（宽松兼容）。
     */
    fun isSuccessV2(code: Int?): Boolean = code == CODE_SUCCESS || code == CODE_SUCCESS_V2 || code == CODE_HTTP_OK

    /**
     * 仅认“约定成功业务码”（code=1）的判断方法。
     */
    fun isSuccessV2Strict(code: Int?): Boolean = code == CODE_SUCCESS_V2

    // Headers
    const val HEADER_USER_AGENT: String = "User-Agent"
    const val HEADER_AUTHORIZATION: String = "Authorization"
    /**
     * Ends with a space so the token can be appended directly, giving "Bearer <token>".
     */
    const val BEARER_PREFIX: String = "Bearer "

    // Timeouts（秒）
    const val CONNECT_TIMEOUT_SECONDS: Long = 10L
    const val READ_TIMEOUT_SECONDS: Long = 15L
    const val WRITE_TIMEOUT_SECONDS: Long = 15L
    const val CALL_TIMEOUT_SECONDS: Long = 30L
}
