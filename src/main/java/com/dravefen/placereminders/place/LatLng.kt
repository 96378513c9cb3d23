/*
 * A latitude and longitude pair, compared by value as a data class.
 */
package com.dravefen.placereminders.place

data class LatLng(val lat: Double, val lng: Double)
