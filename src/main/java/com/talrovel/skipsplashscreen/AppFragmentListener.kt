package com.talrovel.skipsplashscreen

interface AppFragmentListener {
    fun onAppItemClick(app: AppInfo)

    fun onAppFragmentReady()
}
