package com.talrovel.skipsplashscreen

import android.content.Intent
import android.os.Looper
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.talrovel.skipsplashscreen.utils.SharedPreferencesUtil

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SkipSplashScreenTest {
    /** A splash screen: a clickable button that holds the "跳过" text. */
    private class SplashWindow(text: String) {
        val root: AccessibilityNodeInfo = AccessibilityNodeInfo.obtain()
        val button: AccessibilityNodeInfo = AccessibilityNodeInfo.obtain()

        /**
         * The text sits on a child label and only the button is clickable, so a match must click
         * the button to be counted.
         */
        init {
            val label = AccessibilityNodeInfo.obtain()
            label.text = text
            button.isClickable = true
            shadowOf(button).addChild(label)
            shadowOf(root).addChild(button)
        }

        fun clicks(): Int {
            // Only clicks on the button count, not actions on the label.
            return shadowOf(button).performedActions.count { it == AccessibilityNodeInfo.ACTION_CLICK }
        }
    }

    private fun event(type: Int, packageName: String): AccessibilityEvent {
        val event = AccessibilityEvent.obtain(type)
        event.packageName = packageName
        return event
    }

    /**
     * LocalBroadcastManager delivers through the main looper, so idling makes the receivers run
     * before the next step.
     */
    private fun send(service: SkipSplashScreen, action: String) {
        LocalBroadcastManager.getInstance(service).sendBroadcast(Intent(action))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun tapsSkipInAFilteredAppAndTheCounterFollows() {
        val main = TestApps.startMain().get()
        // Set before connecting, because the service reads switchJump when it connects.
        SharedPreferencesUtil.getSPInstance(main).putSP("switchJump", "true")
        val service = TestApps.connectSkipService().get()
        // Text beyond "跳过", such as a countdown, still matches.
        val window = SplashWindow("跳过 5")
        shadowOf(service).setRootInActiveWindow(window.root)

        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, TestApps.FILTER_APP))
        // Runs the posted work, including the counter update in the open main screen.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(1, window.clicks())
        assertEquals("1", SharedPreferencesUtil.getSPInstance(main).getSP("jumpCount"))
        assertEquals("1", main.findViewById<TextView>(R.id.tv_jump_times).text.toString())
    }

    @Test
    fun clicksNothingWhereItMayNot() {
        // Installs the two apps and stores their lists for the service to read.
        TestApps.startMain()
        val controller = TestApps.connectSkipService()
        val service = controller.get()
        val window = SplashWindow("跳过")
        shadowOf(service).setRootInActiveWindow(window.root)
        val stateChanged = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED

        // Skipping switched off: the saved state after a restart, then close_jump.
        service.onAccessibilityEvent(event(stateChanged, TestApps.FILTER_APP))
        assertEquals(0, window.clicks())
        send(service, "open_jump")
        send(service, "close_jump")
        service.onAccessibilityEvent(event(stateChanged, TestApps.FILTER_APP))
        assertEquals(0, window.clicks())

        send(service, "open_jump")
        // A whitelisted app.
        service.onAccessibilityEvent(event(stateChanged, TestApps.WHITE_APP))
        assertEquals(0, window.clicks())
        // A filtered app that app_refresh took out of the list.
        LocalBroadcastManager.getInstance(service).sendBroadcast(Intent("app_refresh").putExtra("filterapps", "a.b,"))
        shadowOf(Looper.getMainLooper()).idle()
        service.onAccessibilityEvent(event(stateChanged, TestApps.FILTER_APP))
        assertEquals(0, window.clicks())

        // A window without the skip text.
        send(service, "close_jump")
        val plain = SplashWindow("广告")
        shadowOf(service).setRootInActiveWindow(plain.root)
        send(service, "open_jump")
        service.onAccessibilityEvent(event(stateChanged, "a.b"))
        assertEquals(0, plain.clicks())

        // The same window once skipped: its content changes are left alone.
        shadowOf(service).setRootInActiveWindow(window.root)
        // This is the first click on this window in the test. The content change after it adds
        // none.
        service.onAccessibilityEvent(event(stateChanged, "a.b"))
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED, "a.b"))
        assertEquals(1, window.clicks())
        assertEquals("1", SharedPreferencesUtil.getSPInstance(service).getSP("jumpCount"))

        // Once destroyed, the service hears no more broadcasts.
        controller.destroy()
        // open_recent would perform a global action if the receiver were still registered.
        send(service, "open_recent")
        assertTrue(shadowOf(service).globalActionsPerformed.isEmpty())
    }
}
