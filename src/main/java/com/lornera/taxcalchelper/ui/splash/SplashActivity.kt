/*
 * Launcher screen. On first launch it asks for consent through PrivacyGuideDialog: agreeing is
 * remembered and opens MainActivity, disagreeing closes the app. Once agreed, it counts down
 * AppConfig.SPLASH_COUNTDOWN_SECONDS and then opens MainActivity; the countdown label skips ahead.
 */
package com.lornera.taxcalchelper.ui.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lornera.taxcalchelper.R
import com.lornera.taxcalchelper.config.AppConfig
import com.lornera.taxcalchelper.ui.main.MainActivity
import com.lornera.taxcalchelper.ui.privacy.PrivacyGuideDialog
import com.lornera.taxcalchelper.util.MMKVStore

class SplashActivity : AppCompatActivity() {

    companion object {
        /**
         * Agreement is stored as the string "1" under this key; any other stored value counts as
         * not agreed and shows the dialog again.
         */
        const val KEY_PRIVACY_AGREED = "privacy_agreed"
    }

    /**
     * Main-looper handler, so every tick runs on the UI thread and can update skipView.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var secondsLeft = AppConfig.SPLASH_COUNTDOWN_SECONDS
    private lateinit var skipView: TextView

    /**
     * Shows the seconds left, then posts itself one second later; starting from 3, the label reads
     * 3, 2 and 1, and MainActivity opens about three seconds in.
     */
    private val tick = object : Runnable {
        override fun run() {
            if (secondsLeft <= 0) {
                openMain()
                return
            }
            skipView.text = getString(R.string.splash_skip_with_seconds, secondsLeft)
            secondsLeft--
            handler.postDelayed(this, 1000L)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        skipView = findViewById(R.id.tv_skip)
        skipView.setOnClickListener { openMain() }
        // The countdown starts only after agreement; on first launch, agreeing opens MainActivity
        // straight away with no countdown.
        if (MMKVStore.getString(KEY_PRIVACY_AGREED, "") == "1") {
            handler.post(tick)
        } else {
            PrivacyGuideDialog.show(
                this,
                onAgreed = {
                    MMKVStore.putString(KEY_PRIVACY_AGREED, "1")
                    openMain()
                },
                onDisagreed = { finish() },
            )
        }
    }

    private fun openMain() {
        // Removing the queued tick and returning when already finishing means that skip taps and
        // the last tick start MainActivity at most once.
        handler.removeCallbacks(tick)
        if (isFinishing) return
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun onDestroy() {
        // Drops any queued tick so that none runs after the activity is destroyed.
        handler.removeCallbacks(tick)
        super.onDestroy()
    }
}
