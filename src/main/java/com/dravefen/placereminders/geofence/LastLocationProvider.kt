/*
 * Supplies the device's last known coordinates, or null when there are none.
 */
package com.dravefen.placereminders.geofence

import com.dravefen.placereminders.place.LatLng

interface LastLocationProvider {
  suspend fun lastKnown(): LatLng?
}
