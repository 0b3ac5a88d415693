package com.talrovel.skipsplashscreen

import android.content.Context
import android.widget.Toast

class ToastUtil {
    companion object {
        fun showToast(msg: String, context: Context) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        }
    }
}
