package com.dravefen.placereminders.alert

/**
 * Behavior of one notification channel.
 */
data class AlertSpec(
    val channelId: String,
    val channelName: String,
    val description: String,
    /** "LOW", "DEFAULT", or "HIGH". */
    val importance: String,
    val sound: Boolean,
    val vibration: Boolean,
    val fullScreen: Boolean,
    /** Set only when Do Not Disturb access was granted. */
    val bypassDnd: Boolean,
)
