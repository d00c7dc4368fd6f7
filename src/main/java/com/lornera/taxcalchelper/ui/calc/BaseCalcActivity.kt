/*
 * Base for the simple content pages: sets the layout and the action-bar title from the subclass,
 * offers Up to leave, then hands over to onContentReady.
 */
package com.lornera.taxcalchelper.ui.calc

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

abstract class BaseCalcActivity : AppCompatActivity() {

    abstract fun layoutRes(): Int

    abstract fun titleRes(): Int

    abstract fun onContentReady(savedInstanceState: Bundle?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutRes())
        title = getString(titleRes())
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        onContentReady(savedInstanceState)
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
