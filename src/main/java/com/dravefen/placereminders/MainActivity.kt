package com.dravefen.placereminders

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.lifecycle.lifecycleScope
import com.dravefen.placereminders.ui.AppRoot
import com.dravefen.placereminders.ui.theme.PlaceRemindersTheme
import kotlinx.coroutines.launch

/**
 * Single activity hosting the Compose UI.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        val app = application as PlaceRemindersApp
        // Optional start destination passed in the launching intent.
        val start = intent.getStringExtra("start")
        // The demo harness is off in this build.
        val demo = false
        if (demo) {
            // Seeding runs on lifecycleScope, so it does not block setContent and is cancelled if
            // the activity is destroyed.
            lifecycleScope.launch { app.container.seedDemo() }
        }
        setContent {
            PlaceRemindersTheme {
                // Only true when the demo harness is on and the launch asked for "edit"; with demo
                // fixed false it is always false.
                AppRoot(start, demo && start == "edit")
            }
        }
    }
}
