package com.talrovel.skipsplashscreen

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView

import com.talrovel.skipsplashscreen.screen.AboutActivity
import com.talrovel.skipsplashscreen.screen.MainActivity
import com.talrovel.skipsplashscreen.screen.PermissionActivity
import com.talrovel.skipsplashscreen.screen.SettingsActivity
import com.talrovel.skipsplashscreen.screen.UsageHelpActivity
import com.talrovel.skipsplashscreen.utils.SharedPreferencesUtil

import java.time.Duration

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Every test starts from TestApps.startMain(), where News is the only filtered app and WeChat is
 * on the white list.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Holds every broadcast heard since listen() was called, in order of delivery, so last() is
     * the newest one.
     */
    private val received = ArrayList<Intent>()

    /**
     * Call this before the action under test, because broadcasts sent earlier are not caught.
     */
    private fun listen(activity: MainActivity, vararg actions: String) {
        val filter = IntentFilter()
        actions.forEach { filter.addAction(it) }
        LocalBroadcastManager.getInstance(activity).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                received.add(intent)
            }
        }, filter)
    }

    /**
     * Runs the main-looper tasks that fall due within millis. With 0, it runs only tasks that are
     * already due.
     */
    private fun idle(millis: Long = 0) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    /**
     * A RecyclerView makes view holders only after layout. Every row must fit in 480x800, or its
     * holder is null and the !! throws.
     */
    private fun shown(fragment: AppFragment): List<String> {
        val rv = fragment.view as RecyclerView
        rv.measure(0, 0)
        rv.layout(0, 0, 480, 800)
        return (0 until rv.adapter!!.itemCount).map {
            rv.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tv_app_name).text.toString()
        }
    }

    /**
     * Each call takes one started activity off the queue. It throws when nothing was started.
     */
    private fun startedClass(activity: MainActivity): String {
        return shadowOf(activity).nextStartedActivity.component!!.className
    }

    @Test
    fun startFillsTheTabsAndOffersTheGuide() {
        val activity = TestApps.startMain().get()

        assertEquals(listOf("News"), shown(activity.filterAppFragment))
        assertTrue(shown(activity.whiteAppFragment).contains("WeChat"))
        val sp = SharedPreferencesUtil.getSPInstance(activity)
        // Each stored list is a run of package names, each followed by a comma, so a one-entry
        // list ends in a comma.
        assertEquals(TestApps.FILTER_APP + ",", sp.getSP("filterPackages"))
        assertTrue(sp.getSP("white_app_list")!!.contains(TestApps.WHITE_APP + ","))
        val guide = ShadowDialog.getLatestDialog() as CommonUsageDialog
        assertTrue(guide.isShowing)
        assertEquals("开启使用引导？", guide.title)
        // The first dialog shown at start is already closed by the time the guide is up.
        assertFalse(ShadowDialog.getShownDialogs().first().isShowing)

        guide.findViewById<View>(R.id.btn_positive).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(PermissionActivity::class.java.name, next.component!!.className)
        // PermissionActivityTest drives the guide steps that this extra turns on.
        assertTrue(next.getBooleanExtra("showGuide", false))
    }

    @Test
    fun tappingAnAppMovesItToTheFrontOfTheOtherTab() {
        val activity = TestApps.startMain().get()
        listen(activity, "app_refresh")
        val sp = SharedPreferencesUtil.getSPInstance(activity)

        val rv = activity.filterAppFragment.view as RecyclerView
        // This lays out the list so that the holder at position 0 exists.
        shown(activity.filterAppFragment)
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        assertEquals("News", shown(activity.whiteAppFragment)[0])
        assertEquals(listOf<String>(), shown(activity.filterAppFragment))
        // The moved app goes to the front of the white list.
        assertTrue(sp.getSP("white_app_list")!!.startsWith(TestApps.FILTER_APP + ","))
        // Removing the last filtered app stores "", not null.
        assertEquals("", sp.getSP("filterPackages"))
        // app_refresh carries the whole new filter list in "filterapps".
        assertEquals("", received.last().getStringExtra("filterapps"))

        (activity.whiteAppFragment.view as RecyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        assertEquals(listOf("News"), shown(activity.filterAppFragment))
        assertFalse(sp.getSP("white_app_list")!!.contains(TestApps.FILTER_APP))
        assertEquals(TestApps.FILTER_APP + ",", received.last().getStringExtra("filterapps"))
    }

    @Test
    fun searchNarrowsBothTabsAndClearingRestoresThem() {
        val activity = TestApps.startMain().get()
        val searchView = activity.findViewById<SearchView>(R.id.searchview)
        val whiteCount = shown(activity.whiteAppFragment).size

        // The name or the package, case ignored.
        searchView.setQuery("NEWS", true)
        assertEquals(listOf("News"), shown(activity.filterAppFragment))
        assertEquals(listOf<String>(), shown(activity.whiteAppFragment))
        // This matches WeChat by its package com.tencent.mm, not by its label.
        searchView.setQuery("TENCENT", true)
        assertEquals(listOf("WeChat"), shown(activity.whiteAppFragment))
        assertEquals(listOf<String>(), shown(activity.filterAppFragment))

        // An empty submit changes nothing.
        val listener = SearchView::class.java.getDeclaredField("mOnQueryChangeListener")
        listener.isAccessible = true
        (listener.get(searchView) as SearchView.OnQueryTextListener).onQueryTextSubmit("")
        assertEquals(listOf("WeChat"), shown(activity.whiteAppFragment))

        // A text change alone, with no submit, restores both lists.
        searchView.setQuery("", false)
        assertEquals(listOf("News"), shown(activity.filterAppFragment))
        assertEquals(whiteCount, shown(activity.whiteAppFragment).size)
    }

    @Test
    fun withoutAccessTheSwitchStaysOffAndThePermissionScreenOpens() {
        val activity = TestApps.startMain().get()
        // Clears what setup started, so startedClass reads only what the click starts.
        shadowOf(activity).clearNextStartedActivities()

        activity.findViewById<SwitchCompat>(R.id.sw_access).performClick()
        // The click toggles the switch, so the activity must turn it back off.
        assertFalse(activity.swAccess.isChecked)
        assertEquals("请先打开辅助监听广告服务", ShadowToast.getTextOfLatestToast())
        assertEquals(PermissionActivity::class.java.name, startedClass(activity))
        // Nothing was written, so the value is null here, unlike the "" written when skipping is
        // turned off.
        assertEquals(null, SharedPreferencesUtil.getSPInstance(activity).getSP("switchJump"))

        activity.findViewById<View>(R.id.ll_switch_service).performClick()
        assertEquals(PermissionActivity::class.java.name, startedClass(activity))
    }

    @Test
    fun withAccessTheSwitchAndTheServiceRowTurnSkippingOnAndOff() {
        // The setting is set before start, because the activity reads it at start.
        TestApps.setAccessibilityOn(true)
        val activity = TestApps.startMain().get()
        listen(activity, "open_jump", "close_jump")
        val sp = SharedPreferencesUtil.getSPInstance(activity)
        val notifications = shadowOf(activity.getSystemService(NotificationManager::class.java))

        activity.swAccess.performClick()
        // The switch work has to be done within 100 ms of looper time.
        idle(100)
        assertEquals("true", sp.getSP("switchJump"))
        // Turning skipping on posts one notification, and turning it off cancels it.
        assertEquals(1, notifications.allNotifications.size)
        assertEquals("open_jump", received.last().action)

        // The service row toggles the switch both ways.
        activity.findViewById<View>(R.id.ll_switch_service).performClick()
        idle(100)
        assertFalse(activity.swAccess.isChecked)
        assertEquals("", sp.getSP("switchJump"))
        assertEquals(0, notifications.allNotifications.size)
        assertEquals("close_jump", received.last().action)

        activity.findViewById<View>(R.id.ll_switch_service).performClick()
        idle(100)
        assertTrue(activity.swAccess.isChecked)
        assertEquals("true", sp.getSP("switchJump"))
    }

    @Test
    fun everyResumeShowsTheAccessState() {
        val controller = TestApps.startMain()
        val status = controller.get().findViewById<TextView>(R.id.tv_access_status)
        assertEquals(controller.get().getString(R.string.access_is_closed), status.text)

        TestApps.setAccessibilityOn(true)
        // The status text is re-read on every resume.
        controller.pause().resume()
        assertEquals(controller.get().getString(R.string.access_already_open), status.text)
    }

    @Test
    fun menuAndEntriesOpenTheirScreens() {
        val activity = TestApps.startMain().get()
        shadowOf(activity).clearNextStartedActivities()
        val menu = activity.findViewById<Toolbar>(R.id.toolbar_main).menu

        menu.performIdentifierAction(-16711936, 0)
        assertEquals(SettingsActivity::class.java.name, startedClass(activity))
        menu.performIdentifierAction(-65536, 0)
        assertEquals(AboutActivity::class.java.name, startedClass(activity))

        val entries = mapOf(R.id.ll_open_settings to SettingsActivity::class.java,
            R.id.ll_open_introduce to UsageHelpActivity::class.java,
            R.id.ll_open_permission to PermissionActivity::class.java,
            R.id.ll_open_about to AboutActivity::class.java)
        // Each click consumes its one started activity, so the entries are checked in turn.
        for ((id, screen) in entries) {
            activity.findViewById<View>(id).performClick()
            assertEquals(screen.name, startedClass(activity))
        }
    }
}
