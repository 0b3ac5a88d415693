package com.talrovel.skipsplashscreen

import android.content.pm.ResolveInfo
import android.graphics.drawable.Drawable

/** A launcher app; className holds its package name. */
class AppInfo {
    var appName: String = ""
    var className: String = ""
    var isChecked: Boolean = false
    var resolveInfo: ResolveInfo? = null
    var appIcon: Drawable? = null
    var isSystemApp: Boolean = false
}
