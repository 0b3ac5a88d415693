package com.talrovel.skipsplashscreen.screen

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.PowerManager
import android.provider.Settings
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.umeng.analytics.MobclickAgent
import com.talrovel.skipsplashscreen.AppFragment
import com.talrovel.skipsplashscreen.AppFragmentListener
import com.talrovel.skipsplashscreen.AppInfo
import com.talrovel.skipsplashscreen.AppUtil
import com.talrovel.skipsplashscreen.CommonUsageDialog
import com.talrovel.skipsplashscreen.LogUtil
import com.talrovel.skipsplashscreen.PermissionUtil
import com.talrovel.skipsplashscreen.R
import com.talrovel.skipsplashscreen.ScreenUtil
import com.talrovel.skipsplashscreen.SkipSplashScreen
import com.talrovel.skipsplashscreen.ToastUtil
import com.talrovel.skipsplashscreen.service.autoscroll.FloatingService
import com.talrovel.skipsplashscreen.utils.NotificationUtils
import com.talrovel.skipsplashscreen.utils.SharedPreferencesUtil
import com.talrovel.skipsplashscreen.utils.loadDialogUtils

class MainActivity : AppCompatActivity() {

    var isFirstLoad: Boolean = false;
    var isAccessOn: Boolean = false
    var appList: ArrayList<AppInfo> = ArrayList();
    private var whiteAppClassList: List<String> = listOf(
        "com.tencent.mobileqq",
        "com.tencent.mm",
        "com.talrovel.skipsplashscreen",
        "com.android.settings",
        "com.android.launcher"
    );
    lateinit var tabTitle: TabLayout;
    lateinit var vpFragments: ViewPager;
    var whiteAppString: String = "";
    var filterAppList: ArrayList<AppInfo> = ArrayList();
    var whiteAppList: ArrayList<AppInfo> = ArrayList();
    var systemAppList: ArrayList<AppInfo> = ArrayList();
    var fragmentList : ArrayList<Fragment> = ArrayList();
    var titleList: ArrayList<String> = ArrayList();
    lateinit var tvAccessStatus: TextView;
    lateinit var tvJumpTimes: TextView;
    lateinit var swAccess: SwitchCompat;
    var isLoadedApp: Boolean = false;
    companion object {
        @JvmField
        var isStart = false;
    }
    private var loadingDialog: Dialog? = null;
    private var llAutoScroll: LinearLayout? = null;
    var flowServiceStarted:Boolean = false;



    private val mHandler = Handler(Handler.Callback { message ->
        if (message.what == 100) {
            loadDialogUtils.closeDialog(loadingDialog);
            refreshFragments();
            showGuideActivity();
        }

        true;
    });

    private fun initScreenSize() {
        val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager;
        val screenWidth = wm.defaultDisplay.width;
        val screenHeigh = wm.defaultDisplay.height;
        LogUtil.i("screen size " + screenWidth + " # " + screenHeigh);
    }

