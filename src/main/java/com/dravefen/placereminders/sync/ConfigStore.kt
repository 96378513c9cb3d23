/*
 * Holds the current AppConfig, or null when none is saved.
 */
package com.dravefen.placereminders.sync

import kotlinx.coroutines.flow.StateFlow

interface ConfigStore {
    val flow: StateFlow<AppConfig?>
    fun current(): AppConfig?
    fun save(config: AppConfig)
    fun clear()
}
