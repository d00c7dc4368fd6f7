/*
 * Key-value store with MMKV's call names. MMKV's native library cannot load on the JVM host, so
 * the values live in the Application's SharedPreferences, which survive a new process. init runs
 * in the Application's onCreate.
 */
package com.lornera.taxcalchelper.util

import android.content.Context
import android.content.SharedPreferences

object MMKVStore {

    private const val FILE_NAME = "mmkv_default"
    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.applicationContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
    }

    fun getString(key: String, default: String): String = prefs.getString(key, default) ?: default

    fun putString(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    fun remove(key: String) {
        prefs.edit().remove(key).apply()
    }
}
