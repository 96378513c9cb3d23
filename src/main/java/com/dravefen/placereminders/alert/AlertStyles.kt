/*
 * Picks the notification channel spec for an AlertLevel. QUIET and MEDIUM each map to one fixed
 * spec. HIGH maps to one of two specs, chosen by whether Do Not Disturb access was granted. The
 * constants are the channel ids those specs carry.
 */
package com.dravefen.placereminders.alert

import com.dravefen.placereminders.reminder.AlertLevel

/**
 * Notification channel specs for each [AlertLevel].
 */
object AlertStyles {
    /**
     * There are four channel ids but only three levels, because AlertLevel.HIGH can use either
     * HIGH or HIGH_DND.
     */
    const val QUIET = "arrival_quiet_v1"
    const val MEDIUM = "arrival_medium_v1"
    const val HIGH = "arrival_high_v1"
    const val HIGH_DND = "arrival_high_dnd_v1"

    /**
     * [dndGranted] is whether notification-policy access has been granted; for
     * [AlertLevel.HIGH] it selects the channel that bypasses Do Not Disturb.
     */
    fun forLevel(level: AlertLevel, dndGranted: Boolean): AlertSpec = when (level) {
        AlertLevel.QUIET -> AlertSpec(
            channelId = QUIET,
            channelName = "Quiet arrivals",
            description = "Shows in the shade. No sound or vibration.",
            importance = "LOW",
            sound = false,
            vibration = false,
            fullScreen = false,
            bypassDnd = false,
        )
        AlertLevel.MEDIUM -> AlertSpec(
            channelId = MEDIUM,
            channelName = "Arrivals",
            description = "A short, soft tone.",
            importance = "DEFAULT",
            sound = true,
            vibration = false,
            fullScreen = false,
            bypassDnd = false,
        )
        // With access granted, HIGH uses its own HIGH_DND channel, and only that spec sets
        // bypassDnd. For example, dndGranted=false gives channel HIGH with bypassDnd=false.
        AlertLevel.HIGH -> if (dndGranted) {
            AlertSpec(
                channelId = HIGH_DND,
                channelName = "Loud arrivals (breaks through Do Not Disturb)",
                description = "Loud alarm tone, vibration, and a full-screen alert.",
                importance = "HIGH",
                sound = true,
                vibration = true,
                fullScreen = true,
                bypassDnd = true,
            )
        } else {
            // This spec matches the DND one except for its channel id, its name and bypassDnd.
            AlertSpec(
                channelId = HIGH,
                channelName = "Loud arrivals",
                description = "Loud alarm tone, vibration, and a full-screen alert.",
                importance = "HIGH",
                sound = true,
                vibration = true,
                fullScreen = true,
                bypassDnd = false,
            )
        }
    }
}
