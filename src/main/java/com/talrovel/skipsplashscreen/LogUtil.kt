package com.talrovel.skipsplashscreen

import android.util.Log

class LogUtil {
    companion object {
        private const val TAG = "SkipSplashScreen"

        fun i(msg: String) {
            Log.i(TAG, msg)
        }

        fun w(msg: String) {
            Log.w(TAG, msg)
        }
    }
}
