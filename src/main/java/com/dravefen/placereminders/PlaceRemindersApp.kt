package com.dravefen.placereminders

import android.app.Application
import androidx.work.Configuration as WorkConfiguration
import com.dravefen.placereminders.di.AppContainer
import org.osmdroid.config.Configuration

class PlaceRemindersApp : Application(), WorkConfiguration.Provider {
    lateinit var container: AppContainer
        private set

    override fun onCreate() {
        super.onCreate()
        // osmdroid needs an identifying User-Agent; its settings are kept in the "osmdroid" prefs.
        Configuration.getInstance().apply {
            userAgentValue =
                "PlaceReminders/1.0 (personal location reminders; contact@mail.example)"
            load(this@PlaceRemindersApp, getSharedPreferences("osmdroid", MODE_PRIVATE))
        }
        // Built after osmdroid is configured, so anything start() creates already sees the
        // User-Agent. Reading container before this line throws.
        container = AppContainer(this).also { it.start() }
    }

    /** WorkManager starts on demand from this default configuration. */
    override val workManagerConfiguration: WorkConfiguration
        get() = WorkConfiguration.Builder().build()
}
