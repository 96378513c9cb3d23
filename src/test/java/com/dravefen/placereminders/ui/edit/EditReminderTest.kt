/*
 * Drives the reminder edit screen through Compose test APIs. It covers typing and searching a
 * phrase, picking a result, setting radius and priority and saving, the error messages, and voice
 * input through Robolectric's SpeechRecognizer shadow. It also covers editing an existing stop.
 * Searches go to the server that startNominatimStub starts, and saved rows are read back from the
 * repository.
 */
package com.dravefen.placereminders.ui.edit

import android.Manifest
import android.content.Intent
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.speech.RecognitionService
import android.speech.SpeechRecognizer
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dravefen.placereminders.app
import com.dravefen.placereminders.io
import com.dravefen.placereminders.launchMain
import com.dravefen.placereminders.reminder.AlertLevel
import com.dravefen.placereminders.reminder.Reminder
import com.dravefen.placereminders.reminder.ReminderStatus
import com.dravefen.placereminders.startNominatimStub
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polygon
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSpeechRecognizer

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class EditReminderTest {
    @get:Rule val compose = createEmptyComposeRule()

    private val phrase = "remind me when I get to Meister Cheese"
    private val meister = "Meister Cheese, 1160 East Industrial Drive, Muscoda, Wisconsin"

    /**
     * Waits up to 20 seconds for any node containing the text, since search results arrive
     * asynchronously.
     */
    private fun see(text: String) = compose.waitUntil(20_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }
    private fun tap(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()
    /**
     * onNode needs exactly one text field with a set-text action on screen.
     */
    private fun type(text: String) = compose.onNode(hasSetTextAction()).performTextReplacement(text)
    /**
     * Walks the view tree depth-first and collects every MapView.
     */
    private fun View.maps(): List<MapView> =
        if (this is MapView) listOf(this) else (this as? ViewGroup)?.children.orEmpty().flatMap { it.maps() }.toList()

    @Test fun newStopByTyping() {
        launchMain("home").use { main ->
            compose.onNodeWithText("New stop").performClick()
            type(phrase)
            tap("Search")
            // With no location fix, the distance is expected to be measured from the Richland
            // Center reference point.
            see("11 mi away from Richland Center")
            tap(meister)
            see("Pin to confirm")
            // The single map must hold exactly two overlays, a Polygon and then a Marker.
            main.onActivity { a ->
                assertEquals(listOf(Polygon::class, Marker::class), a.window.decorView.maps().single().overlays.map { it::class })
            }
            // Sets the radius slider to 1.5. The saved row's summary is then expected to read 1.5
            // mi.
            compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
                .performSemanticsAction(SemanticsActions.SetProgress) { it(1.5f) }
            tap("High priority")
            tap("Save")
            see("Open · high · 1.5 mi")
            val r = io { app.container.repo.all() }.single()
            // The title is the place part of the phrase, and the new row is marked dirty.
            assertEquals(listOf("Meister Cheese", meister, ReminderStatus.OPEN, true), listOf(r.title, r.placeName, r.status, r.dirty))
        }
    }

    @Test fun errorMessages() {
        launchMain("edit").use {
            tap("Search")
            see("Say or type a place first.")
            tap("Save")
            see("Pick a place from the list so the pin is right.")
            type("Atlantis")
            tap("Search")
            see("No matches.")
        }
    }

    @Test fun voice() {
        // Registers a recognition service so that the app sees speech recognition as available.
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(RecognitionService.SERVICE_INTERFACE),
            ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = "rec"; name = "rec.Service" } },
        )
        launchMain("edit").use { main ->
            tap("Say it")
            main.onActivity { a ->
                val req = shadowOf(a).lastRequestedPermission
                // -1 is PackageManager.PERMISSION_DENIED, so the app receives a refusal.
                a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, intArrayOf(-1))
            }
            see("Microphone permission is off.")
            shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
            tap("Say it")
            see("Listening…")
            compose.runOnIdle {
                // Delivers the phrase as the recognizer's result. This is expected to fill the
                // field and run the search.
                shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
                    .triggerOnResults(bundleOf(SpeechRecognizer.RESULTS_RECOGNITION to arrayListOf(phrase)))
            }
            see(meister)
            compose.onNodeWithText(phrase).assertExists()
        }
    }

    @Test fun editKeepsIdAndCreatedAt() {
        io {
            // Uses a 1207 m radius and an open status, created and updated at 1000 ms.
            app.container.repo.upsert(
                Reminder("r1", "Cheese run", meister, 43.1856913, -90.4297449, 1207.0,
                    ReminderStatus.OPEN, AlertLevel.MEDIUM, 1_000L, null, 1_000L),
            )
        }
        launchMain("home").use {
            tap("Cheese run")
            see("Pin to confirm")
            tap("Save")
            // Saving with no changes is still expected to mark the row dirty.
            compose.waitUntil(20_000) { io { app.container.repo.get("r1") }!!.dirty }
            // Only one row may exist: the edit must update r1 in place and keep its createdAt.
            assertEquals(listOf("r1" to 1_000L), io { app.container.repo.all() }.map { it.id to it.createdAt })
        }
    }

    companion object {
        @BeforeClass @JvmStatic fun stub() = startNominatimStub()
    }
}
