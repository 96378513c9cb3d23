/*
 * Edit screen for one place reminder. EditReminderScreen creates an EditViewModel and hands it to
 * EditReminderContent, which draws from its state and sends every user action back to it. Voice
 * input runs through a SpeechSession after the microphone permission is granted; recognized text
 * is passed to the view model and a search runs at once. Picking a search result shows a map pin
 * with the chosen radius. The radius slider, the alert level cards and the Save button feed the
 * same view model.
 */
package com.dravefen.placereminders.ui.edit

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dravefen.placereminders.PlaceRemindersApp
import com.dravefen.placereminders.reminder.AlertLevel
import com.dravefen.placereminders.reminder.Radius
import com.dravefen.placereminders.ui.Factory
import com.dravefen.placereminders.ui.ReminderMap
import com.dravefen.placereminders.ui.SpeechSession
import com.dravefen.placereminders.ui.formatMiles
import kotlin.math.roundToInt

/**
 * The ViewModel is keyed by reminder id, with "new" when the id is null, so every new-reminder
 * screen in the same owner shares one instance. The factory runs only when no ViewModel exists
 * under that key, so demoPrefill is read only when the ViewModel is first created.
 */
@Composable
fun EditReminderScreen(reminderId: String?, demoPrefill: Boolean, onBack: () -> Unit) {
    val context = LocalContext.current
    // The cast throws ClassCastException unless the application class is PlaceRemindersApp.
    val app = context.applicationContext as PlaceRemindersApp
    val vm: EditViewModel = viewModel(
        key = reminderId ?: "new",
        factory = Factory {
            EditViewModel(
                reminderId,
                app.container.repo,
                app.container.places,
                app.container.reminders,
                app.container.locations,
                demoPrefill
            )
        },
    )
    EditReminderContent(vm, onBack)
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun EditReminderContent(vm: EditViewModel, onBack: () -> Unit) {
    val s = vm.state
    val context = LocalContext.current

    // remember keeps one SpeechSession across recompositions. The DisposableEffect stops it when
    // the screen leaves composition, so listening does not continue after the user navigates away.
    val session = remember { SpeechSession(context) }
    DisposableEffect(session) {
        onDispose { session.stop() }
    }

    // When permission is granted, listening is marked true before the session starts.
    // vm::onPartial is then passed to the session so the words show while listening. Recognized
    // text is stored with onHeard and then searched, so speaking a place needs no extra tap. When
    // permission is denied, only an error is set, and the text field still works.
    val requestMic =
        rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) {
                vm.setListening(true)
                session.start(
                    vm::onPartial,
                    { text ->
                        vm.onHeard(text)
                        vm.search()
                    },
                    vm::setError,
                )
            } else {
                vm.setError("Microphone permission is off. You can still type the place.")
            }
        }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(if (s.editingExisting) "Edit reminder" else "New reminder") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
            )
        },
    ) { padding ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text("Say it like: remind me when I get to Meister Cheese.", style = MaterialTheme.typography.bodyLarge)
            OutlinedTextField(
                value = s.rawText,
                onValueChange = vm::onText,
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Place") },
                minLines = 2,
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The permission request is launched on every tap. If the permission is already
                // granted, the contract reports granted without showing a dialog, so the tap goes
                // straight to listening.
                OutlinedButton(
                    onClick = { requestMic.launch(Manifest.permission.RECORD_AUDIO) },
                ) {
                    Text(
                        if (s.listening) "Listening…" else "Say it",
                    )
                }
                // The button is disabled while a search is running, so a second search cannot be
                // started from here until the first finishes.
                Button(onClick = { vm.search() }, enabled = !s.searching) {
                    if (s.searching) Text("Searching…") else Text("Search")
                }
            }
            // The error is copied into a local value so that the null check smart-casts it to
            // String.
            val error = s.error
            if (error != null) {
                Text(error, color = MaterialTheme.colorScheme.error)
            }
            s.candidates.forEach { c ->
                val picked = s.selected == c.place
                Card(
                    Modifier
                        .fillMaxWidth()
                        .selectable(picked, onClick = { vm.select(c.place) }),
                ) {
                    Column(Modifier.padding(12.dp)) {
                        Text(c.place.name)
                        Text(c.distanceLabel)
                    }
                }
            }
            // The map appears only once a place is selected. Its label is the name up to the first
            // comma: "A, B" becomes "A".
            s.selected?.let { sel ->
                Text("Pin to confirm", style = MaterialTheme.typography.titleMedium)
                ReminderMap(
                    sel.lat,
                    sel.lng,
                    Radius.milesToMeters(s.radiusMiles),
                    sel.name.substringBefore(","),
                )
            }
            // The stored value is in miles. It is converted to meters and then formatted for
            // display.
            Text("Radius " + formatMiles(Radius.milesToMeters(s.radiusMiles)), style = MaterialTheme.typography.titleMedium)
            Text("Bigger is safer. Alerts can be a few minutes late at highway speed.")
            // The raw slider float is snapped before it reaches the view model, so the state only
            // ever holds step values between 0.25 and 2.0.
            Slider(
                value = s.radiusMiles.toFloat(),
                onValueChange = { vm.onRadius(snapMiles(it)) },
                valueRange = Radius.MIN_MILES.toFloat()..Radius.MAX_MILES.toFloat(),
            )
            Text("Alert", style = MaterialTheme.typography.titleMedium)
            AlertChoice(AlertLevel.QUIET, "Quiet", "Notification only. No sound or vibration.", s.alertLevel, vm::onLevel)
            AlertChoice(AlertLevel.MEDIUM, "Medium", "Short soft tone. This is the default.", s.alertLevel, vm::onLevel)
            AlertChoice(AlertLevel.HIGH, "High priority", "Loud tone, full screen, and it can break through Do Not Disturb.", s.alertLevel, vm::onLevel)
            // Save is disabled while saving is in progress. onBack is handed to save rather than
            // called here.
            Button(
                onClick = { vm.save(onBack) },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp),
                enabled = !s.saving,
            ) {
                if (s.saving) Text("Saving…") else Text("Save")
            }
        }
    }
}

@Composable
private fun AlertChoice(level: AlertLevel, title: String, detail: String, selected: AlertLevel, onSelect: (AlertLevel) -> Unit) {
    val picked = selected == level
    // The filled dot prefix on the title is the only visual mark of which level is chosen.
    Card(Modifier.fillMaxWidth().selectable(picked, onClick = { onSelect(level) })) {
        Column(Modifier.padding(12.dp)) {
            val prefix = if (picked) "● " else ""
            Text(prefix + title, style = MaterialTheme.typography.titleMedium)
            Text(detail)
        }
    }
}

// Rounds to the nearest 0.05 mile step above 0.25 miles, then clamps to the allowed range.
private fun snapMiles(value: Float): Double {
    // Float minus Double gives Double arithmetic. Example: 0.93 gives (0.68 / 0.05) = 13.6, which
    // rounds to 14, giving 14 × 0.05 + 0.25 = 0.95 before clamping.
    val steps = ((value - Radius.MIN_MILES) / 0.05).roundToInt()
    return Radius.clampMiles(steps * 0.05 + Radius.MIN_MILES)
}
