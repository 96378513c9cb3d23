/*
 * Registered and skipped reminder ids from one sync, plus an optional user message and a retry
 * flag.
 */
package com.dravefen.placereminders.geofence

data class GeofenceSyncResult(
  val registeredIds: List<String>,
  val skippedIds: List<String>,
  val message: String?,
  val retry: Boolean = false,
)
