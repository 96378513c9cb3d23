/*
 * Builds the device setup checklist by asking the system, at call time, about permissions,
 * notification settings, battery settings and Play services, and pairs each answer with fixed
 * text. Nothing is cached, so each read() call queries the system again and reflects any change
 * the user made in settings since the last call. Two rows do not come from the system. The never
 * sleeping row uses the flag the user confirmed in UserSettings, because the phone cannot report
 * it. The server row uses whether ConfigStore currently holds a config. Rows come back in a fixed
 * order, each with a fixed string id.
 */
package com.dravefen.placereminders.onboarding

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.PowerManager
import androidx.core.content.ContextCompat
import com.dravefen.placereminders.sync.ConfigStore
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

/**
 * Reads the current state of the phone's settings into checklist rows.
 *
 * Samsung's Never sleeping list cannot be read by the app, so that row relies on the
 * user's own confirmation.
 */
class DeviceChecklist(
    private val context: Context,
    private val settings: UserSettings,
    private val configStore: ConfigStore,
) {

    /**
     * Returns nine rows in a fixed order, each ok flag being a snapshot taken during this call.
     * Every row carries an action label except the Play services row and the server row once
     * linked.
     */
    fun read(): List<CheckItem> {
        // From API 33 on, posting needs both the runtime POST_NOTIFICATIONS grant and the app's
        // notifications being switched on. Earlier versions have no runtime permission, so only
        // the on/off setting counts.
        val notificationPosting = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            granted(Manifest.permission.POST_NOTIFICATIONS) &&
                context.getSystemService(NotificationManager::class.java).areNotificationsEnabled()
        } else {
            context.getSystemService(NotificationManager::class.java).areNotificationsEnabled()
        }

        val fineLocation = granted(Manifest.permission.ACCESS_FINE_LOCATION)

        // Background location is a separate grant from fine location.
        val backgroundLocation = granted(Manifest.permission.ACCESS_BACKGROUND_LOCATION)

        val fullScreen = canUseFullScreen()

        val notificationManager = context.getSystemService(NotificationManager::class.java)
        // Do Not Disturb access is the notification policy access grant, which the user gives in
        // its own settings screen rather than through a runtime permission prompt.
        val doNotDisturb = notificationManager.isNotificationPolicyAccessGranted

        val powerManager = context.getSystemService(PowerManager::class.java)
        // True only when this app's own package is exempt from battery optimizations.
        val batteryUnrestricted = powerManager.isIgnoringBatteryOptimizations(context.packageName)

        // Any result other than SUCCESS, such as services missing, outdated or disabled, marks the
        // row as not ok.
        val playServices =
            GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) ==
                ConnectionResult.SUCCESS

        // Any stored config counts as linked. The same flag picks the row's detail text and
        // removes its action once linked.
        val linked = configStore.current() != null

        return listOf(
            CheckItem(
                id = "notifications",
                title = "Notifications",
                detail = "So a stop can show up on the phone.",
                ok = notificationPosting,
                actionLabel = "Allow notifications",
            ),
            CheckItem(
                id = "precise",
                title = "Precise location",
                detail = "Approximate location is too coarse at highway speed.",
                ok = fineLocation,
                actionLabel = "Allow precise location",
            ),
            CheckItem(
                id = "background",
                title = "Location: Allow all the time",
                detail = "Needed while the screen is off. Android hides this under " +
                    "Permissions, then Location.",
                ok = backgroundLocation,
                actionLabel = "Open location settings",
            ),
            CheckItem(
                id = "fullscreen",
                title = "Full-screen alerts",
                detail = "Lets a high priority stop turn the screen on.",
                ok = fullScreen,
                actionLabel = "Allow full-screen alerts",
            ),
            CheckItem(
                id = "dnd",
                title = "Do Not Disturb access",
                detail = "Lets a high priority stop ring through Do Not Disturb.",
                ok = doNotDisturb,
                actionLabel = "Open Do Not Disturb access",
            ),
            CheckItem(
                id = "battery",
                title = "Battery unrestricted",
                detail = "Stops Samsung from freezing the app.",
                ok = batteryUnrestricted,
                actionLabel = "Set unrestricted",
            ),
            CheckItem(
                id = "never_sleeping",
                title = "Never sleeping apps",
                detail = "Samsung does not tell apps if they are on this list. Confirm after " +
                    "you add Place Reminders.",
                ok = settings.neverSleepingConfirmed,
                actionLabel = "Open Never sleeping apps",
            ),
            CheckItem(
                id = "play",
                title = "Google Play services",
                detail = "Watches stops without keeping GPS on the whole time.",
                ok = playServices,
                actionLabel = null,
            ),
            CheckItem(
                id = "server",
                title = "Server link",
                detail = if (linked) {
                    "Morgan can add stops and this phone will pick them up."
                } else {
                    "Optional until you paste the setup block. Stops saved on the phone " +
                        "still work."
                },
                ok = linked,
                actionLabel = if (linked) null else "Link this phone",
            ),
        )
    }

    /**
     * A permission that was never requested and one the user denied both return false.
     */
    private fun granted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    private fun canUseFullScreen(): Boolean {
        // Before API 34 there is no separate user-revocable full-screen intent check, so the row
        // is treated as granted. From 34 on, the system reports whether this app may still use
        // full-screen intents.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) return true
        return context.getSystemService(NotificationManager::class.java).canUseFullScreenIntent()
    }
}
