package com.talrovel.skipsplashscreen

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView

import com.talrovel.skipsplashscreen.screen.MainActivity
import com.talrovel.skipsplashscreen.screen.PermissionActivity
import com.talrovel.skipsplashscreen.utils.SharedPreferencesUtil

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startFillsTheTabsAndOffersTheGuide() {
        val activity = TestApps.startMain().get()

        assertEquals(listOf(TestApps.FILTER_APP), activity.filterAppList.map { it.className })
        assertTrue(activity.whiteAppList.any { it.className == TestApps.WHITE_APP })
        assertEquals(1, (activity.filterAppFragment.view as RecyclerView).adapter!!.itemCount)
        val sp = SharedPreferencesUtil.getSPInstance(activity)
        assertEquals(TestApps.FILTER_APP + ",", sp.getSP("filterPackages"))
        assertTrue(sp.getSP("white_app_list")!!.contains(TestApps.WHITE_APP + ","))
        val guide = ShadowDialog.getLatestDialog() as CommonUsageDialog
        assertTrue(guide.isShowing)
        assertEquals("开启使用引导？", guide.title)
        assertFalse(ShadowDialog.getShownDialogs().first().isShowing)

        guide.findViewById<android.view.View>(R.id.btn_positive).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(PermissionActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra("showGuide", false))
    }
}
