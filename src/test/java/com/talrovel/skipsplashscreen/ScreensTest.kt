package com.talrovel.skipsplashscreen

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import com.talrovel.skipsplashscreen.screen.AboutActivity
import com.talrovel.skipsplashscreen.screen.IntroduceActivity
import com.talrovel.skipsplashscreen.screen.PrivacyActivity
import com.talrovel.skipsplashscreen.screen.SettingsActivity
import com.talrovel.skipsplashscreen.screen.UsageHelpActivity
import com.talrovel.skipsplashscreen.utils.SharedPreferencesUtil
import com.youth.banner.Banner
import com.youth.banner.config.BannerConfig

import java.time.Duration

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    /** Taps the entry and starts the screen it asks for. */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> open(from: Activity, entry: Int, screen: Class<T>): T {
        from.findViewById<View>(entry).performClick()
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(screen.name, intent.component!!.className)
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    private fun assertBackCloses(screen: Activity) {
        screen.findViewById<View>(R.id.fl_back).performClick()
        assertTrue(screen.isFinishing)
    }

    private fun assertShows(screen: Activity, text: Int) {
        val found = ArrayList<View>()
        // Matches visible text by substring, ignoring case. single() needs exactly one match.
        screen.window.decorView.findViewsWithText(found, screen.getString(text), View.FIND_VIEWS_WITH_TEXT)
        assertTrue(found.single().isShown)
    }

    private fun about(): AboutActivity {
        return open(TestApps.startMain().get(), R.id.ll_open_about, AboutActivity::class.java)
    }

    @Test
    fun aboutShowsTheVersionAndTellsWhenQQIsMissing() {
        val about = about()
        assertEquals("1.1.6", about.findViewById<TextView>(R.id.tv_version_name).text)
        // With this, a start that no activity resolves throws instead of passing, so the QQ tap
        // reaches the toast.
        shadowOf(about.application).checkActivities(true)
        about.findViewById<View>(R.id.ll_qq).performClick()
        assertEquals(about.getString(R.string.install_qq), ShadowToast.getTextOfLatestToast())
        assertBackCloses(about)
    }

    @Test
    fun introductionLoopsThroughTheThreeImages() {
        val introduce = open(about(), R.id.ll_introduce, IntroduceActivity::class.java)
        val banner = introduce.findViewById<Banner<Int, ImageAdapter>>(R.id.banner_introduce)
        // realCount leaves out the loop padding and currentItem counts it, so only the step
        // between positions is checked.
        assertEquals(3, banner.realCount)
        val first = banner.currentItem
        // One loop period plus a 100 ms margin gives exactly one auto-advance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BannerConfig.LOOP_TIME + 100L))
        assertEquals(first + 1, banner.currentItem)
        assertBackCloses(introduce)
    }

    @Test
    fun privacyShowsWhyTheAppNeedsAccessibility() {
        val privacy = open(about(), R.id.ll_privacy, PrivacyActivity::class.java)
        assertShows(privacy, R.string.privacy_content)
        assertBackCloses(privacy)
    }

    @Test
    fun usageHelpOpensFromTheMainScreen() {
        val usage = open(TestApps.startMain().get(), R.id.ll_open_introduce, UsageHelpActivity::class.java)
        assertShows(usage, R.string.usage_content)
        assertBackCloses(usage)
    }

    @Test
    fun settingsSwitchKeepsTheScrollDirection() {
        val main = TestApps.startMain().get()
        // The preference is written before opening, because the screen reads it when it is
        // created.
        SharedPreferencesUtil.getSPInstance(main).putBoolean("is_scroll_up", true)
        val settings = open(main, R.id.ll_open_settings, SettingsActivity::class.java)
        val swScrollUp = settings.findViewById<SwitchCompat>(R.id.sw_scroll_up)
        assertTrue(swScrollUp.isChecked)
        // The click flips the switch from true to false and stores the new value.
        swScrollUp.performClick()
        assertFalse(SharedPreferencesUtil.getSPInstance(settings).getBooleanByFalse("is_scroll_up"))
        assertBackCloses(settings)
    }
}
