/*
 * Covers onboarding, the status checklist and linking through the setup screen, all driven through
 * the UI. Finishing onboarding must persist onboardingDone, so a second launch opens home
 * directly. Status rows must follow permission grants on resume. The setup screen must reject bad
 * blocks, link with a good one and pull server stops, and those stops must stay on the phone after
 * unlinking.
 */
package com.dravefen.placereminders.ui.setup

import android.Manifest
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.Lifecycle
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dravefen.placereminders.app
import com.dravefen.placereminders.launchMain
import com.dravefen.placereminders.server
import com.dravefen.placereminders.setupBlock
import com.dravefen.placereminders.startSyncStub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class SetupScreensTest {
    @get:Rule val compose = createEmptyComposeRule()

    private fun tap(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    private fun shows(text: String) = compose.onNodeWithText(text, substring = true).assertExists()

    @Test fun onboardingStepsThroughAndFinishesOnHome() {
        launchMain().use {
            shows("Reminders for places")
            tap("Next")
            tap("Back")
            // Back undid one step, so three Next taps are expected to reach the page with Set up
            // server.
            repeat(3) { tap("Next") }
            tap("Set up server")
            // Leaves setup through the node whose content description is Back, rather than the
            // Back text button.
            compose.onNodeWithContentDescription("Back").performClick()
            tap("Start")
            shows("New stop")
        }
        assertTrue(app.container.settings.onboardingDone)
        launchMain().use { shows("New stop") }
    }

    @Test fun statusRowsFollowGrantsAndConfirmation() {
        launchMain("status").use { s ->
            shows("Allow precise location")
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
            // Stepping through STARTED to RESUMED re-runs the resume path, where the granted
            // permission is expected to hide its row.
            s.moveToState(Lifecycle.State.STARTED)
            s.moveToState(Lifecycle.State.RESUMED)
            compose.onNodeWithText("Allow precise location").assertDoesNotExist()
            tap("I added it")
            compose.onNodeWithText("Open Never sleeping apps").assertDoesNotExist()
            tap("Link this phone")
            shows("Setup block")
        }
    }

    @Test fun setupLinksAndUnlinks() {
        val block = setupBlock(startSyncStub())
        // Creates s1 on the server before linking, so the first sync has a stop to pull.
        server(
            "PUT",
            "/v1/reminders/s1",
            """{"title":"Server stop","place_name":"Depot","lat":1.0,"lng":2.0,"radius_meters":400,""" +
                """"status":"open","alert_level":"medium","created_at":"2025-01-01T00:00:00Z"}""",
        )
        launchMain("setup").use {
            // Enters each block in turn and waits for its message before the next. The good block
            // comes last and should produce Synced.
            val tries = listOf("{}" to "Missing apiBaseUrl.", block.replace("https:", "http:") to "start with https://")
            for ((text, message) in tries + (block to "Synced.")) {
                compose.onNodeWithText("Setup block").performTextReplacement(text)
                tap("Link this phone")
                compose.waitUntil(20_000) {
                    compose.onAllNodesWithText(message, substring = true).fetchSemanticsNodes().isNotEmpty()
                }
            }
            shows("Linked to ${startSyncStub()}")
            tap("Unlink")
        }
        assertEquals(null, app.container.configStore.current())
        launchMain("home").use {
            // After unlinking, the pulled stop is expected to remain on the phone.
            shows("This phone isn't linked to the server yet")
            shows("Server stop")
        }
    }

    companion object {
        @BeforeClass @JvmStatic fun stub() {
            startSyncStub()
        }
    }
}
