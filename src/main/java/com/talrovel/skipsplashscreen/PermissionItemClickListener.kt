package com.talrovel.skipsplashscreen

interface PermissionItemClickListener {
    fun onItemClickListener(position: Int, pInfo: PermissionInfo)

    fun onItemLongPressListener(position: Int, pInfo: PermissionInfo)
}
