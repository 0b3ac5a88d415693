package com.talrovel.skipsplashscreen.screen

import android.os.Bundle
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat

import com.talrovel.skipsplashscreen.R
import com.talrovel.skipsplashscreen.utils.SharedPreferencesUtil

class SettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        findViewById<FrameLayout>(R.id.fl_back).setOnClickListener {
            this.finish()
        }
        // The auto-scroll direction, also set from the floating window.
        val swScrollUp = findViewById<SwitchCompat>(R.id.sw_scroll_up)
        swScrollUp.isChecked = SharedPreferencesUtil.getSPInstance(this).getBooleanByFalse("is_scroll_up")
        swScrollUp.setOnCheckedChangeListener { _, isChecked ->
            SharedPreferencesUtil.getSPInstance(this).putBoolean("is_scroll_up", isChecked)
        }
    }
}
