/*
 * Lists permission states from PermissionUtil and opens the matching system settings screen when a
 * row is tapped. A guide runs steps 1 to 5 using currentStep and showUsageGuide. Either button in
 * a guide dialog advances the step, and the positive one also leaves for settings. When the user
 * returns, onResume refreshes the list and shows the dialog for the new step. Long-pressing a row
 * opens the same help dialogs outside the guide, leaving the step alone.
 */
package com.talrovel.skipsplashscreen.screen

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.umeng.analytics.MobclickAgent
import com.talrovel.skipsplashscreen.CommonUsageDialog
import com.talrovel.skipsplashscreen.LogUtil
import com.talrovel.skipsplashscreen.MainApplication
import com.talrovel.skipsplashscreen.PermissionAdapter
import com.talrovel.skipsplashscreen.PermissionInfo
import com.talrovel.skipsplashscreen.PermissionItemClickListener
import com.talrovel.skipsplashscreen.PermissionUtil
import com.talrovel.skipsplashscreen.R
import com.talrovel.skipsplashscreen.SkipSplashScreen
import com.talrovel.skipsplashscreen.ToastUtil
import com.talrovel.skipsplashscreen.utils.SharedPreferencesUtil

class PermissionActivity : AppCompatActivity() {
    lateinit var rvPermission: RecyclerView
    lateinit var permissionAdapter: PermissionAdapter
    /**
     * Works as a pair with currentStep. false with -1 means no guide is running, while true with 1
     * to 5 names the next dialog onResume should show.
     */
    var showUsageGuide = false
    var currentStep = -1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permission)
        setSupportActionBar(findViewById(R.id.toolbar_permission))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        initViews()
        val showGuide = intent.getBooleanExtra("showGuide", false)
        // Nothing is shown here. onResume runs right after onCreate and sees step 1, so the access
        // dialog appears then.
        if (showGuide) {
            MobclickAgent.onEvent(this, "showGuide");
            showUsageGuide = true
            currentStep = 1
        }
    }

    /**
     * Example: with step 1, the access dialog shows. A positive tap makes it 2 and opens settings.
     * Returning triggers onResume, which shows the background-work dialog. Steps outside 1 to 5 do
     * nothing.
     */
    private fun showUsageGuide(step: Int) {
        when (step) {
            1 -> showOpenAccessDialog(true)
            2 -> showOpenBackgroundWorkDialog(true)
            3 -> showOpenNotiDialog(true)
            4 -> showOpenRecentDialog(true)
            5 -> {
                // The guide state is cleared before the battery screen opens, so returning from it
                // does not restart any step.
                currentStep = -1
                showUsageGuide = false
                PermissionUtil.openIgnoringBattery(this)
            }
        }
    }

    private fun showOpenBackgroundWorkDialog(addStep: Boolean) {
        MobclickAgent.onEvent(this, "open_backgroundwork_dialog");
        val cdg = CommonUsageDialog(this)
        cdg.setTitle(R.string.open_background_permission)
        // The isHuawei check picks one of two help images, and every other device gets the second.
        if (MainApplication.isHuawei()) {
            cdg.setImageResId(R.mipmap.ic_autostart_help)
        } else {
            cdg.setImageResId(R.mipmap.ic_autostart_help_oppo)
        }
        cdg.setOnClickBottomListener(object : CommonUsageDialog.OnClickBottomListener {
            override fun onPositiveClick() {
                // With addStep false, which is the long-press path, the guide step is left
                // untouched.
                if (addStep) {
                    currentStep++
                }
                cdg.dismiss()
                PermissionUtil.openAutostartSetting(this@PermissionActivity)
            }

            // The step advances, but the next dialog only appears on a later onResume, because
            // closing a dialog does not resume the activity.
            override fun onNegtiveClick() {
                if (addStep) {
                    currentStep++
                }
                cdg.dismiss()
            }
        })
        cdg.show()
    }

    private fun resetShowUsageGuide() {
        showUsageGuide = false
        currentStep = -1
    }

    private fun showOpenAccessDialog(addStep: Boolean) {
        MobclickAgent.onEvent(this, "open_access_dialog");
        val cdg = CommonUsageDialog(this)
        cdg.setTitle(R.string.open_access_title)
        if (MainApplication.isHuawei()) {
            cdg.setImageResId(R.mipmap.ic_access_help)
        } else {
            cdg.setImageResId(R.mipmap.ic_access_help_oppo)
        }
        cdg.setOnClickBottomListener(object : CommonUsageDialog.OnClickBottomListener {
            override fun onPositiveClick() {
                if (addStep) {
                    currentStep++
                }
                cdg.dismiss()
                PermissionUtil.openAccessPermissionSetting(this@PermissionActivity)
            }

            override fun onNegtiveClick() {
                if (addStep) {
                    currentStep++
                }
                cdg.dismiss()
            }
        })
        cdg.show()
    }

    private fun showOpenNotiDialog(addStep: Boolean) {
        MobclickAgent.onEvent(this, "open_noti_dialog");
        val cdg = CommonUsageDialog(this)
        cdg.setTitle(R.string.open_noti_title)
        if (MainApplication.isHuawei()) {
            cdg.setImageResId(R.mipmap.ic_open_noti)
        } else {
            cdg.setImageResId(R.mipmap.ic_open_noti_oppo)
        }
        cdg.setOnClickBottomListener(object : CommonUsageDialog.OnClickBottomListener {
            override fun onPositiveClick() {
                if (addStep) {
                    currentStep++
                }
                cdg.dismiss()
                PermissionUtil.openNotiPermissionSetting(this@PermissionActivity)
            }

            override fun onNegtiveClick() {
                if (addStep) {
                    currentStep++
                }
                cdg.dismiss()
            }
        })
        cdg.show()
    }

    private fun showOpenRecentDialog(addStep: Boolean) {
        MobclickAgent.onEvent(this, "open_recent_dialog");
        val cdg = CommonUsageDialog(this)
        cdg.setTitle(R.string.lock_app)
        if (MainApplication.isHuawei()) {
            cdg.setImageResId(R.mipmap.ic_open_recent)
        } else {
            cdg.setImageResId(R.mipmap.ic_open_recent_oppo)
        }
        cdg.setOnClickBottomListener(object : CommonUsageDialog.OnClickBottomListener {
            override fun onPositiveClick() {
                if (addStep) {
                    currentStep++
                }
                cdg.dismiss()
                lockApp()
            }

            override fun onNegtiveClick() {
                if (addStep) {
                    currentStep++
                }
                cdg.dismiss()
            }
        })
        cdg.show()
    }

    private fun initPermissions() {
        PermissionUtil.initAllPermissions(this, SkipSplashScreen::class.java)
        permissionAdapter.notifyDataSetChanged()
    }

    private fun initViews() {
        findViewById<FrameLayout>(R.id.fl_back).setOnClickListener {
            this.finish()
        }
        // The value is only overwritten when one already exists. A missing or empty value stays as
        // it is, and any stored value becomes "false".
        val firstSetPermission =
            SharedPreferencesUtil.getSPInstance(this).getSP("first_set_permission")
        if (!firstSetPermission.isNullOrEmpty()) {
            SharedPreferencesUtil.getSPInstance(this).putSP("first_set_permission", "false")
        }
        findViewById<TextView>(R.id.tv_permission_help).setOnClickListener {
            // The guide restarts from step 1 and shows its first dialog at once, without waiting
            // for onResume.
            currentStep = 1
            showUsageGuide = true
            showUsageGuide(currentStep)

        }
        initRv()
    }

    override fun onResume() {
        super.onResume()
        // The permission list is refreshed first, so when the user returns from a settings screen
        // the rows show current state before the next guide dialog opens.
        initPermissions()
        LogUtil.i("permisson activity onResume $currentStep")
        // Both the step and the flag must be set, so leftover state from a finished or reset guide
        // shows nothing.
        if (currentStep > 0 && showUsageGuide) {
            showUsageGuide(currentStep)
        }
    }

    private fun lockApp() {
        try {
            val accessibilityServiceOn = PermissionUtil.isAccessibilitySettingsOn(
                this,
                SkipSplashScreen::class.java
            )
            // Without the accessibility service enabled, nothing is sent and the user is asked to
            // turn it on.
            if (!accessibilityServiceOn) {
                ToastUtil.showToast(getString(R.string.open_access_please), this)
            } else {
                // LocalBroadcastManager delivers only to receivers registered for "open_recent" in
                // this app's own process. It never goes to other apps.
                val lockScreenIntent = Intent("open_recent")
                LocalBroadcastManager.getInstance(this).sendBroadcast(lockScreenIntent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initRv() {
        rvPermission = this.findViewById(R.id.rv_permission)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = RecyclerView.VERTICAL
        rvPermission.layoutManager = layoutManager
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        rvPermission.addItemDecoration(dividerItemDecoration)
        rvPermission.itemAnimator = DefaultItemAnimator()
        permissionAdapter = PermissionAdapter(PermissionUtil.getPermissionList())
        rvPermission.adapter = permissionAdapter

        permissionAdapter.setOnAppItemClickListener(object : PermissionItemClickListener {
            override fun onItemClickListener(position: Int, pInfo: PermissionInfo) {
                // Taps branch on the row's permissionValue. Values other than 1, 2, 4, 5 and 7 do
                // nothing.
                if (pInfo.permissionValue == 1) {
                    PermissionUtil.openAccessPermissionSetting(this@PermissionActivity)
                } else if (pInfo.permissionValue == 4) {
                    PermissionUtil.openNotiPermissionSetting(this@PermissionActivity)
                }else if (pInfo.permissionValue == 2) {
                    PermissionUtil.openIgnoringBattery(this@PermissionActivity)
                }  else if (pInfo.permissionValue == 5) {
                    PermissionUtil.openAutostartSetting(this@PermissionActivity)
                } else if (pInfo.permissionValue == 7) {
                    lockApp()
                }
            }

            override fun onItemLongPressListener(position: Int, pInfo: PermissionInfo) {
                // Long presses branch on adapter position rather than permissionValue, so
                // reordering the list changes which dialog a row opens. The dialogs run with
                // addStep false and do not move the guide.
                when (position) {
                    1 -> showOpenAccessDialog(false)
                    2 -> showOpenBackgroundWorkDialog(false)
                    4 -> showOpenNotiDialog(false)
                    5 -> showOpenRecentDialog(false)
                    6 -> PermissionUtil.openIgnoringBattery(this@PermissionActivity)
                }
            }
        })
    }
}
