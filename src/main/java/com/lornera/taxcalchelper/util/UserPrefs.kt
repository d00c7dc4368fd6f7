/*
 * Signed-in user's values kept in MMKVStore; an empty token means nobody is signed in.
 */
package com.lornera.taxcalchelper.util

object UserPrefs {

    const val KEY_ACCESS_TOKEN = "user_access_token"

    fun getAccessToken(): String? = MMKVStore.getString(KEY_ACCESS_TOKEN, "").ifEmpty { null }
}
