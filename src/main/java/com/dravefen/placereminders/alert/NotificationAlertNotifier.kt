/*
 * Creates the notification channels that arrival alerts use and posts one alert when a stop is
 * reached. ensureChannels and showArrival both take their settings from AlertStyles, so the
 * channel id that showArrival picks exists once ensureChannels has run; on Android 8 and later a
 * notification on a missing channel is not shown. Each notification opens ArrivalAlertActivity for
 * its reminder.
 */
package com.dravefen.placereminders.alert

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.dravefen.placereminders.reminder.AlertLevel
import com.dravefen.placereminders.reminder.Reminder

/**
 * Posts one arrival notification per stop, tagged with its id, on the channel [AlertStyles] gives
 * its level.
 */
class NotificationAlertNotifier(private val context: Context) : AlertNotifier {
    private val manager = context.getSystemService(NotificationManager::class.java)

    override fun ensureChannels() {
        // HIGH is set up both with and without the second flag, so whichever channel showArrival
        // chooses already exists.
        val specs = listOf(
            AlertStyles.forLevel(AlertLevel.QUIET, false),
            AlertStyles.forLevel(AlertLevel.MEDIUM, false),
            AlertStyles.forLevel(AlertLevel.HIGH, false),
            AlertStyles.forLevel(AlertLevel.HIGH, true),
        )
        specs.forEach { spec ->
            val importance = when (spec.importance) {
                "LOW" -> NotificationManager.IMPORTANCE_LOW
                "HIGH" -> NotificationManager.IMPORTANCE_HIGH
                else -> NotificationManager.IMPORTANCE_DEFAULT
            }
            val channel = NotificationChannel(spec.channelId, spec.channelName, importance)
            channel.description = spec.description
            if (!spec.sound) channel.setSound(null, null)
            channel.enableVibration(spec.vibration)
            channel.setBypassDnd(spec.bypassDnd)
            manager.createNotificationChannel(channel)
        }
    }

    override fun showArrival(reminder: Reminder, arrivedAtMillis: Long) {
        // The flag is whether Do Not Disturb policy access is granted right now, so the chosen
        // channel can change from one alert to the next.
        val spec = AlertStyles.forLevel(reminder.alertLevel, manager.isNotificationPolicyAccessGranted)
        val intent = Intent(context, ArrivalAlertActivity::class.java)
            .putExtra(ArrivalAlertActivity.EXTRA_ID, reminder.id)
        // The request code per stop keeps each stop's PendingIntent and its extra apart.
        val open = PendingIntent.getActivity(
            context,
            reminder.id.hashCode(),
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val builder = NotificationCompat.Builder(context, spec.channelId)
            .setSmallIcon(android.R.drawable.ic_dialog_map)
            .setContentTitle(reminder.title)
            .setContentText(reminder.placeName)
            .setWhen(arrivedAtMillis)
            .setContentIntent(open)
        if (spec.fullScreen) builder.setFullScreenIntent(open, true)
        // The tag is the reminder id and the numeric id is 0, so a later arrival for the same
        // reminder replaces its earlier notification.
        manager.notify(reminder.id, 0, builder.build())
    }
}
