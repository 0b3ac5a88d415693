package com.talrovel.skipsplashscreen

import android.app.Application
import android.os.Build

import com.blankj.utilcode.util.Utils

class MainApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // SPUtils (the saved scroll points) needs the application.
        Utils.init(this)
    }

    companion object {
        fun isHuawei(): Boolean {
            return "huawei".equals(Build.MANUFACTURER, ignoreCase = true)
        }
    }
}
