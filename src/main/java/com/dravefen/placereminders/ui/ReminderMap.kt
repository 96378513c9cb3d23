package com.dravefen.placereminders.ui

import android.graphics.Color
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polygon

/**
 * Map of a reminder's radius: an OpenStreetMap base tile with a translucent
 * circle of radiusMeters around the point and a marker on the location.
 */
@Composable
fun ReminderMap(lat: Double, lng: Double, radiusMeters: Double, title: String) {
    // One-slot holder for the MapView built in factory, kept across recompositions so onDispose
    // can reach it.
    val mapViewRef = remember { arrayOfNulls<MapView>(1) }
    // Starts as NaN, which never equals any coordinate, so the first update always centers and
    // zooms.
    val centered = remember { doubleArrayOf(Double.NaN, Double.NaN) }

    // Pause the map when this composable leaves the screen.
    DisposableEffect(Unit) {
        onDispose { mapViewRef[0]?.onPause() }
    }

    // Update runs on every recomposition. Overlays are cleared and rebuilt each time so circle and
    // marker never pile up.
    AndroidView(
        modifier = Modifier
            .fillMaxWidth()
            .height(240.dp),
        factory = { context ->
            MapView(context).apply {
                setTileSource(TileSourceFactory.MAPNIK)
                setMultiTouchControls(true)
                controller.setZoom(13.0)
                // Started here and paused in onDispose, so the two calls stay paired.
                onResume()
                mapViewRef[0] = this
            }
        },
        update = { mapView ->
            mapView.overlays.clear()
            val point = GeoPoint(lat, lng)

            // Draw the trigger radius as a filled, outlined circle.
            val circle = Polygon().apply {
                points = Polygon.pointsAsCircle(point, radiusMeters)
                // Alpha 56 of 255 leaves the fill about 22% opaque, so the map still shows through
                // the circle.
                fillPaint.color = Color.argb(56, 249, 168, 37)
                outlinePaint.color = Color.rgb(230, 81, 0)
                outlinePaint.strokeWidth = 4f
            }
            val marker = Marker(mapView).apply {
                position = point
                setTitle(title)
                // Bottom-center anchor puts the pin's tip on the point instead of its middle.
                setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
            }
            mapView.overlays.add(circle)
            mapView.overlays.add(marker)

            // Re-center only when the coordinates change, not on every recomposition.
            val movedTo = lat != centered[0] || lng != centered[1]
            if (movedTo) {
                // Resets zoom only when the coordinates move, so a user's pinch zoom survives
                // recompositions.
                mapView.controller.setZoom(13.0)
                mapView.controller.setCenter(point)
                centered[0] = lat
                centered[1] = lng
            }
            mapView.invalidate()
        },
    )
}
