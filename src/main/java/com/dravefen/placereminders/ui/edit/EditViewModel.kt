/*
 * Holds the edit screen's state for one reminder as a Compose-observed value and turns typed or
 * dictated text into a saved reminder. Text arrives through onText, onPartial or onHeard. search
 * parses it, looks up matching places and labels each with a distance. select picks one, and save
 * builds a Reminder that goes to the controller. onText and onHeard clear the candidates and the
 * selection, so after editing the text a place must be searched for and picked again before save
 * succeeds. When an existing id is given, init loads the stored reminder in a coroutine and copies
 * its fields into the state.
 */
package com.dravefen.placereminders.ui.edit

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dravefen.placereminders.geofence.LastLocationProvider
import com.dravefen.placereminders.place.PlaceCandidate
import com.dravefen.placereminders.place.PlaceLookup
import com.dravefen.placereminders.place.ReferencePoints
import com.dravefen.placereminders.reminder.AlertLevel
import com.dravefen.placereminders.reminder.PlacePhraseParser
import com.dravefen.placereminders.reminder.Radius
import com.dravefen.placereminders.reminder.Reminder
import com.dravefen.placereminders.reminder.ReminderController
import com.dravefen.placereminders.reminder.ReminderRepository
import com.dravefen.placereminders.ui.distanceLabel
import kotlinx.coroutines.launch

class EditViewModel(
    private val existingId: String?,
    private val repo: ReminderRepository,
    private val places: PlaceLookup,
    private val controller: ReminderController,
    private val lastLocation: LastLocationProvider,
    demoPrefill: Boolean,
) : ViewModel() {

    /**
     * Every change replaces the whole state with a copy, which lets Compose see a new value. The
     * private setter keeps all writes inside this class.
     */
    var state by mutableStateOf(EditUiState(existingId = existingId))
        private set

    init {
        if (existingId != null) {
            viewModelScope.launch {
                // If nothing is stored under the id, the state keeps its defaults but still
                // carries existingId, so a later save writes under that id.
                val r = repo.get(existingId) ?: return@launch
                state = state.copy(
                    rawText = r.title,
                    selected = PlaceCandidate(r.placeName, r.lat, r.lng, "Saved"),
                    radiusMiles = Radius.metersToMiles(r.radiusMeters),
                    alertLevel = r.alertLevel,
                    existingStatus = r.status,
                    createdAt = r.createdAt,
                    hitAt = r.hitAt,
                )
            }
        } else if (demoPrefill) {
            // Demo: prefill a sample reminder with its place already selected.
            state = state.copy(
                rawText = "remind me when I get to Meister Cheese",
                selected = PlaceCandidate(
                    "Meister Cheese, 1160 East Industrial Drive, Muscoda, Wisconsin",
                    43.1856913,
                    -90.4297449,
                    "OpenStreetMap",
                ),
            )
        }
    }

    fun onText(value: String) {
        state = state.copy(rawText = value, candidates = emptyList(), selected = null, error = null)
    }

    /**
     * The radius goes through Radius.clampMiles first, so the state only ever holds the clamped
     * value.
     */
    fun onRadius(miles: Double) { state = state.copy(radiusMiles = Radius.clampMiles(miles)) }
    fun onLevel(level: AlertLevel) { state = state.copy(alertLevel = level) }

    // Partial speech result: show the words so far while still listening.
    fun onPartial(text: String) { state = state.copy(rawText = text, listening = true) }

    // Final dictation result: fill the field, stop listening.
    fun onHeard(text: String) { state = state.copy(rawText = text, listening = false, candidates = emptyList(), selected = null) }

    fun setListening(value: Boolean) { state = state.copy(listening = value) }
    /**
     * An error also ends listening, so the screen stops showing dictation as active.
     */
    fun setError(message: String) { state = state.copy(error = message, listening = false) }

    /**
     * Picking a place clears any earlier error, such as the message save shows when nothing is
     * selected.
     */
    fun select(place: PlaceCandidate) { state = state.copy(selected = place, error = null) }

    /** Searches for the place in the typed or spoken text and labels each result with its distance. */
    fun search() {
        // Only the parsed placeQuery is used for the lookup. Blank text, or text with no place
        // part, stops here with an error and no coroutine is launched.
        val parsed = PlacePhraseParser.parse(state.rawText)
        val query = parsed.placeQuery
        if (query.isBlank()) {
            state = state.copy(error = "Say or type a place first.")
            return
        }
        viewModelScope.launch {
            state = state.copy(searching = true, error = null)
            // Distances are measured from the last known location, or from
            // Richland Center when there is none or it can't be read.
            val fix = runCatching { lastLocation.lastKnown() }.getOrNull()
            val origin = fix ?: ReferencePoints.richlandCenter
            val originName = if (fix != null) "you" else "Richland Center"
            // A failing lookup is treated like an empty result, so the user sees the "No matches"
            // message instead of a crash.
            val results = runCatching { places.search(query) }.getOrDefault(emptyList())
            state = state.copy(
                searching = false,
                candidates = results.map {
                    ScoredPlace(it, distanceLabel(origin.lat, origin.lng, it.lat, it.lng, originName))
                },
                error = if (results.isEmpty()) "No matches. Add the town, like Meister Cheese Muscoda." else null,
            )
        }
    }

    /** Saves the reminder for the selected place, then calls [onSaved]. */
    fun save(onSaved: () -> Unit) {
        // Without a selected place, save only sets an error and returns.
        val sel = state.selected ?: run {
            state = state.copy(error = "Pick a place from the list so the pin is right.")
            return
        }
        // Keep only the text before the first comma.
        val shortTitle = PlacePhraseParser.parse(state.rawText).title.substringBefore(",")
        // If the parsed title is blank and the place is "Meister Cheese, 1160 East Industrial
        // Drive, Muscoda, Wisconsin", the title becomes "Meister Cheese".
        val title = shortTitle.ifBlank { sel.name.substringBefore(",") }
        val now = System.currentTimeMillis()
        // Reusing existingId overwrites the stored reminder. createdAt and hitAt carry over,
        // updatedAt is reset.
        val reminder = Reminder(
            id = state.existingId ?: controller.newId(),
            title = title,
            placeName = sel.name,
            lat = sel.lat,
            lng = sel.lng,
            radiusMeters = Radius.milesToMeters(state.radiusMiles),
            status = state.existingStatus,
            alertLevel = state.alertLevel,
            createdAt = state.createdAt ?: now,
            hitAt = state.hitAt,
            updatedAt = now,
        )
        viewModelScope.launch {
            state = state.copy(saving = true)
            // onSaved runs only after controller.save returns. If save throws, onSaved is never
            // called.
            controller.save(reminder)
            onSaved()
        }
    }
}
