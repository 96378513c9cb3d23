/*
 * Decodes the list endpoint's JSON envelope, whose reminders array holds wire reminders.
 */
package com.dravefen.placereminders.sync

import kotlinx.serialization.Serializable

@Serializable
internal data class ListResponse(val reminders: List<WireReminder>)
