package com.talrovel.skipsplashscreen

import android.accessibilityservice.AccessibilityService
import android.accessibilityservice.GestureDescription
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Path
import android.os.Handler
import android.os.Looper
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.blankj.utilcode.util.SPUtils
import com.talrovel.skipsplashscreen.utils.SharedPreferencesUtil

import org.json.JSONObject

/**
 * The accessibility service: in the filtered apps it taps the "跳过" button of splash-screen ads,
 * and it performs the swipes that the floating window commands.
 */
class SkipSplashScreen : AccessibilityService() {
    private var isJumpOn = false
    private var filterPackages: List<String> = emptyList()
    /** Set once the skip button of the current window is tapped; a new window clears it. */
    private var isWindowSkipped = false
    private var waitTime = 10
    private var isScrollUp = false
    private val handler = Handler(Looper.getMainLooper())

    private val scrollTask = object : Runnable {
        override fun run() {
            swipe()
            handler.postDelayed(this, waitTime * 1000L)
        }
    }

    private val mMessageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            LogUtil.i("skip service action # " + intent.action)
            when (intent.action) {
                "app_refresh" -> filterPackages = splitPackages(intent.getStringExtra("filterapps"))
                "open_jump" -> isJumpOn = true
                "close_jump" -> isJumpOn = false
                "open_recent" -> performGlobalAction(GLOBAL_ACTION_RECENTS)
                "auto_scroll" -> {
                    isScrollUp = SharedPreferencesUtil.getSPInstance(this@SkipSplashScreen).getBooleanByFalse("is_scroll_up")
                    handler.removeCallbacks(scrollTask)
                    handler.postDelayed(scrollTask, waitTime * 1000L)
                }
                "pause_scroll", "stop_scroll" -> handler.removeCallbacks(scrollTask)
                "wait_time" -> waitTime = intent.getIntExtra("wait_time", waitTime)
            }
        }
    }

    override fun onServiceConnected() {
        super.onServiceConnected()
        val sp = SharedPreferencesUtil.getSPInstance(this)
        isJumpOn = !sp.getSP("switchJump").isNullOrEmpty()
        filterPackages = splitPackages(sp.getSP("filterPackages"))
        val intentFilter = IntentFilter()
        for (action in listOf("app_refresh", "open_jump", "close_jump", "open_recent",
                "auto_scroll", "pause_scroll", "stop_scroll", "wait_time")) {
            intentFilter.addAction(action)
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, intentFilter)
    }

    private fun splitPackages(packages: String?): List<String> {
        return packages?.split(",")?.filter { it.isNotEmpty() } ?: emptyList()
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent) {
        if (event.eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            isWindowSkipped = false
        }
        val packageName = event.packageName?.toString()
        if (!isJumpOn || isWindowSkipped || packageName == null || !filterPackages.contains(packageName)) {
            return
        }
        val skipNode = findSkipNode(rootInActiveWindow) ?: return
        var target: AccessibilityNodeInfo? = skipNode
        while (target != null && !target.isClickable) {
            target = target.parent
        }
        (target ?: skipNode).performAction(AccessibilityNodeInfo.ACTION_CLICK)
        isWindowSkipped = true
        val sp = SharedPreferencesUtil.getSPInstance(this)
        val jumpCount = (sp.getSP("jumpCount")?.toIntOrNull() ?: 0) + 1
        sp.putSP("jumpCount", jumpCount.toString())
        LogUtil.i("skipped in $packageName # $jumpCount")
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("jump_count"))
    }

    private fun findSkipNode(node: AccessibilityNodeInfo?): AccessibilityNodeInfo? {
        if (node == null) {
            return null
        }
        if (node.text?.contains("跳过") == true) {
            return node
        }
        for (i in 0 until node.childCount) {
            findSkipNode(node.getChild(i))?.let { return it }
        }
        return null
    }

    /**
     * Swipes between the two points saved by the floating window, or along the screen's middle
     * when none are saved: from the lower point to the upper one when scrolling up.
     */
    private fun swipe() {
        val metrics = ScreenUtil.screenSize(this)
        val middleX = metrics.widthPixels / 2f
        var ends = listOf(listOf(middleX, metrics.heightPixels * 3 / 4f), listOf(middleX, metrics.heightPixels / 4f))
        val points = SPUtils.getInstance().getString("scroll_points")
        if (points.isNotEmpty()) {
            val json = JSONObject(points)
            ends = listOf("p1", "p2").map { key -> json.getString(key).split("-").map { it.toFloat() } }
        }
        // The lower point first: scrolling up swipes from it to the upper one.
        val lowerFirst = ends.sortedByDescending { it[1] }
        val (from, to) = if (isScrollUp) lowerFirst else lowerFirst.reversed()
        val path = Path()
        path.moveTo(from[0], from[1])
        path.lineTo(to[0], to[1])
        val gesture = GestureDescription.Builder()
            .addStroke(GestureDescription.StrokeDescription(path, 0, 500))
            .build()
        dispatchGesture(gesture, object : GestureResultCallback() {
            override fun onCancelled(gestureDescription: GestureDescription?) {
                handler.removeCallbacks(scrollTask)
                LocalBroadcastManager.getInstance(this@SkipSplashScreen).sendBroadcast(Intent("stop_scroll_refresh"))
            }
        }, null)
    }

    override fun onInterrupt() {
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacks(scrollTask)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver)
    }
}
