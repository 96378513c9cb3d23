/*
 * Builds the app's long-lived objects once from a Context and wires them together, so every caller
 * shares the same repository, stores, scheduler and coroutine scope. Stored config drives two
 * parts: the reminder API and sync coordinator read it through the config store, and Firebase is
 * built from it only when config exists. start runs the launch-time setup and a forced geofence
 * refresh, while importConfig saves new config, then re-initialises Firebase, syncs and
 * re-registers geofences in that order.
 */
package com.dravefen.placereminders.di

import android.content.Context
import androidx.room.Room
import com.dravefen.placereminders.alert.AlertNotifier
import com.dravefen.placereminders.alert.NotificationAlertNotifier
import com.dravefen.placereminders.data.local.AppDatabase
import com.dravefen.placereminders.data.local.RoomReminderRepository
import com.dravefen.placereminders.geofence.LastLocationProvider
import com.dravefen.placereminders.geofence.PlayGeofenceRegistrar
import com.dravefen.placereminders.geofence.PlayLastLocationProvider
import com.dravefen.placereminders.onboarding.DeviceChecklist
import com.dravefen.placereminders.onboarding.UserSettings
import com.dravefen.placereminders.onboarding.UserSettingsStore
import com.dravefen.placereminders.place.AndroidGeocoderLookup
import com.dravefen.placereminders.place.ChainedPlaceLookup
import com.dravefen.placereminders.place.NominatimPlaceLookup
import com.dravefen.placereminders.place.PlaceLookup
import com.dravefen.placereminders.reminder.ReminderController
import com.dravefen.placereminders.reminder.ReminderRepository
import com.dravefen.placereminders.sync.AppConfig
import com.dravefen.placereminders.sync.ConfigStore
import com.dravefen.placereminders.sync.HttpReminderApi
import com.dravefen.placereminders.sync.SecureConfigStore
import com.dravefen.placereminders.sync.SyncCoordinator
import com.dravefen.placereminders.sync.WorkScheduler
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import okhttp3.OkHttpClient

/** A tiny hand-rolled service locator: owns the app-wide singletons. */
class AppContainer(private val context: Context) {

    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the scope or its siblings,
     * and the work runs on the IO dispatcher.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // Per-device settings; configuration arrives through importConfig.
    val settings: UserSettings = UserSettingsStore(context)
    /**
     * When current() returns null, no config has been imported yet, and Firebase setup is skipped.
     */
    val configStore: ConfigStore = SecureConfigStore(context)

    /**
     * Only the Nominatim lookup uses this client, since HttpReminderApi is given its own from
     * HttpReminderApi.client().
     */
    private val http = OkHttpClient()
    val alerts: AlertNotifier = NotificationAlertNotifier(context)
    val scheduler = WorkScheduler(context)
    val locations: LastLocationProvider = PlayLastLocationProvider(context)
    /**
     * The database is built once here, and the registered migration lets an older database be
     * upgraded instead of failing to open.
     */
    val repo: ReminderRepository = RoomReminderRepository(
        Room.databaseBuilder(context, AppDatabase::class.java, "place_reminders.db")
            .addMigrations(AppDatabase.MIGRATION_1_2)
            .build()
    )

    /** On-device geocoder first, falling back to Nominatim. */
    val places: PlaceLookup = ChainedPlaceLookup(
        onDevice = AndroidGeocoderLookup(context),
        nominatim = NominatimPlaceLookup(http),
    )

    /**
     * Passing a function reference defers the token fetch, and the Firebase setup behind it, until
     * sync asks for it.
     */
    val sync = SyncCoordinator(
        repo = repo,
        api = HttpReminderApi(HttpReminderApi.client(), configStore),
        configStore = configStore,
        fcmToken = ::currentFcmToken,
    )

    /**
     * The scheduleRetry lambda lets the controller queue a geofence retry through the scheduler
     * without holding a reference to it.
     */
    val reminders = ReminderController(
        repo = repo,
        geofences = PlayGeofenceRegistrar(context, locations),
        alerts = alerts,
        sync = sync,
        scope = scope,
        scheduleRetry = { scheduler.enqueueGeofenceRetry() },
    )

    /** Device readiness checklist. */
    val checklist = DeviceChecklist(context, settings, configStore)

    fun start() {
        alerts.ensureChannels()
        initFirebaseIfConfigured()
        scheduler.schedulePeriodic()
        // runCatching discards any failure, so a failed startup refresh neither crashes the scope
        // nor stops start.
        scope.launch { runCatching { reminders.refreshGeofences(force = true) } }
    }

    fun initFirebaseIfConfigured() {
        val config = configStore.current() ?: return
        val options = FirebaseOptions.Builder()
            .setProjectId(config.firebaseProjectId)
            .setApplicationId(config.firebaseApplicationId)
            .setApiKey(config.firebaseApiKey)
            .setGcmSenderId(config.firebaseGcmSenderId)
            .build()
        // Only the first registered app is checked.
        val existing = FirebaseApp.getApps(context).firstOrNull()
        // An app created for a different application id, for example after importing config for
        // another project, is deleted so it can be rebuilt.
        if (existing != null && existing.options.applicationId != config.firebaseApplicationId) {
            existing.delete()
        }
        // The list is queried again after a possible delete, so calling this twice with unchanged
        // config creates nothing new.
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context, options)
        }
    }

    /** Current FCM registration token, or null if Firebase isn't configured or the token can't be fetched. */
    suspend fun currentFcmToken(): String? {
        initFirebaseIfConfigured()
        // If the list is still empty after the setup attempt, no config is stored.
        if (FirebaseApp.getApps(context).isEmpty()) return null
        return try {
            FirebaseMessaging.getInstance().token.await()
        } catch (e: Exception) {
            null
        }
    }

    suspend fun importConfig(config: AppConfig) {
        // Saving first matters because the Firebase setup and sync that follow read the stored
        // config.
        configStore.save(config)
        initFirebaseIfConfigured()
        sync.syncNow()
        reminders.refreshGeofences(force = true)
    }

    suspend fun seedDemo() {
    }
}
