package com.dravefen.placereminders.place

/** Fixed points used when no location fix is known. */
object ReferencePoints {
    /** Richland Center, Wisconsin. */
    val richlandCenter = LatLng(43.3347, -90.3868)
}
