package com.talrovel.skipsplashscreen

import android.accessibilityservice.AccessibilityService
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.talrovel.skipsplashscreen.screen.GuideActivity
import com.talrovel.skipsplashscreen.screen.PermissionActivity

import java.time.Duration

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PermissionActivityTest {
    private fun start(intent: Intent? = null): ActivityController<PermissionActivity> {
        return Robolectric.buildActivity(PermissionActivity::class.java, intent).setup()
    }

    /**
     * All six rows must fit in 480x800 for every holder to exist.
     */
    private fun row(activity: PermissionActivity, position: Int): View {
        val rv = activity.findViewById<RecyclerView>(R.id.rv_permission)
        rv.measure(0, 0)
        rv.layout(0, 0, 480, 800)
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun state(activity: PermissionActivity, position: Int): String {
        return row(activity, position).findViewById<TextView>(R.id.tv_permission_state).text.toString()
    }

    /** The actions started since the last call, the latest first. */
    private fun started(activity: PermissionActivity): List<String?> {
        // This stops at the first null, so it drains the queue, and the next call sees only newer
        // starts.
        return generateSequence { shadowOf(activity).nextStartedActivity }.map { it.action }.toList()
    }

    private fun dialogTitle(): String {
        return ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_title).text.toString()
    }

    private fun pressDialog(button: Int) {
        ShadowDialog.getLatestDialog().findViewById<View>(button).performClick()
    }

    @Test
    fun listShowsEachStateAndATapOpensItsPage() {
        TestApps.setAccessibilityOn(true)
        val controller = start()
        val activity = controller.get()
        // Position 0 still shows "去开启" while accessibility is on.
        assertEquals(6, activity.rvPermission.adapter!!.itemCount)
        assertEquals("辅助服务", row(activity, 1).findViewById<TextView>(R.id.tv_permission_name).text)
        assertEquals("已开启", state(activity, 1))
        assertEquals("去开启", state(activity, 0))

        val pages = mapOf(1 to Settings.ACTION_ACCESSIBILITY_SETTINGS,
            2 to Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            3 to Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
            4 to Settings.ACTION_APP_NOTIFICATION_SETTINGS)
        for ((position, page) in pages) {
            row(activity, position).performClick()
            // Row 1 also starts the guide hint after its page, so the page is the earliest start,
            // which is last in the list.
            assertEquals(page, started(activity).last())
        }

        TestApps.setAccessibilityOn(false)
        // States are refreshed on resume.
        controller.pause().resume()
        assertEquals("去开启", state(activity, 1))
    }

    @Test
    fun longPressShowsTheHelpOfItsRow() {
        val activity = start().get()
        // Clears the setup starts, so the assertNull below sees only what the dialog starts.
        shadowOf(activity).clearNextStartedActivities()

        row(activity, 2).performLongClick()
        assertEquals(activity.getString(R.string.open_background_permission), dialogTitle())
        val image = ShadowDialog.getLatestDialog().findViewById<ImageView>(R.id.iv_image)
        assertEquals(R.mipmap.ic_autostart_help_oppo, shadowOf(image.drawable).createdFromResId)
        // The negative button closes the dialog and starts nothing.
        pressDialog(R.id.btn_negative)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertNull(shadowOf(activity).nextStartedActivity)

        row(activity, 4).performLongClick()
        assertEquals(activity.getString(R.string.open_noti_title), dialogTitle())
        row(activity, 5).performLongClick()
        assertEquals(activity.getString(R.string.lock_app), dialogTitle())

        // Changes Build.MANUFACTURER for the rest of this test, and with it row 1's help image.
        ShadowBuild.setManufacturer("HUAWEI")
        row(activity, 1).performLongClick()
        assertEquals(activity.getString(R.string.open_access_title), dialogTitle())
        val huaweiImage = ShadowDialog.getLatestDialog().findViewById<ImageView>(R.id.iv_image)
        assertEquals(R.mipmap.ic_access_help, shadowOf(huaweiImage.drawable).createdFromResId)
        // The positive button opens the row's settings page.
        pressDialog(R.id.btn_positive)
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, started(activity).last())
    }

    @Test
    fun theGuideWalksStepsOneToFive() {
        // The showGuide extra makes each resume show the next step's dialog.
        val controller = start(Intent().putExtra("showGuide", true))
        val activity = controller.get()
        val titles = listOf(R.string.open_access_title, R.string.open_background_permission,
            R.string.open_noti_title, R.string.lock_app)
        for (title in titles) {
            assertEquals(activity.getString(title), dialogTitle())
            pressDialog(R.id.btn_negative)
            controller.pause().resume()
        }
        // first() is the latest start in the walk.
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, started(activity).first())
        val shown = ShadowDialog.getShownDialogs().size
        // After the last step, a resume shows no further dialog.
        controller.pause().resume()
        assertEquals(shown, ShadowDialog.getShownDialogs().size)

        // The help text starts the walk again at the first step.
        activity.findViewById<View>(R.id.tv_permission_help).performClick()
        assertEquals(activity.getString(R.string.open_access_title), dialogTitle())
    }

    @Test
    fun lockAppOpensRecentsOnlyWithTheServiceOn() {
        val activity = start().get()
        row(activity, 5).performClick()
        assertEquals(activity.getString(R.string.open_access_please), ShadowToast.getTextOfLatestToast())

        // This connects the service, and with it row 5 can act.
        val service = TestApps.connectSkipService().get()
        row(activity, 5).performClick()
        // The recents action runs from the main looper, so it is drained before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(AccessibilityService.GLOBAL_ACTION_RECENTS), shadowOf(service).globalActionsPerformed)
    }

    @Test
    fun accessibilitySettingsComeWithTheGuideHint() {
        val activity = start().get()
        row(activity, 1).performClick()
        val hint = shadowOf(activity).nextStartedActivity
        assertEquals(GuideActivity::class.java.name, hint.component!!.className)

        // Builds the guide from the very intent the row started, so its extras reach it.
        val guide = Robolectric.buildActivity(GuideActivity::class.java, hint).setup().get()
        assertEquals(activity.getString(R.string.open_access_hint), guide.findViewById<TextView>(R.id.tv_message).text)
        // The guide finishes itself within 5 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertTrue(guide.isFinishing)
    }
}
