package com.dravefen.placereminders.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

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
