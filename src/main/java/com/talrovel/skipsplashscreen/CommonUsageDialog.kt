package com.talrovel.skipsplashscreen

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.StringRes

/** A help dialog: a title, a picture of the system page, and a positive and a negative button. */
class CommonUsageDialog(context: Context) : Dialog(context) {
    var title: String? = null
    private var imageResId = 0
    private var onClickBottomListener: OnClickBottomListener? = null

    interface OnClickBottomListener {
        fun onPositiveClick()

        fun onNegtiveClick()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_common_usage)
        findViewById<TextView>(R.id.tv_title).text = title
        findViewById<ImageView>(R.id.iv_image).setImageResource(imageResId)
        findViewById<Button>(R.id.btn_positive).setOnClickListener { onClickBottomListener?.onPositiveClick() }
        findViewById<Button>(R.id.btn_negative).setOnClickListener { onClickBottomListener?.onNegtiveClick() }
    }

    override fun setTitle(@StringRes titleId: Int) {
        title = context.getString(titleId)
    }

    fun setImageResId(imageResId: Int) {
        this.imageResId = imageResId
    }

    fun setOnClickBottomListener(onClickBottomListener: OnClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener
    }
}
