/*
 * Logs each request and response to Logcat through okhttp's logging interceptor and hands the
 * call on unchanged.
 */
package com.lornera.taxcalchelper.net.http

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

class HttpLogger : Interceptor {

    private val delegate = HttpLoggingInterceptor { message -> Log.d(TAG, message) }
        .apply { level = HttpLoggingInterceptor.Level.BODY }

    override fun intercept(chain: Interceptor.Chain): Response = delegate.intercept(chain)

    companion object {
        const val TAG = "HttpLogger"
    }
}