    private fun showGuideActivity() {
        if (isFirstLoad) {
            val usageDialog = CommonUsageDialog(this);
            usageDialog.title = "开启使用引导？";
            usageDialog.setImageResId(R.mipmap.ic_autostart_help);
            usageDialog.setOnClickBottomListener(object : CommonUsageDialog.OnClickBottomListener {
                override fun onPositiveClick() {
                    usageDialog.dismiss();
                    val intent = Intent(this@MainActivity, PermissionActivity::class.java);
                    intent.putExtra("showGuide", true);
                    startActivity(intent);
                }

                override fun onNegtiveClick() {
                    usageDialog.dismiss();
                }

            })
            usageDialog.show();
        }
    }
    /**
     * 系统应用Fragment
     * */
    var systemAppFragment = AppFragment.newInstance()
            .setAppFragmentListener(object : AppFragmentListener {
                override fun onAppItemClick(app: AppInfo) {
                    // systemAppFragment is never added to the pager, so this path runs only if
                    // that fragment is shown elsewhere.
                    systemAppList.remove(app)
                    filterAppList.add(0, app);
                    refreshFragments();
                    sendMessage();
                }

                override fun onAppFragmentReady() {
                }
            });
    /**
     * 白名单的应用
     * */
    var whiteAppFragment = AppFragment.newInstance()
            .setAppFragmentListener(object : AppFragmentListener {
                override fun onAppItemClick(app: AppInfo) {
                    whiteAppList.remove(app)
                    filterAppList.add(0, app);
                    refreshFragments();
                    sendMessage();
                }

                override fun onAppFragmentReady() {
                }
            });
    /**
     * 屏蔽的应用
     * */
    var filterAppFragment = AppFragment.newInstance()
            .setAppFragmentListener(object : AppFragmentListener {
                // Moving an app adds it at the front of the other list so it shows on top. The
                // steps run in order: refreshFragments() redraws and saves the whitelist, then
                // sendMessage() publishes the new filter list.
                override fun onAppItemClick(app: AppInfo) {
                    filterAppList.remove(app)
                    whiteAppList.add(0, app);
                    refreshFragments();
                    sendMessage();
                }

                override fun onAppFragmentReady() {
                }
            });

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById(R.id.toolbar_main));
        supportActionBar?.setDisplayShowTitleEnabled(false);

        initViews();
        loadDatas();
        registerBroadcast();
        initScreenSize();

        initAutoClick();
    }

    private fun initAutoClick() {
    }


    @Suppress("DEPRECATION")
    private fun registerBroadcast() {
        // 注册本地广播监听器
        val intentFilter = IntentFilter()
        intentFilter.addAction("jump_count");
        // Registered in onCreate and released in onDestroy, so updates also arrive while the
        // activity is paused.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(mMessageReceiver, intentFilter)
    }

    private val mMessageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.getAction()
            LogUtil.i("send action # " + action);
            if ("jump_count" == action) {
                // The count is read from preferences, not from the intent, so the broadcast acts
                // only as a signal to refresh.
                val timesNum = SharedPreferencesUtil.getSPInstance(this@MainActivity).getSP("jumpCount");
                tvJumpTimes.text = timesNum;
            }

        }
    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menu?.add(Menu.FIRST, -65536, 4, R.string.about);
        menu?.add(Menu.FIRST, -16711936, 2, R.string.settings);
        return true;
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Items are matched by their order value, not their id. Menu.FIRST is 1, so FIRST + 1 = 2
        // is the settings item and FIRST + 3 = 4 is the about item added in onCreateOptionsMenu.
        // Changing an order there needs the same change here.
        when(item.order){
            Menu.FIRST + 1 -> {
                openSettings();
            }
            Menu.FIRST + 3 -> {
                openAbout();
            }
        }
        return true;
    }

    private fun loadDatas() {
        val jumpTimesStr = SharedPreferencesUtil.getSPInstance(this).getSP("jumpCount");
        // A null value leaves the layout's text as it is. An empty string shows "0".
        if (jumpTimesStr != null && jumpTimesStr.length != 0) {
            tvJumpTimes.text = jumpTimesStr;
        }else if (jumpTimesStr != null) {
            tvJumpTimes.text = "0";
        }
        val switchData = SharedPreferencesUtil.getSPInstance(this).getSP("switchJump");
        // The switch shows as on only if the saved flag is set and access permission is granted.
        if (switchData != null && switchData.length != 0 && PermissionUtil.requestAccessPermission(this, SkipSplashScreen::class.java).permissionGranted) {
            swAccess.isChecked = true;
        }else {
            swAccess.isChecked = false;
        }
        val loadingStr = getString(R.string.loading);
        loadingDialog = loadDialogUtils.createLoadingDialog(this, loadingStr)

    }

    override fun onResume() {
        super.onResume()
        initPermissions()
        MobclickAgent.onResume(this);

        // The app list loads once per activity instance. Later resumes only refresh the permission
        // state.
        if (!isLoadedApp) {
            isLoadedApp = true;
            LogUtil.i("activity load app async");
            loadAppsAsync();
        }
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this);
    }


    private fun initPermissions() {
        PermissionUtil.initAllPermissions(this, SkipSplashScreen::class.java);
        val accessInfo = PermissionUtil.permissionMap["access"];
        // Called from every onResume, so the status text follows changes made in system settings
        // while away. The !! throws if permissionMap has no "access" entry.
        isAccessOn = accessInfo?.permissionGranted!!;
        if (isAccessOn) {
            tvAccessStatus.text = getString(R.string.access_already_open);
        }else {
            tvAccessStatus.text = getString(R.string.access_is_closed);
        }
        val switchData = SharedPreferencesUtil.getSPInstance(this).getSP("switchJump");
        // The switch shows on only when the stored flag is non-empty and access is granted. This
        // repeats the check in loadDatas() so the two stay consistent.
        if ((switchData == null || switchData.length == 0) || !accessInfo!!.permissionGranted) {
            swAccess.isChecked = false;
        }else {
            swAccess.isChecked = true;
        }
    }

    private fun initViews() {
        initTabs();
        initSearchView();
        findViewById<LinearLayout>(R.id.ll_switch_service).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                openPermisisons();
            }
        })
        findViewById<LinearLayout>(R.id.ll_open_settings).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                openSettings();
            }
        })
        findViewById<LinearLayout>(R.id.ll_open_introduce).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                openIntroduce();
            }
        })
        findViewById<LinearLayout>(R.id.ll_open_permission).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                startActivity(Intent(this@MainActivity, PermissionActivity::class.java));
            }
        })
        findViewById<LinearLayout>(R.id.ll_open_about).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                openAbout()
            }
        })
        tvAccessStatus = findViewById<TextView>(R.id.tv_access_status);
        tvJumpTimes = findViewById<TextView>(R.id.tv_jump_times);
        swAccess = findViewById<SwitchCompat>(R.id.sw_access);
        llAutoScroll = findViewById<LinearLayout>(R.id.ll_switch_autoscroll);
        swAccess.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!PermissionUtil.requestAccessPermission(this@MainActivity, SkipSplashScreen::class.java).permissionGranted) {
                    ToastUtil.showToast("请先打开辅助监听广告服务", this@MainActivity);
                    openPermisisons();
                }
            }
        });
        swAccess.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // Without permission the switch is forced back to false. Because isChecked is then
                // already false, setting it again does not fire this listener, so it does not
                // loop.
                if (!PermissionUtil.requestAccessPermission(this@MainActivity, SkipSplashScreen::class.java).permissionGranted) {
                    swAccess.isChecked = false;
                }else if (isChecked){
                    openSwitchJumpAds();
                }else {
                    closeSwitchJumpAds();
                }
            }
        })

        llAutoScroll?.setOnClickListener {
            if (!PermissionUtil.requestAccessPermission(this, SkipSplashScreen::class.java).permissionGranted) {
                ToastUtil.showToast("请先打开辅助权限!", this@MainActivity);
            }else {
                // Both branches call openOverflowWindow(), which checks the overlay permission
                // itself on M and later.
                if (PermissionUtil.requestOverflowPermission(this).permissionGranted) {
                    openOverflowWindow();
                }else {
                    openOverflowWindow();
                }
            }

        }

    }

    private fun openOverflowWindow() {
        // Overlay permission is a runtime grant only from M onward. Earlier versions start the
        // service directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                requestOverflowPermission();
            }else {
                openOverflowWindowImpl();
            }
        }else {
            openOverflowWindowImpl();
        }
    }

    private fun openOverflowWindowImpl() {
        // The service is started only when it is not already running, so repeated taps do not
        // restart it. The service receives the screen size in pixels.
        if (!AppUtil.isServiceRunning(this, "com.talrovel.skipsplashscreen.service.autoscroll.FloatingService")) {
            val screenData = ScreenUtil.screenSize(this);
            val intent = Intent(this, FloatingService::class.java);
            intent.putExtra("screenWidth", screenData.widthPixels);
            intent.putExtra("screenHeight", screenData.heightPixels);
            LogUtil.i("screen size " + screenData.widthPixels + " # " + screenData.heightPixels);
            startService(intent);
            flowServiceStarted = true;
        }
    }

    private fun requestOverflowPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                ToastUtil.showToast("当前无权限，请授权", this);
                val intent =  Intent();
                intent.action = "android.settings.action.MANAGE_OVERLAY_PERMISSION";
                intent.data = Uri.parse("package:" + packageName);
                // Sends the user to this package's overlay settings page. Request code 0 is not
                // handled in this activity.
                startActivityForResult(intent, 0);
            }
        }

    }

    private fun initSearchView() {
        val searchView = findViewById<SearchView>(R.id.searchview);
        searchView.setOnCloseListener(object : SearchView.OnCloseListener {
            override fun onClose(): Boolean {
                whiteAppFragment.restoreAppList();
                filterAppFragment.restoreAppList();
                return false;
            }
        });

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(keywords: String?): Boolean {
                // Empty submissions are ignored. Both lists are filtered with the same keywords so
                // the two tabs stay in step.
                if (keywords != null && keywords.length > 0) {
                    MobclickAgent.onEvent(this@MainActivity, "search_app", keywords);
                    whiteAppFragment.refreshWithWords(keywords);
                    filterAppFragment.refreshWithWords(keywords);
                }
                // Returning false lets SearchView also apply its default handling.
                return false;
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Clearing the query restores both full lists, the same as closing the search.
                if (newText ==null || newText.length == 0) {
                    whiteAppFragment.restoreAppList();
                    filterAppFragment.restoreAppList();
                }
                return false;
            }
        });

    }


    private fun openSwitchJumpAds() {
        // "switchJump" holds "true" when on and "" when off. Readers treat null or empty as off.
        SharedPreferencesUtil.getSPInstance(this).putSP("switchJump", "true");
        NotificationUtils.senOpenNotiBroadcast(this);
        // The local "open_jump" broadcast is sent 100 ms after the notification broadcast, not
        // together with it.
        Handler().postDelayed(Runnable {
            val intent = Intent("open_jump");
            LocalBroadcastManager.getInstance(this@MainActivity).sendBroadcast(intent);
        }, 100)
    }
    private fun closeSwitchJumpAds() {
        SharedPreferencesUtil.getSPInstance(this).putSP("switchJump", "");
        NotificationUtils.sendCloseNotiBroadcast(this);
        Handler().postDelayed(Runnable {
            val intent = Intent("close_jump");
            LocalBroadcastManager.getInstance(this@MainActivity).sendBroadcast(intent);
        }, 100)
    }

    private fun openIntroduce() {
        MobclickAgent.onEvent(this, "open_usagehelp");
        startActivity(Intent(this, UsageHelpActivity::class.java));
    }

    private fun openSettings() {
        startActivity(Intent(this, SettingsActivity::class.java));
    }

    private fun openAbout() {
        startActivity(Intent(this, AboutActivity::class.java));
    }

    private fun refreshFragments() {
        systemAppFragment.refresh();
        filterAppFragment.refresh();
        whiteAppFragment.refresh();
        // Persists the whitelist in the same trailing-comma form that loadWhiteAppList() reads
        // back, e.g. two apps give "a,b,". An empty list stores "".
        var whiteApps = "";
        for (app in whiteAppList) {
            whiteApps = whiteApps + app.className + ",";
        }
        LogUtil.i("white app list # " + whiteApps);
        SharedPreferencesUtil.getSPInstance(this).putSP("white_app_list", whiteApps);
    }

    private fun openPermisisons() {
        if (!PermissionUtil.requestAccessPermission(this, SkipSplashScreen::class.java).permissionGranted) {
            startActivity(Intent(this, PermissionActivity::class.java));
        }else {
            switchJumpAds();
        }
    }

    private fun switchJumpAds() {
        // Flips the "switchJump" state written by openSwitchJumpAds(); the switch's listener turns
        // skipping on or off.
        val switchData = SharedPreferencesUtil.getSPInstance(this).getSP("switchJump");
        if (switchData == null || switchData.length == 0) {
            swAccess.isChecked = true;
        }else {
            swAccess.isChecked = false;
        }

    }

    private fun sendMessage() {
        // Posted rather than run inline, so the broadcast goes out after the current click
        // handling has finished.
        mHandler.post( object : Runnable {
            override fun run() {
                val intent = Intent("app_refresh");
                intent.putExtra("filterapps", initFilterPackages());
                LocalBroadcastManager.getInstance(this@MainActivity).sendBroadcast(intent);
            }
        })
    }

    private fun requestBackgroundWork() {
        if (!isIgnoringBatteryOptimizations()) {
            requestIgnoreBatteryOptimizations();
        }
    }

    private fun initTabs() {
        tabTitle = findViewById<TabLayout>(R.id.tabTitle);
        vpFragments = findViewById<ViewPager>(R.id.vpFragments);
        // The index order here must match titleList and the tabs added below: 0 is filtered apps,
        // 1 is whitelisted apps.
        fragmentList.add(filterAppFragment);
        fragmentList.add(whiteAppFragment);
        val filterTitle:String = getString(R.string.filter_app);
        val whiteTitle:String = getString(R.string.white_app);
        titleList.add(filterTitle);
        titleList.add(whiteTitle);

        tabTitle.addTab(tabTitle.newTab().setText(filterTitle));
        tabTitle.addTab(tabTitle.newTab().setText(whiteTitle));
        vpFragments.adapter = object : FragmentPagerAdapter(supportFragmentManager) {

            override fun getItem(position: Int): Fragment {
                return fragmentList.get(position);
            }

            override fun getCount(): Int {
                return fragmentList.size;
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return titleList.get(position);
            }
        }
        // The ViewPager adapter supplies the tab labels through getPageTitle, which keeps the tabs
        // and pages in step.
        tabTitle.setupWithViewPager(vpFragments, true);
        initAppFragments();
    }

    private fun initAppFragments() {
        // The fragments share these list instances, so changes made to the lists appear after
        // refresh().
        filterAppFragment.apps = filterAppList;
        whiteAppFragment.apps = whiteAppList;
    }

    /**
     * Requires API 23 or later, so callers on older versions must check SDK_INT first.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    fun isIgnoringBatteryOptimizations(): Boolean {
        val pwm = getSystemService(Context.POWER_SERVICE) as PowerManager
        return pwm.isIgnoringBatteryOptimizations(getPackageName())
    }



    @RequiresApi(api = Build.VERSION_CODES.M)
    fun requestIgnoreBatteryOptimizations() {
        // Some devices have no activity for this action, and the exception from startActivity is
        // caught here.
        try {
            val intent = Intent()
            intent.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
            intent.data = Uri.parse("package:" + getPackageName())
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 在主线程中看载入App
     * */
    private fun loadAppsAsync() {
        // Posting to mHandler runs loadApps() on the main thread after onResume returns, not on a
        // worker thread. The loading dialog can be shown first, but the UI is blocked during the
        // package scan.
        mHandler.post(object : Runnable {
            override fun run() {
                loadApps();
                // Sent only after loadApps() returns, so the dialog closes and the fragments
                // refresh once both app lists are filled.
                mHandler.sendEmptyMessage(100);
            }
        })
    }
    /**
     * 初始化白名单应用
     * */
    private fun loadWhiteAppList() {
        val isLoadSP = SharedPreferencesUtil.getSPInstance(this).getSP("first_load");
        // A missing or empty "first_load" value marks a first launch. The defaults are written
        // once, and the marker keeps later launches from overwriting the user's list.
        if (isLoadSP == null || isLoadSP.length  ==0) {
            isFirstLoad = true;
            SharedPreferencesUtil.getSPInstance(this).putSP("first_load", "loaded");
            for (str in whiteAppClassList) {
                // Builds a trailing-comma list, e.g.
                // "com.tencent.mobileqq,com.tencent.mm,...,com.android.launcher,".
                whiteAppString += (str + ",");
            }
            SharedPreferencesUtil.getSPInstance(this).putSP("white_app_list", whiteAppString);
        }else {
            isFirstLoad = false;
            // Relies on "white_app_list" having been stored whenever "first_load" was. The !!
            // throws if it is absent.
            whiteAppString = SharedPreferencesUtil.getSPInstance(this).getSP("white_app_list")!!;
        }
    }

    private fun loadAppsImpl() {
        LogUtil.i("init white list # " + whiteAppString);
        val mainIntent = Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        //获取所有Launcher应用的信息
        val resolveInfos = packageManager.queryIntentActivities(mainIntent, 0);
        val size = resolveInfos.size;
        val whiteApps = whiteAppString.split(",");
        // One AppInfo is built per launcher activity. A package with two launcher activities
        // therefore appears twice.
        for (i in 0..size-1) {
            var resolveInfo = resolveInfos[i];
            var className = resolveInfo.activityInfo.packageName;
            val appName = resolveInfo.activityInfo.loadLabel(packageManager);
            val pi = applicationContext.packageManager.getPackageInfo(className, 0)
            val icon = packageManager.getApplicationIcon(className);
            val appInfo = AppInfo();
            appInfo.appName = appName.toString();
            appInfo.className = className;
            // Membership is a whole entry of the comma-joined string, so "com.tencent.m" is not
            // taken for "com.tencent.mm".
            appInfo.isChecked = whiteApps.contains(className);
            appInfo.resolveInfo = resolveInfo;
            appInfo.appIcon = icon;
            appInfo.isSystemApp = !AppUtil.isUserApp(pi);
            // Every launcher entry goes into exactly one of filterAppList or whiteAppList, and
            // always into appList.
            if (!appInfo.isChecked) {
                filterAppList.add(appInfo);
            }else {
                whiteAppList.add(appInfo);
            }
            appList.add(appInfo);
        }
    }

    private fun initFilterPackages(): String {
        var filterPackages = "";
        for (app in filterAppList) {
            // Same format as the whitelist, e.g. "a,b,". Also stored under "filterPackages" so it
            // is available beyond this broadcast.
            filterPackages = filterPackages + app.className + ",";
        }
        SharedPreferencesUtil.getSPInstance(this).putSP("filterPackages", filterPackages);
        LogUtil.i("filter packages " + filterPackages);
        return filterPackages;
    }
    private fun loadApps() {
        loadWhiteAppList();
        loadAppsImpl();
        // On first launch the filter list is persisted immediately. Later launches update it only
        // when the user moves an app.
        if (isFirstLoad) {
            initFilterPackages();
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unRegisterBroadcast();


    }

    fun unRegisterBroadcast() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver)
    }
}
