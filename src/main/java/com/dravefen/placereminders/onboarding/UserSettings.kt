package com.dravefen.placereminders.onboarding

/**
 * Settings the user records, including the Never sleeping confirmation that the phone
 * cannot report itself.
 */
interface UserSettings {
    var onboardingDone: Boolean
    /**
     * Only the user's own answer sets this. Nothing on the phone can confirm it.
     */
    var neverSleepingConfirmed: Boolean
}
