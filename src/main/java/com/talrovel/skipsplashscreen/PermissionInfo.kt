package com.talrovel.skipsplashscreen

/** One permission row; permissionValue tells which permission it is. */
class PermissionInfo(var permissionName: String, var permissionValue: Int) {
    var permissionGranted: Boolean = false
}
