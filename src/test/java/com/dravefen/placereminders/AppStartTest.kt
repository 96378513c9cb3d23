/*
 * Starts the app and checks three things: exactly the four alert channels exist, the first launch
 * shows the onboarding screen, and the home screen shows once the onboarding flag is set.
 */
package com.dravefen.placereminders

import android.app.NotificationManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dravefen.placereminders.alert.AlertStyles
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class AppStartTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun startShowsOnboardingFirstThenHome() {
        val channels = app.getSystemService(NotificationManager::class.java).notificationChannels.map { it.id }
        // The ids are compared as sets, so order does not matter, but any missing or extra channel
        // fails.
        assertEquals(setOf(AlertStyles.QUIET, AlertStyles.MEDIUM, AlertStyles.HIGH, AlertStyles.HIGH_DND), channels.toSet())
        // Waits up to 20 s for the start-up geofence refresh to report before launching any
        // activity.
        compose.waitUntil(20_000) { app.container.reminders.geofenceStatus.value != null }
        launchMain().use { compose.onNodeWithText("Reminders for places").assertExists() }
        // Sets the flag directly instead of tapping through the pages. The second launch reads it
        // and opens home.
        app.container.settings.onboardingDone = true
        launchMain().use { compose.onNodeWithText("New stop").assertExists() }
    }
}
