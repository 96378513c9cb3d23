/*
 * Stores the two UserSettings flags in a private SharedPreferences file, reading on every get and
 * writing on every set; both default to false until first set.
 */
package com.dravefen.placereminders.onboarding

import android.content.Context

class UserSettingsStore(context: Context) : UserSettings {

    private val prefs =
        context.applicationContext.getSharedPreferences("user_settings", Context.MODE_PRIVATE)

    override var onboardingDone: Boolean
        get() = prefs.getBoolean(KEY_DONE, false)
        set(value) = prefs.edit().putBoolean(KEY_DONE, value).apply()

    override var neverSleepingConfirmed: Boolean
        get() = prefs.getBoolean(KEY_NEVER_SLEEPING, false)
        set(value) = prefs.edit().putBoolean(KEY_NEVER_SLEEPING, value).apply()

    private companion object {
        const val KEY_DONE = "onboarding_done"
        const val KEY_NEVER_SLEEPING = "never_sleeping_confirmed"
    }
}
