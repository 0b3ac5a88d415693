/*
 * Shows a banner of three introduction images that loops automatically, plus a back button that
 * closes the screen. The banner gets its pages from an ImageAdapter built over a list of drawable
 * resource IDs, in the order they are added.
 */
package com.talrovel.skipsplashscreen.screen

import android.os.Bundle
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity

import com.talrovel.skipsplashscreen.ImageAdapter
import com.talrovel.skipsplashscreen.R
import com.youth.banner.Banner

import java.util.ArrayList

class IntroduceActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_introduce)
        initViews()
    }

    private fun initViews() {
        findViewById<FrameLayout>(R.id.fl_back).setOnClickListener {
            this.finish()
        }
        val banner:Banner<Int, ImageAdapter> = findViewById(R.id.banner_introduce)
        var dataList:ArrayList<Int> = ArrayList();
        dataList.add(R.mipmap.screen1);
        dataList.add(R.mipmap.screen2);
        dataList.add(R.mipmap.screen3);
        banner.setAdapter(ImageAdapter(dataList));
        banner.isAutoLoop(true);
    }
}
