package com.talrovel.skipsplashscreen

import android.accessibilityservice.AccessibilityService
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.provider.Settings

import com.talrovel.skipsplashscreen.screen.MainActivity

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController

/** What the tests share: launcher apps in the package manager, the accessibility setting, the start. */
object TestApps {
    /**
     * A package in the white list after start.
     */
    const val WHITE_APP = "com.tencent.mm"
    /**
     * A package in the filter list after start.
     */
    const val FILTER_APP = "com.example.news"

    /**
     * Installs the package and a launcher resolve entry, so queries for ACTION_MAIN with
     * CATEGORY_LAUNCHER list it under this label.
     */
    fun installLauncherApp(packageName: String, label: String) {
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        val appInfo = ApplicationInfo()
        appInfo.packageName = packageName
        appInfo.name = label
        val packageInfo = PackageInfo()
        packageInfo.packageName = packageName
        packageInfo.applicationInfo = appInfo
        pm.installPackage(packageInfo)
        pm.setApplicationIcon(packageName, ColorDrawable(Color.BLUE))
        val resolveInfo = ResolveInfo()
        resolveInfo.activityInfo = ActivityInfo()
        resolveInfo.activityInfo.packageName = packageName
        resolveInfo.activityInfo.name = "$packageName.Main"
        resolveInfo.activityInfo.applicationInfo = appInfo
        resolveInfo.activityInfo.nonLocalizedLabel = label
        pm.addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), resolveInfo)
    }

    fun setAccessibilityOn(on: Boolean) {
        val app = RuntimeEnvironment.getApplication()
        // The setting holds flattened "package/class" names. "" means no service is on.
        val service = ComponentName(app, SkipSplashScreen::class.java).flattenToString()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, if (on) service else "")
    }

    /** Starts the launcher activity the manifest names, as the home screen does, and lets it load. */
    @Suppress("UNCHECKED_CAST")
    fun startMain(): ActivityController<MainActivity> {
        // Runs on every start, giving each test the same two apps.
        installLauncherApp(WHITE_APP, "WeChat")
        installLauncherApp(FILTER_APP, "News")
        val app = RuntimeEnvironment.getApplication()
        // Robolectric knows no icon of its own for the app, which is a launcher app too.
        shadowOf(app.packageManager).setApplicationIcon(app.packageName, ColorDrawable(Color.GREEN))
        // The !! fails if the manifest names no launcher activity for this package.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val cls = Class.forName(launch.component!!.className) as Class<MainActivity>
        val controller = Robolectric.buildActivity(cls, launch).setup()
        // Lets the loading posted during setup finish before the tests look.
        shadowOf(Looper.getMainLooper()).idle()
        return controller
    }

    /** Starts the skip service as the system does when the user turns it on. */
    fun connectSkipService(): ServiceController<SkipSplashScreen> {
        // Set first, as the system turns the setting on before it binds the service.
        setAccessibilityOn(true)
        val controller = Robolectric.buildService(SkipSplashScreen::class.java).create()
        // onServiceConnected is protected, and create() alone does not call it, so it is invoked
        // by reflection as the system would.
        val onConnected = AccessibilityService::class.java.getDeclaredMethod("onServiceConnected")
        onConnected.isAccessible = true
        onConnected.invoke(controller.get())
        return controller
    }
}
