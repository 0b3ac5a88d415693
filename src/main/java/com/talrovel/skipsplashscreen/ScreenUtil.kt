package com.talrovel.skipsplashscreen

import android.content.Context
import android.util.DisplayMetrics

object ScreenUtil {
    fun dip2px(context: Context, dpValue: Float): Int {
        return (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    /** The screen's size in pixels, as widthPixels and heightPixels. */
    fun screenSize(context: Context): DisplayMetrics {
        return context.resources.displayMetrics
    }
}
