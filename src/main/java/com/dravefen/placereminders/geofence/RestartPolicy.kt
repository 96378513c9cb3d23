/*
 * Decides which broadcasts should restore geofences. Boot, quick-boot power-on and this app's own
 * update always qualify; package replacement or data clearing qualifies only when the target is
 * Play Services.
 */
package com.dravefen.placereminders.geofence

import android.content.Intent

object RestartPolicy {
  const val PLAY_SERVICES = "com.google.android.gms"

  fun shouldHandle(action: String?, targetPackage: String?): Boolean =
    when (action) {
      Intent.ACTION_BOOT_COMPLETED -> true
      Intent.ACTION_MY_PACKAGE_REPLACED -> true
      "android.intent.action.QUICKBOOT_POWERON" -> true
      "com.htc.intent.action.QUICKBOOT_POWERON" -> true
      Intent.ACTION_PACKAGE_REPLACED,
      "android.intent.action.PACKAGE_DATA_CLEARED" -> targetPackage == PLAY_SERVICES
      else -> false
    }
}
