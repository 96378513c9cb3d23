/*
 * Maps reminder rows between Room and the domain model. toReminder turns the stored status and
 * alert level strings back into enums through fromWire, and toEntity writes them back with wire().
 * The pair round-trips only as far as fromWire and wire agree. Every other field, the two sync
 * flags included, is copied unchanged.
 */
package com.dravefen.placereminders.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.dravefen.placereminders.reminder.AlertLevel
import com.dravefen.placereminders.reminder.Reminder
import com.dravefen.placereminders.reminder.ReminderStatus

/**
 * One row of the `reminders` table. Status and alert level hold their wire values; the two sync
 * flags came in with version 2 and default to 0 for rows from version 1.
 */
@Entity(tableName = "reminders")
data class ReminderEntity(
    @PrimaryKey val id: String,
    val title: String,
    @ColumnInfo(name = "place_name") val placeName: String,
    val lat: Double,
    val lng: Double,
    @ColumnInfo(name = "radius_meters") val radiusMeters: Double,
    val status: String,
    @ColumnInfo(name = "alert_level") val alertLevel: String,
    @ColumnInfo(name = "created_at") val createdAt: Long,
    @ColumnInfo(name = "hit_at") val hitAt: Long?,
    @ColumnInfo(name = "updated_at") val updatedAt: Long,
    @ColumnInfo(defaultValue = "0") val dirty: Boolean = false,
    @ColumnInfo(name = "pending_delete", defaultValue = "0") val pendingDelete: Boolean = false,
)

/**
 * Field-for-field copy, except that status and alertLevel are decoded from their stored strings.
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
 * Inverse of toReminder. dirty and pendingDelete are written exactly as given, so the caller
 * decides whether a save marks the row for sync.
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
