/*
 * Declares the reminder sync operations and the conversions between domain reminders and their
 * wire form. Domain times are epoch milliseconds and wire times are ISO-8601 strings, so values
 * pass through Instant in both directions.
 */
package com.dravefen.placereminders.sync

import com.dravefen.placereminders.reminder.AlertLevel
import com.dravefen.placereminders.reminder.Reminder
import com.dravefen.placereminders.reminder.ReminderStatus
import java.time.Instant

/**
 * Contract for reminder sync (`GET/PUT/DELETE /v1/reminders`, `POST /v1/devices`).
 */
interface ReminderApi {
    @Throws(ApiCallException::class)
    suspend fun list(): List<Reminder>

    @Throws(ApiCallException::class)
    suspend fun upsert(reminder: Reminder): Reminder

    suspend fun delete(id: String)

    /**
     * Registers this phone's push token under the given device label.
     */
    @Throws(ApiCallException::class)
    suspend fun registerDevice(token: String, label: String)
}

/**
 * Omits id, updatedAt and the local dirty and pendingDelete flags; for example, createdAt 0
 * becomes "1970-01-01T00:00:00Z", and a null hitAt stays null.
 */
internal fun Reminder.toWireBody() = UpsertBody(
    title = title,
    placeName = placeName,
    lat = lat,
    lng = lng,
    radiusMeters = radiusMeters,
    status = status.wire(),
    alertLevel = alertLevel.wire(),
    createdAt = Instant.ofEpochMilli(createdAt).toString(),
    hitAt = hitAt?.let { Instant.ofEpochMilli(it).toString() },
)

/**
 * Sets dirty and pendingDelete to false because the value mirrors the server; Instant.parse throws
 * on any malformed timestamp.
 */
internal fun WireReminder.toReminder(): Reminder = Reminder(
    id = id,
    title = title,
    placeName = placeName,
    lat = lat,
    lng = lng,
    radiusMeters = radiusMeters,
    status = ReminderStatus.fromWire(status),
    alertLevel = AlertLevel.fromWire(alertLevel),
    createdAt = Instant.parse(createdAt).toEpochMilli(),
    hitAt = hitAt?.let { Instant.parse(it).toEpochMilli() },
    updatedAt = Instant.parse(updatedAt).toEpochMilli(),
    dirty = false,
    pendingDelete = false,
)
