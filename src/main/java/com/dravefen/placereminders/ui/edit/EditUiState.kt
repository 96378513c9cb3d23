/*
 * Immutable screen state for creating or editing a place reminder, covering the entered text,
 * search progress and scored candidates, the chosen place, radius, alert level, save progress and
 * fields carried over from a stored reminder.
 */
package com.dravefen.placereminders.ui.edit

import com.dravefen.placereminders.place.PlaceCandidate
import com.dravefen.placereminders.reminder.AlertLevel
import com.dravefen.placereminders.reminder.Radius
import com.dravefen.placereminders.reminder.ReminderStatus

data class EditUiState(
    val rawText: String = "",
    val listening: Boolean = false,
    val searching: Boolean = false,
    val candidates: List<ScoredPlace> = emptyList(),
    val selected: PlaceCandidate? = null,
    val radiusMiles: Double = Radius.DEFAULT_MILES,
    val alertLevel: AlertLevel = AlertLevel.MEDIUM,
    val saving: Boolean = false,
    val error: String? = null,
    val existingId: String? = null,
    val existingStatus: ReminderStatus = ReminderStatus.OPEN,
    val createdAt: Long? = null,
    val hitAt: Long? = null,
) {
    /**
     * True only when existingId is set; a null id means the state describes a new reminder.
     */
    val editingExisting: Boolean get() = existingId != null
}
