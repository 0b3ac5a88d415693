package com.talrovel.skipsplashscreen

import android.app.ActivityManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo

object AppUtil {
    fun isUserApp(pi: PackageInfo): Boolean {
        val flags = pi.applicationInfo?.flags ?: 0
        return (flags and ApplicationInfo.FLAG_SYSTEM) == 0
    }

    @Suppress("DEPRECATION")
    fun isServiceRunning(context: Context, className: String): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return am.getRunningServices(Int.MAX_VALUE).any { it.service.className == className }
    }
}
