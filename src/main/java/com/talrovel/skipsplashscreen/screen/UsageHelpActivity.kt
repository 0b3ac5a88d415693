package com.talrovel.skipsplashscreen.screen

import android.os.Bundle
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity

import com.talrovel.skipsplashscreen.R

class UsageHelpActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_usage_help)
        findViewById<FrameLayout>(R.id.fl_back).setOnClickListener {
            this.finish()
        }
    }
}
