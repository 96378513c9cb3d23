/*
 * Tests when geofences are refreshed and how the result is reported. It covers restart broadcasts
 * filtered by RestartPolicy, the home screen's message when stops aren't watched, and the policy's
 * decision for each action and package.
 */
package com.dravefen.placereminders.geofence

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dravefen.placereminders.app
import com.dravefen.placereminders.io
import com.dravefen.placereminders.launchMain
import com.dravefen.placereminders.stop
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class GeofenceEventsTest {
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * A getter, so each read returns the latest value of the status flow.
     */
    private val status get() = app.container.reminders.geofenceStatus.value

    /**
     * Waits up to 20 s until at least one node shows exactly this text.
     */
    private fun shows(text: String) = compose.waitUntil(20_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test fun restartBroadcastsRefreshFencesAsThePolicySays() {
        // Lets the start-up refresh report first, so the checks below see refreshes triggered by
        // the broadcasts.
        compose.waitUntil(20_000) { status != null }
        io { app.container.repo.upsert(stop("a")) }
        // PACKAGE_REPLACED for a package other than Play services is ignored, so no refresh runs
        // and the skipped list stays empty even though stop "a" exists.
        RestartReceiver().onReceive(app, Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.example")))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<String>(), status!!.skippedIds)
        // Boot is always handled. That refresh runs without a location grant and reports "a" as
        // skipped.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        compose.waitUntil(20_000) { status!!.skippedIds == listOf("a") }
    }

    @Test fun homeShowsWhyFencesAreNotRegistered() {
        launchMain("home").use {
            io { app.container.reminders.save(stop("a")) }
            // Before any location grant, saving a stop leaves it skipped and the home screen says
            // why.
            shows("Location isn't allowed yet, so stops aren't being watched.")
            assertEquals(listOf("a"), status!!.skippedIds)
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
            // After fine location is granted, a forced refresh is expected to show the failure
            // message instead.
            io { app.container.reminders.refreshGeofences(force = true) }
            shows("Couldn't start watching stops.")
        }
    }

    /**
     * Boot-type actions are handled even with a null package. Package-replaced and data-cleared
     * are handled only for Play services. Unrelated actions and a null action are rejected.
     */
    @Test fun restartPolicyBranches() {
        val gms = RestartPolicy.PLAY_SERVICES
        listOf(Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED, "android.intent.action.QUICKBOOT_POWERON", "com.htc.intent.action.QUICKBOOT_POWERON")
            .forEach { assertEquals(it, true, RestartPolicy.shouldHandle(it, null)) }
        listOf(Intent.ACTION_PACKAGE_REPLACED, "android.intent.action.PACKAGE_DATA_CLEARED").forEach {
            assertEquals(true, RestartPolicy.shouldHandle(it, gms))
            assertEquals(false, RestartPolicy.shouldHandle(it, "com.example"))
        }
        assertEquals(false, RestartPolicy.shouldHandle(Intent.ACTION_SCREEN_ON, gms))
        assertEquals(false, RestartPolicy.shouldHandle(null, null))
    }
}
