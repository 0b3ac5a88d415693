package com.talrovel.skipsplashscreen

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings

import androidx.core.app.NotificationManagerCompat

import com.talrovel.skipsplashscreen.screen.GuideActivity

/**
 * The permissions the app asks for, in the order of the permission screen's rows. permissionMap
 * holds the same objects by key, so an update shows in both.
 */
object PermissionUtil {
    private val permissionList = ArrayList<PermissionInfo>()
    val permissionMap = HashMap<String, PermissionInfo>()

    init {
        addPermission("overlay", "悬浮窗权限", 3)
        addPermission("access", "辅助服务", 1)
        addPermission("autostart", "自启动和后台运行", 5)
        addPermission("battery", "忽略电池优化", 2)
        addPermission("notification", "通知权限", 4)
        // Neither autostart nor the lock in recent apps can be read: they stay false.
        addPermission("lock", "在最近任务中锁定", 7)
    }

    private fun addPermission(key: String, name: String, value: Int) {
        val info = PermissionInfo(name, value)
        permissionList.add(info)
        permissionMap[key] = info
    }

    fun getPermissionList(): List<PermissionInfo> {
        return permissionList
    }

    fun initAllPermissions(context: Context, cls: Class<*>) {
        requestAccessPermission(context, cls)
        requestOverflowPermission(context)
        val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        permissionMap["battery"]!!.permissionGranted = pm.isIgnoringBatteryOptimizations(context.packageName)
        permissionMap["notification"]!!.permissionGranted =
            NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    fun requestAccessPermission(context: Context, cls: Class<*>): PermissionInfo {
        val info = permissionMap["access"]!!
        info.permissionGranted = isAccessibilitySettingsOn(context, cls)
        return info
    }

    fun requestOverflowPermission(context: Context): PermissionInfo {
        val info = permissionMap["overlay"]!!
        info.permissionGranted = Settings.canDrawOverlays(context)
        return info
    }

    /** Whether the accessibility service cls is switched on in the system settings. */
    fun isAccessibilitySettingsOn(context: Context, cls: Class<*>): Boolean {
        val services = Settings.Secure.getString(context.contentResolver,
            Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES) ?: return false
        val service = ComponentName(context, cls)
        return services.split(':').any { ComponentName.unflattenFromString(it) == service }
    }

    fun openAccessPermissionSetting(activity: Activity) {
        activity.startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
        GuideActivity.start(activity, activity.getString(R.string.open_access_hint))
    }

    fun openNotiPermissionSetting(context: Context) {
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        context.startActivity(intent)
    }

    fun openIgnoringBattery(context: Context) {
        // Some devices have no activity for this action.
        try {
            val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
            intent.data = Uri.parse("package:" + context.packageName)
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** Autostart has no common system page: the app's details page leads to it. */
    fun openAutostartSetting(context: Context) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.parse("package:" + context.packageName)
        context.startActivity(intent)
    }
}
