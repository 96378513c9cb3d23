package com.dravefen.placereminders.ui.setup

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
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
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.dravefen.placereminders.PlaceRemindersApp

/**
 * Shows every checklist row with its state and, for a row that isn't ok, the action that fixes
 * it. The rows are read again whenever the screen resumes, e.g. back from a system screen.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StatusScreen(onBack: () -> Unit, onSetup: () -> Unit) {
    val context = LocalContext.current
    // The as-cast assumes the application class is PlaceRemindersApp.
    val app = context.applicationContext as PlaceRemindersApp
    val container = app.container
    // Seeded with a first read so the rows show on the first frame. It is not saveable, since
    // every resume reads the rows again anyway.
    var rows by remember { mutableStateOf(container.checklist.read()) }
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { rows = container.checklist.read() }
    // Null until the first geofence refresh has reported, which the text below shows as "Not run
    // yet."
    val geofence by container.reminders.geofenceStatus.collectAsStateWithLifecycle()
    val report by container.sync.reports.collectAsStateWithLifecycle()

    // The granted flag is ignored, and all rows are read again, so every row reflects the
    // checklist's current answer whether or not permission was granted.
    val request = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        rows = container.checklist.read()
    }
    // A package: URI naming this app, passed to the app-details, full-screen-intent and
    // battery-optimization screens.
    val pkg = Uri.fromParts("package", context.packageName, null)
    // A phone without the named settings screen throws ActivityNotFoundException; the tap then
    // does nothing.
    fun open(intent: Intent) {
        // runCatching also swallows any other exception that startActivity throws.
        runCatching { context.startActivity(intent) }
    }
    // Ids must match the checklist's row ids exactly, and an unknown id does nothing. Two ids open
    // a runtime permission dialog, five open a settings screen, and "server" calls onSetup.
    // Background location uses the app details screen, not a dialog.
    fun act(id: String) {
        when (id) {
            "notifications" -> request.launch(Manifest.permission.POST_NOTIFICATIONS)
            "precise" -> request.launch(Manifest.permission.ACCESS_FINE_LOCATION)
            "background" -> open(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, pkg))
            "fullscreen" -> open(Intent(Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT, pkg))
            "dnd" -> open(Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS))
            "battery" -> open(Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, pkg))
            "never_sleeping" -> open(Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS))
            "server" -> onSetup()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Status") },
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
            // Rows are drawn in the order read() returns them. An ok row shows only its title,
            // detail and "OK".
            rows.forEach { row ->
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text(row.title, style = MaterialTheme.typography.titleMedium)
                        Text(row.detail, style = MaterialTheme.typography.bodyMedium)
                        Text(
                            if (row.ok) "OK" else "Needs attention",
                            color = if (row.ok) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error,
                        )
                        if (!row.ok) {
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                // A row whose actionLabel is null shows no action button, even
                                // when it needs attention.
                                row.actionLabel?.let { OutlinedButton(onClick = { act(row.id) }) { Text(it) } }
                                // The phone can't report this list, so the user's word is taken.
                                if (row.id == "never_sleeping") {
                                    // Sets the confirmation flag and re-reads the rows at once, so
                                    // the row can turn ok without waiting for a resume.
                                    TextButton(
                                        onClick = {
                                            container.settings.neverSleepingConfirmed = true
                                            rows = container.checklist.read()
                                        },
                                    ) { Text("I added it") }
                                }
                            }
                        }
                    }
                }
            }
            Text("Last geofence refresh", style = MaterialTheme.typography.titleMedium)
            Text(
                geofence?.let {
                    // A non-null message takes precedence over the counts. For example, 3
                    // registered ids and 1 skipped id with no message show "3 watched, 1 skipped."
                    it.message ?: "${it.registeredIds.size} watched, ${it.skippedIds.size} skipped."
                } ?: "Not run yet.",
            )
            Text("Last sync", style = MaterialTheme.typography.titleMedium)
            // Shows the latest report from the sync coordinator, the same flow the setup screen
            // uses.
            Text(report?.message ?: "Not run yet.")
        }
    }
}
