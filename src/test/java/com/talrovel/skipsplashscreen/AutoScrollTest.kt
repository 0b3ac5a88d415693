package com.talrovel.skipsplashscreen

import android.accessibilityservice.GestureDescription
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.WindowManagerGlobal
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.blankj.utilcode.util.SPUtils
import com.talrovel.skipsplashscreen.service.autoscroll.FloatingService
import com.talrovel.skipsplashscreen.utils.SharedPreferencesUtil

import java.time.Duration

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AutoScrollTest {
    @Before
    fun forgetSavedPoints() {
        // SPUtils keeps its preferences in a static field that outlives each test's application.
        SPUtils.getInstance().clear()
    }

    private fun idle(seconds: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
    }

    /** The floating window, as MainActivity's entry starts it. */
    private fun openWindow(): ServiceController<FloatingService> {
        ShadowSettings.setCanDrawOverlays(true)
        val main = TestApps.startMain().get()
        main.findViewById<View>(R.id.ll_switch_autoscroll).performClick()
        val intent = shadowOf(main).nextStartedService
        return Robolectric.buildService(FloatingService::class.java, intent).create().startCommand(0, 1)
    }

    private fun window(): View {
        return WindowManagerGlobal.getInstance().windowViews.last { it.id == R.id.ll_root_container }
    }

    private fun click(id: Int) {
        window().findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun strokeEnds(gesture: GestureDescription): List<Pair<Float, Float>> {
        return shadowOf(gesture.getStroke(0).path).points.map { Pair(it.x, it.y) }
    }

    @Test
    fun theEntryOpensTheWindowOnlyWithAccessAndOverlay() {
        TestApps.setAccessibilityOn(true)
        ShadowSettings.setCanDrawOverlays(false)
        val main = TestApps.startMain().get()
        main.findViewById<View>(R.id.ll_switch_autoscroll).performClick()
        assertEquals("当前无权限，请授权", ShadowToast.getTextOfLatestToast())
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", shadowOf(main).nextStartedActivity.action)

        TestApps.setAccessibilityOn(false)
        main.findViewById<View>(R.id.ll_switch_autoscroll).performClick()
        assertEquals("请先打开辅助权限!", ShadowToast.getTextOfLatestToast())

        TestApps.setAccessibilityOn(true)
        val controller = openWindow()
        assertTrue(window().isAttachedToWindow)
        window().findViewById<CheckBox>(R.id.cb_up).isChecked = true
        assertTrue(SharedPreferencesUtil.getSPInstance(main).getBooleanByFalse("is_scroll_up"))
        click(R.id.btn_close_floating)
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
        assertTrue(WindowManagerGlobal.getInstance().windowViews.none { it.id == R.id.ll_root_container })
        controller.destroy()
    }

    @Test
    fun aWindowStoppedFromOutsideTakesItsOverlayAndReceiverAlong() {
        val controller = openWindow()
        val control = window().findViewById<Button>(R.id.btn_start_scroll)
        controller.destroy()
        assertTrue(WindowManagerGlobal.getInstance().windowViews.none { it.id == R.id.ll_root_container })
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(Intent("stop_scroll_refresh"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("开启滑动", control.text)
    }

    @Test
    fun theServiceSwipesBetweenTheSavedPointsEveryWaitTime() {
        val service = TestApps.connectSkipService().get()
        SPUtils.getInstance().put("scroll_points", "{\"p1\":\"100-200\",\"p2\":\"120-900\"}")
        SharedPreferencesUtil.getSPInstance(service).putBoolean("is_scroll_up", true)
        val broadcasts = LocalBroadcastManager.getInstance(service)
        broadcasts.sendBroadcast(Intent("auto_scroll"))
        idle(9)
        assertTrue(shadowOf(service).gesturesDispatched.isEmpty())
        idle(1)
        val swipes = shadowOf(service).gesturesDispatched
        assertEquals(listOf(Pair(120f, 900f), Pair(100f, 200f)), strokeEnds(swipes[0].description()))

        // The swipe already planned keeps its time; the ones after it come every 2 s.
        broadcasts.sendBroadcast(Intent("wait_time").putExtra("wait_time", 2))
        idle(14)
        assertEquals(4, swipes.size)
        broadcasts.sendBroadcast(Intent("pause_scroll"))
        idle(20)
        assertEquals(4, swipes.size)

        // No saved points and downward: along the screen's middle, from a quarter to three quarters.
        SPUtils.getInstance().remove("scroll_points")
        SharedPreferencesUtil.getSPInstance(service).putBoolean("is_scroll_up", false)
        broadcasts.sendBroadcast(Intent("auto_scroll"))
        idle(2)
        val size = ScreenUtil.screenSize(service)
        val x = size.widthPixels / 2f
        assertEquals(listOf(Pair(x, size.heightPixels / 4f), Pair(x, size.heightPixels * 3 / 4f)),
            strokeEnds(swipes[4].description()))
    }

    @Test
    fun aCancelledSwipeStopsScrollingAndFlipsTheWindowsButton() {
        val service = TestApps.connectSkipService().get()
        openWindow()
        click(R.id.btn_start_scroll)
        assertEquals("暂停滑动", window().findViewById<Button>(R.id.btn_start_scroll).text)
        idle(10)
        val swipe = shadowOf(service).gesturesDispatched.single()

        swipe.callback().onCancelled(swipe.description())
        idle(30)
        assertEquals("开启滑动", window().findViewById<Button>(R.id.btn_start_scroll).text)
        assertEquals(1, shadowOf(service).gesturesDispatched.size)
    }

    @Test
    fun theWaitTimeNeverGoesBelowOneSecond() {
        openWindow()
        val sent = ArrayList<Int>()
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                sent.add(intent.getIntExtra("wait_time", -1))
            }
        }, IntentFilter("wait_time"))

        repeat(10) { click(R.id.ib_minus) }
        assertEquals("1", window().findViewById<TextView>(R.id.tv_waittime).text)
        assertEquals("最少1秒", ShadowToast.getTextOfLatestToast())
        assertEquals((9 downTo 1).toList(), sent)
        click(R.id.ib_plus)
        assertEquals(2, sent.last())
    }

    @Test
    fun twoPickedPointsAreSavedAndANewOneDropsTheOldest() {
        openWindow()
        window().findViewById<CheckBox>(R.id.cb_custom_point).isChecked = true
        val tap = { x: Float, y: Float ->
            window().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0))
        }
        tap(300f, 400f)
        click(R.id.btn_confirm)
        assertEquals("请添加2个点", ShadowToast.getTextOfLatestToast())
        assertEquals("", SPUtils.getInstance().getString("scroll_points"))

        tap(500f, 600f)
        tap(700f, 800f)
        val root = window() as FrameLayout
        val circles = (0 until root.childCount).map { root.getChildAt(it) }.filterIsInstance<TextView>()
        assertEquals(listOf("1", "2"), circles.map { it.text.toString() })
        click(R.id.btn_confirm)
        assertEquals("{\"p1\":\"500-600\",\"p2\":\"700-800\"}", SPUtils.getInstance().getString("scroll_points"))
        assertFalse(window().findViewById<CheckBox>(R.id.cb_show).isChecked)
        assertEquals(View.GONE, window().findViewById<View>(R.id.ll_configs_container).visibility)
    }
}
