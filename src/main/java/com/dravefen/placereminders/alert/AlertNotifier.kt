package com.dravefen.placereminders.alert

import com.dravefen.placereminders.reminder.Reminder

/**
 * Posts arrival notifications.
 */
interface AlertNotifier {
    /** Creates the alert channels. */
    fun ensureChannels()

    /** Posts the arrival alert for [reminder]. */
    fun showArrival(reminder: Reminder, arrivedAtMillis: Long)
}
