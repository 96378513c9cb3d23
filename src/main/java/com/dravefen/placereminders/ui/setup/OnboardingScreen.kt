/*
 * Walks the user through a fixed list of onboarding pages, one at a time, using an index that is
 * saved across configuration changes. Back moves the index down and the primary button moves it
 * up. On the last page, the primary button first sets the onboardingDone flag in the app
 * container's settings and then calls onFinish. The optional action button calls onSetup without
 * moving the index or marking onboarding done.
 */
package com.dravefen.placereminders.ui.setup

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.dravefen.placereminders.PlaceRemindersApp

/**
 * Each page's primary is the label of its forward button. A non-null action adds an outlined
 * button that calls onSetup; in this list only the last page has one.
 */
private val pages = listOf(
    Page(
        title = "Reminders for places",
        body = "Tell the app where you're going, and it reminds you when you get there.",
        primary = "Next",
        action = null,
    ),
    Page(
        title = "Notifications and location",
        body = "Allow notifications, precise location, and location all the time, so a stop can " +
            "ring while the screen is off.",
        primary = "Next",
        action = null,
    ),
    Page(
        title = "Keep it awake",
        body = "Allow full-screen alerts and Do Not Disturb access for high priority stops. Set " +
            "the battery to Unrestricted and add the app to Never sleeping apps.",
        primary = "Next",
        action = null,
    ),
    Page(
        title = "Server link",
        body = "Optional. Paste the setup block to share stops with the server. Stops saved on " +
            "the phone work without it.",
        primary = "Start",
        action = "Set up server",
    ),
)

/**
 * Steps through [pages]. The last page's primary records onboarding as done before [onFinish].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OnboardingScreen(onFinish: () -> Unit, onSetup: () -> Unit) {
    // The as-cast throws ClassCastException if the application object is not a PlaceRemindersApp.
    val app = LocalContext.current.applicationContext as PlaceRemindersApp
    // Saved so a rotation keeps the current page.
    var index by rememberSaveable { mutableIntStateOf(0) }
    // The index stays within 0..pages.lastIndex. Back is shown only above 0, and the primary
    // button increments only below lastIndex, so this lookup cannot go out of range.
    val page = pages[index]

    Scaffold(
        topBar = { TopAppBar(title = { Text("Place Reminders") }) },
    ) { padding ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(page.title, style = MaterialTheme.typography.headlineSmall)
            Text(page.body, style = MaterialTheme.typography.bodyLarge)
            // Opening setup from here leaves the index and the onboarding flag as they are.
            page.action?.let { OutlinedButton(onClick = onSetup) { Text(it) } }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The first page has no Back button, which keeps the index from dropping below 0.
                if (index > 0) {
                    TextButton(onClick = { index-- }) { Text("Back") }
                }
                // With four pages, lastIndex is 3. Taps move the index 0→1→2→3, and the next tap,
                // on "Start", takes the else branch.
                page.primary?.let { label ->
                    Button(
                        onClick = {
                            if (index < pages.lastIndex) {
                                index++
                            } else {
                                // The flag is written before onFinish, so anything onFinish starts
                                // already sees onboarding as done.
                                app.container.settings.onboardingDone = true
                                onFinish()
                            }
                        },
                    ) { Text(label) }
                }
            }
        }
    }
}
