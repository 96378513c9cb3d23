package com.dravefen.placereminders.data.local

import com.dravefen.placereminders.reminder.AlertLevel
import com.dravefen.placereminders.reminder.Reminder
import com.dravefen.placereminders.reminder.ReminderStatus

/**
 * Status and alert level are stored as wire values and decoded here; all other fields, including
 * the dirty and pendingDelete sync flags, copy straight across.
 */
fun ReminderEntity.toReminder(): Reminder = Reminder(
    id = id,
    title = title,
    placeName = placeName,
    lat = lat,
    lng = lng,
    radiusMeters = radiusMeters,
    status = ReminderStatus.fromWire(status),
    alertLevel = AlertLevel.fromWire(alertLevel),
    createdAt = createdAt,
    hitAt = hitAt,
    updatedAt = updatedAt,
    dirty = dirty,
    pendingDelete = pendingDelete,
)

/**
 * Mirror of toReminder, encoding both enums with wire().
 */
fun Reminder.toEntity(): ReminderEntity = ReminderEntity(
    id = id,
    title = title,
    placeName = placeName,
    lat = lat,
    lng = lng,
    radiusMeters = radiusMeters,
    status = status.wire(),
    alertLevel = alertLevel.wire(),
    createdAt = createdAt,
    hitAt = hitAt,
    updatedAt = updatedAt,
    dirty = dirty,
    pendingDelete = pendingDelete,
)
