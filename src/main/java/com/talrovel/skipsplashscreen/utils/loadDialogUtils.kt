package com.talrovel.skipsplashscreen.utils

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView

import com.talrovel.skipsplashscreen.R

object loadDialogUtils {
    /** Shows a progress dialog with the text and returns it for closeDialog. */
    fun createLoadingDialog(context: Context, msg: String): Dialog {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null)
        view.findViewById<TextView>(R.id.tv_loading).text = msg
        val dialog = Dialog(context)
        dialog.setCancelable(false)
        dialog.setContentView(view)
        dialog.show()
        return dialog
    }

    fun closeDialog(dialog: Dialog?) {
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }
    }
}
