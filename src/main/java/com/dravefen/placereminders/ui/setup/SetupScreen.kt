/*
 * Links the phone from a pasted setup block, or unlinks it. The click parses the text straight
 * away. A successful parse hands the config to importConfig in the container's coroutine scope,
 * and any exception from that becomes the on-screen error. The linked address comes from the
 * config store's flow and the last message from the sync reports flow, so both redraw when those
 * flows emit.
 */
package com.dravefen.placereminders.ui.setup

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.dravefen.placereminders.PlaceRemindersApp
import com.dravefen.placereminders.sync.parseAppConfig
import kotlinx.coroutines.launch

/**
 * Links the phone from a pasted setup block, or unlinks it. The sync that linking runs reports
 * through the sync coordinator, and its message shows here.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SetupScreen(onBack: () -> Unit) {
    // Same as-cast as the other setup screens; it fails with ClassCastException under any other
    // application class.
    val container = (LocalContext.current.applicationContext as PlaceRemindersApp).container
    // A null config means not linked, so the "Linked to" row and the Unlink button only appear
    // while the store holds a config.
    val config by container.configStore.flow.collectAsStateWithLifecycle()
    val report by container.sync.reports.collectAsStateWithLifecycle()
    // The pasted text survives recreation through rememberSaveable. The error uses plain remember,
    // so it is lost on rotation.
    var text by rememberSaveable { mutableStateOf("") }
    // Holds either the parser's failure message or the import's failure message. A successful
    // parse clears it.
    var error by remember { mutableStateOf<String?>(null) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Setup") },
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
            config?.let { linked ->
                Text("Linked to ${linked.apiBaseUrl}", style = MaterialTheme.typography.titleMedium)
                // Unlinking only clears the store. The linked row hides once the store's flow no
                // longer holds a config.
                OutlinedButton(onClick = { container.configStore.clear() }) { Text("Unlink") }
            }
            Text("Paste the setup block from the server.", style = MaterialTheme.typography.bodyLarge)
            // minLines 4 gives the multi-line setup block room to show.
            OutlinedTextField(
                value = text,
                onValueChange = { text = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Setup block") },
                minLines = 4,
            )
            // If the parse failure has a null message, error is set to null, so a failure can show
            // no text at all.
            Button(
                onClick = {
                    parseAppConfig(text).fold(
                        onFailure = { error = it.message },
                        onSuccess = { parsed ->
                            error = null
                            // A failure outside the sync's own report (Firebase setup, a bad
                            // reply) would otherwise end the app from the IO thread.
                            container.scope.launch {
                                // The fallback text covers exceptions without a message. The error
                                // is written from the scope's coroutine, not from the click.
                                runCatching { container.importConfig(parsed) }
                                    .onFailure { error = it.message ?: "Couldn't link this phone." }
                            }
                        },
                    )
                },
            ) { Text("Link this phone") }
            // Shown in the theme's error colour, above the sync report.
            error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            // Shows whatever report the coordinator last emitted, which may come from a sync
            // started somewhere other than this screen.
            report?.let { Text(it.message) }
        }
    }
}
