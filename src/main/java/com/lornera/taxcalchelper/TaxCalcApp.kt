/*
 * Application: opens the key-value store and the network layer once per process.
 */
package com.lornera.taxcalchelper

import android.app.Application
import com.lornera.taxcalchelper.net.http.NetworkManager
import com.lornera.taxcalchelper.util.MMKVStore

class TaxCalcApp : Application() {

    override fun onCreate() {
        super.onCreate()
        MMKVStore.init(this)
        NetworkManager.init(this)
    }
}
