/*
 * Reads the fused provider's cached last location when fine or coarse permission is granted. It
 * returns null when neither permission is granted, no fix is cached, or the call throws.
 */
package com.dravefen.placereminders.geofence

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.dravefen.placereminders.place.LatLng
import com.google.android.gms.location.LocationServices
import kotlinx.coroutines.tasks.await

class PlayLastLocationProvider(private val context: Context) : LastLocationProvider {
  override suspend fun lastKnown(): LatLng? {
    val fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
    val coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
    if (fine != PackageManager.PERMISSION_GRANTED && coarse != PackageManager.PERMISSION_GRANTED) return null
    return try {
      // lastLocation returns a cached fix without requesting a new one, so the result can be null
      // or stale.
      LocationServices.getFusedLocationProviderClient(context).lastLocation.await()
        ?.let { LatLng(it.latitude, it.longitude) }
    } catch (_: Exception) {
      null
    }
  }
}
