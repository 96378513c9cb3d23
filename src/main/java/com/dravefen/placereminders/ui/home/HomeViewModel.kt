/*
 * Exposes the active reminders and whether a config is present as StateFlows that stay subscribed
 * upstream for five seconds after the last collector leaves. It passes the controller's geofence
 * status through and reads the background checklist item afresh on each access. Mark-done and
 * delete run in viewModelScope, so they are cancelled once the view model is cleared.
 */
package com.dravefen.placereminders.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dravefen.placereminders.geofence.GeofenceSyncResult
import com.dravefen.placereminders.onboarding.DeviceChecklist
import com.dravefen.placereminders.reminder.Reminder
import com.dravefen.placereminders.reminder.ReminderController
import com.dravefen.placereminders.reminder.ReminderRepository
import com.dravefen.placereminders.sync.ConfigStore
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Backs the home screen with the active reminders, link state, geofence status
 * and background-location check.
 */
class HomeViewModel(
    private val repo: ReminderRepository,
    private val controller: ReminderController,
    configStore: ConfigStore,
    private val checklist: DeviceChecklist,
) : ViewModel() {

    /**
     * Starts as an empty list until the repository first emits, so an empty value can also mean
     * not loaded yet.
     */
    val reminders: StateFlow<List<Reminder>> = repo.observeActive()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /** Whether a config is present. */
    val linked: StateFlow<Boolean> = configStore.flow
        .map { it != null }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), configStore.current() != null)

    /** Result of the last geofence sync. */
    val geofence: StateFlow<GeofenceSyncResult?> = controller.geofenceStatus

    /** Whether the "background" checklist item is ok. */
    val backgroundOk: Boolean get() = checklist.read().firstOrNull { it.id == "background" }?.ok == true

    /**
     * Returns before the controller call finishes and gives the caller no result.
     */
    fun markDone(id: String) {
        viewModelScope.launch { controller.markDone(id) }
    }

    /**
     * Same fire-and-forget launch as markDone, so the caller gets no result.
     */
    fun delete(id: String) {
        viewModelScope.launch { controller.delete(id) }
    }
}
