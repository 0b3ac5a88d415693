/*
 * Shows a short message in a small strip pinned to the top of the screen and closes it after five
 * seconds. Callers use the companion start method, which passes the text as the "message" extra.
 * onCreate then reshapes this activity's window into a full-width, 60 dp band at the top-left and
 * fills the text view from that extra.
 */
package com.talrovel.skipsplashscreen.screen

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.talrovel.skipsplashscreen.LogUtil
import com.talrovel.skipsplashscreen.R
import com.talrovel.skipsplashscreen.ScreenUtil

class GuideActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)
        initViews()
    }

    private fun initViews() {
        initGuideView()
    }

    private fun initGuideView() {
        //gravity
        this.window.setGravity(Gravity.TOP or Gravity.LEFT)
        val attributes = this.window.attributes
        attributes.x = 0
        attributes.y = 0
        // These flags replace every existing window flag. The strip never takes focus, and touches
        // outside its bounds pass to whatever is behind it.
        val flagNotFullInScreen = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        attributes.flags = flagNotFullInScreen
        // Window attributes take sizes in pixels, so the 60 dp height is converted for the current
        // screen density.
        val dpheight = ScreenUtil.dip2px(this, 60f)
        LogUtil.i("screen dpheight : $dpheight")

        attributes.height = dpheight
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT
        this.window.setAttributes(attributes)
        val tvMessage = findViewById<TextView>(R.id.tv_message)
        // getStringExtra yields null when the extra is missing, which leaves the text view empty.
        val message = intent.getStringExtra("message")
        tvMessage.setText(message)
        // Handler() binds to the main thread's looper here, so finish runs on the UI thread 5000
        // ms later.
        Handler().postDelayed({
            this.finish()
        }, 5000)
    }

    companion object {
        fun start(act: Activity, message: String) {
            val intent = Intent(act, GuideActivity::class.java)
            intent.putExtra("message", message)
            // NEW_TASK launches into a separate task, and EXCLUDE_FROM_RECENTS keeps that task out
            // of the recent-apps list.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            act.startActivity(intent)
        }
    }
}
