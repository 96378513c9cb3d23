package com.dravefen.placereminders.reminder

/** One place-reminder. */
data class Reminder(
    val id: String,
    val title: String,
    val placeName: String,
    val lat: Double,
    val lng: Double,
    val radiusMeters: Double,
    val status: ReminderStatus,
    val alertLevel: AlertLevel,
    val createdAt: Long,
    val hitAt: Long?,
    val updatedAt: Long,
    val dirty: Boolean = false,
    val pendingDelete: Boolean = false,
)
