package com.talrovel.skipsplashscreen.utils

import android.content.Context
import android.content.SharedPreferences

class SharedPreferencesUtil private constructor(context: Context) {
    private val sp: SharedPreferences = context.getSharedPreferences("skip_splash_screen", Context.MODE_PRIVATE)

    /** The saved string, or null when the key was never written. */
    fun getSP(key: String): String? {
        return sp.getString(key, null)
    }

    fun putSP(key: String, value: String) {
        sp.edit().putString(key, value).apply()
    }

    fun getBooleanByFalse(key: String): Boolean {
        return sp.getBoolean(key, false)
    }

    fun putBoolean(key: String, value: Boolean) {
        sp.edit().putBoolean(key, value).apply()
    }

    companion object {
        fun getSPInstance(context: Context): SharedPreferencesUtil {
            return SharedPreferencesUtil(context.applicationContext)
        }
    }
}
