/*
 * Shows a full-screen arrival alert for one reminder, whose id arrives in the launching intent
 * under EXTRA_ID. onCreate loads the reminder from the container's repo before building the
 * Compose screen, so ArrivalContent receives it already resolved or as null. Done marks the
 * reminder done through the container's reminders object and then closes the activity, while
 * Dismiss only closes it.
 */
package com.dravefen.placereminders.alert

import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dravefen.placereminders.PlaceRemindersApp
import com.dravefen.placereminders.reminder.Reminder
import com.dravefen.placereminders.ui.formatWhen
import com.dravefen.placereminders.ui.theme.PlaceRemindersTheme
import kotlinx.coroutines.runBlocking

class ArrivalAlertActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Show the alert over the lock screen and turn the screen on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        }

        // A null id skips the lookup below, leaving reminder null, and makes Done close the
        // activity without marking anything.
        val reminderId = intent.getStringExtra(EXTRA_ID)
        val app = application as PlaceRemindersApp
        // runBlocking waits for the lookup to finish before setContent runs, so the first
        // composition already has the reminder or null and never shows a loading state.
        val reminder = reminderId?.let { runBlocking { app.container.repo.get(it) } }

        setContent {
            PlaceRemindersTheme {
                ArrivalContent(
                    reminder = reminder,
                    onDone = {
                        if (reminderId != null) runBlocking { app.container.reminders.markDone(reminderId) }
                        finish()
                    },
                    onDismiss = { finish() }
                )
            }
        }
    }

    companion object {
        /**
         * Key under which the launching intent must put the reminder id as a string extra.
         */
        const val EXTRA_ID = "reminder_id"
    }
}

@Composable
private fun ArrivalContent(
    reminder: Reminder?,
    onDone: () -> Unit,
    onDismiss: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Text("You're here", style = MaterialTheme.typography.headlineMedium)

        // A null reminder, from a missing id or a lookup that returns null, shows this fallback
        // text and hides the place and time lines below.
        Text(
            text = reminder?.title ?: "This stop is gone",
            style = MaterialTheme.typography.titleLarge
        )

        if (reminder != null) {
            Text(reminder.placeName, style = MaterialTheme.typography.bodyLarge)
            // The arrival time line appears only when hitAt is set.
            reminder.hitAt?.let { Text("Arrived ${formatWhen(it)}") }
        }

        Button(onClick = onDone, modifier = Modifier.fillMaxWidth()) { Text("Done") }
        OutlinedButton(onClick = onDismiss, modifier = Modifier.fillMaxWidth()) { Text("Dismiss") }
    }
}
