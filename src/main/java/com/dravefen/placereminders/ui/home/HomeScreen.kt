/*
 * Shows the home list of place reminders, backed by a HomeViewModel built from the application's
 * container. HomeScreen collects the view model's reminders, linked and geofence flows with
 * lifecycle awareness. It filters the reminders by a status kept in local state, then lays out
 * banners, filter chips and cards in a single lazy column. Navigation goes back to the caller
 * through the four lambdas, while done and delete go straight to the view model.
 */
package com.dravefen.placereminders.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.dravefen.placereminders.PlaceRemindersApp
import com.dravefen.placereminders.reminder.Reminder
import com.dravefen.placereminders.reminder.ReminderStatus
import com.dravefen.placereminders.ui.Factory
import com.dravefen.placereminders.ui.formatMiles
import com.dravefen.placereminders.ui.formatWhen

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(
    onCreate: () -> Unit,
    onEdit: (String) -> Unit,
    onStatus: () -> Unit,
    onSetup: () -> Unit,
) {
    // The cast assumes the application class is PlaceRemindersApp; any other application context
    // throws ClassCastException here.
    val app = LocalContext.current.applicationContext as PlaceRemindersApp
    // Remembered per app so the same creation lambda reaches Factory on every recomposition;
    // viewModel only needs it when no HomeViewModel exists yet for the current owner, and
    // otherwise returns the existing instance.
    val create = remember(app) {
        {
            HomeViewModel(
                app.container.repo,
                app.container.reminders,
                app.container.configStore,
                app.container.checklist,
            )
        }
    }
    val vm: HomeViewModel = viewModel(factory = Factory(create))
    val reminders by vm.reminders.collectAsStateWithLifecycle()
    val linked by vm.linked.collectAsStateWithLifecycle()
    val geofence by vm.geofence.collectAsStateWithLifecycle()
    // The filter starts at OPEN, and null stands for "All". Because it is held with remember
    // rather than rememberSaveable, it goes back to OPEN after a configuration change.
    var status by remember { mutableStateOf<ReminderStatus?>(ReminderStatus.OPEN) }
    // Recomputed on every recomposition. For example, with status HIT and reminders in OPEN, HIT
    // and DONE, only the HIT reminder stays.
    val shown = reminders.filter { status == null || it.status == status }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("BlueStop Places") },
                actions = {
                    IconButton(onClick = onSetup) { Text("Setup") }
                    IconButton(onClick = onStatus) { Text("Status") }
                },
            )
        },
        bottomBar = {
            Button(
                onClick = onCreate,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
            ) { Text("New stop") }
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Items are emitted in a fixed order: the link banner, the background-location banner,
            // the geofence message, the chips, then the cards.
            if (!linked) {
                item {
                    Banner(
                        "This phone isn't linked to the server yet. Stops you add here still work.",
                        action = { TextButton(onClick = onSetup) { Text("Setup") } },
                    )
                }
            }
            // Shown while background location is not granted, and it points the user to the status
            // screen.
            if (!vm.backgroundOk) {
                item {
                    Banner(
                        "Stops won't ring while the screen is off until location is Allow all the time.",
                        action = { TextButton(onClick = onStatus) { Text("Status") } },
                    )
                }
            }
            // Appears only when the geofence state is non-null and carries a message; this banner
            // has no action button.
            geofence?.message?.let { msg ->
                item { Banner(msg) }
            }
            // The chips sit in a list item, so they scroll away with the cards instead of staying
            // pinned.
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    StatusChip("Open", status == ReminderStatus.OPEN) { status = ReminderStatus.OPEN }
                    StatusChip("Arrived", status == ReminderStatus.HIT) { status = ReminderStatus.HIT }
                    StatusChip("Done", status == ReminderStatus.DONE) { status = ReminderStatus.DONE }
                    StatusChip("All", status == null) { status = null }
                }
            }
            // Also shown when reminders exist but none match the selected status.
            if (shown.isEmpty()) {
                item { Text("No stops here yet.") }
            }
            // Keying by id keeps each card's item state tied to its reminder as the filter changes
            // the list. Ids must be unique within shown, because LazyColumn rejects duplicate
            // keys.
            items(shown, key = { it.id }) { r ->
                ReminderCard(
                    reminder = r,
                    onEdit = { onEdit(r.id) },
                    onDone = { vm.markDone(r.id) },
                    onDelete = { vm.delete(r.id) },
                )
            }
        }
    }
}

@Composable
private fun StatusChip(label: String, selected: Boolean, onClick: () -> Unit) {
    FilterChip(selected = selected, onClick = onClick, label = { Text(label) })
}

@Composable
private fun Banner(text: String, action: (@Composable () -> Unit)? = null) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp)) {
            Text(text, style = MaterialTheme.typography.bodyMedium)
            action?.invoke()
        }
    }
}

@Composable
private fun ReminderCard(reminder: Reminder, onEdit: () -> Unit, onDone: () -> Unit, onDelete: () -> Unit) {
    // Clicking the card body opens the editor, while the buttons inside handle their own clicks.
    Card(onClick = onEdit, modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(reminder.title, style = MaterialTheme.typography.titleLarge)
            // Joins the status label, the lowercased alert level name and the radius from
            // formatMiles, separated by middle dots.
            Text(
                "${reminder.status.label()} · ${reminder.alertLevel.name.lowercase()} · ${formatMiles(reminder.radiusMeters)}",
                style = MaterialTheme.typography.bodyMedium,
            )
            Text(
                reminder.placeName,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            // Only drawn once an arrival time has been recorded.
            reminder.hitAt?.let { Text("Arrived ${formatWhen(it)}") }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Done is hidden for finished reminders, but Remove is always offered.
                if (reminder.status != ReminderStatus.DONE) {
                    OutlinedButton(onClick = onDone) { Text("Done") }
                }
                OutlinedButton(onClick = onDelete) { Text("Remove") }
            }
        }
    }
}

/**
 * The when has no else branch, so a new ReminderStatus constant will not compile until it gets a
 * label here. The texts match the filter chip labels.
 */
private fun ReminderStatus.label(): String = when (this) {
    ReminderStatus.OPEN -> "Open"
    ReminderStatus.HIT -> "Arrived"
    ReminderStatus.DONE -> "Done"
}
