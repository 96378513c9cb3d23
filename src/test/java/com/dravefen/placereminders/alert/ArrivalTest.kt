/*
 * Drives the arrival path in two ways: through geofence-enter broadcasts to
 * GeofenceTransitionReceiver, and through direct onEntered calls. It checks the status changes,
 * the notification channel and full-screen intent chosen per alert level, the ArrivalAlertActivity
 * buttons, and which stop states are skipped.
 */
package com.dravefen.placereminders.alert

import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dravefen.placereminders.app
import com.dravefen.placereminders.geofence.GeofenceTransitionReceiver
import com.dravefen.placereminders.io
import com.dravefen.placereminders.launchMain
import com.dravefen.placereminders.reminder.AlertLevel
import com.dravefen.placereminders.reminder.ReminderStatus
import com.dravefen.placereminders.stop
import com.google.android.gms.common.internal.safeparcel.SafeParcelable
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer
import com.google.android.gms.location.Geofence
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class ArrivalTest {
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * The shadow notification manager gives access to posted notifications and lets the tests
     * grant policy access.
     */
    private val nm = shadowOf(app.getSystemService(NotificationManager::class.java))

    /**
     * Builds an intent in the shape of a Play services geofence event: the transition extra plus a
     * list of serialized Geofence objects, one per id. The coordinates match those used by the
     * stop() helper.
     */
    private fun enter(vararg ids: String) = Intent(app, GeofenceTransitionReceiver::class.java)
        .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
        .putExtra("com.google.android.location.intent.extra.geofence_list", ArrayList(ids.map {
            val fence = Geofence.Builder().setRequestId(it).setCircularRegion(52.5, 13.4, 150f)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).build()
            SafeParcelableSerializer.serializeToBytes(fence as SafeParcelable)
        }))

    /**
     * Returns null when the repository has no row for the id.
     */
    private fun status(id: String) = io { app.container.repo.get(id) }?.status

    /**
     * Idling the main looper makes the receiver's onReceive run before send returns.
     */
    private fun send(intent: Intent) = app.sendBroadcast(intent).also { shadowOf(Looper.getMainLooper()).idle() }

    /**
     * Stop "a" uses the default HIGH level and stop "b" is QUIET. The notification for each stop
     * is looked up by its id as tag and 0 as id.
     */
    @Test fun enterBroadcastAlertsOnceOnItsChannel() {
        launchMain("home").use {
            io { app.container.reminders.save(stop("a")); app.container.reminders.save(stop("b", AlertLevel.QUIET)) }
            send(enter("a"))
            // The receiver's work finishes asynchronously, so the test polls the repository until
            // "a" reaches HIT.
            compose.waitUntil(20_000) { status("a") == ReminderStatus.HIT }
            assertNotNull(io { app.container.repo.get("a") }!!.hitAt)
            val high = nm.getNotification("a", 0)
            assertEquals(AlertStyles.HIGH, high.channelId)
            assertNotNull(high.fullScreenIntent)
            // Clearing all notifications first means the next assertion sees only what the second
            // broadcast posts.
            app.getSystemService(NotificationManager::class.java).cancelAll()
            // Stop "a" is already HIT, so this enter alerts only "b". The result is exactly one
            // QUIET notification, and it has no full-screen intent.
            send(enter("a", "b"))
            compose.waitUntil(20_000) { status("b") == ReminderStatus.HIT }
            assertEquals(listOf(AlertStyles.QUIET), nm.allNotifications.map { it.channelId })
            assertNull(nm.allNotifications[0].fullScreenIntent)
        }
    }

    @Test fun arrivalScreenShowsStopAndClosesOnDoneOrDismiss() {
        // Calls onEntered directly, with no broadcast. The notification's content intent is then
        // reused to open the alert screen.
        io { app.container.reminders.save(stop("a")); app.container.reminders.onEntered(listOf("a")) }
        val open = shadowOf(nm.getNotification("a", 0).contentIntent).savedIntent
        ActivityScenario.launch<ArrivalAlertActivity>(open).use { s ->
            compose.onNodeWithText("Place a").assertExists()
            compose.onNodeWithText("Arrived", substring = true).assertExists()
            // Dismiss closes the screen but leaves the stop HIT. Done, below, moves it to DONE.
            compose.onNodeWithText("Dismiss").performClick()
            s.onActivity { assertTrue(it.isFinishing) }
            assertEquals(ReminderStatus.HIT, status("a"))
        }
        ActivityScenario.launch<ArrivalAlertActivity>(open).use { s ->
            compose.onNodeWithText("Buy a").assertExists()
            compose.onNodeWithText("Done").performClick()
            s.onActivity { assertTrue(it.isFinishing) }
            assertEquals(ReminderStatus.DONE, status("a"))
        }
        // Replacing the id extra with an unknown id shows the screen's message for a missing stop.
        ActivityScenario.launch<ArrivalAlertActivity>(Intent(open).putExtra(ArrivalAlertActivity.EXTRA_ID, "gone")).use {
            compose.onNodeWithText("This stop is gone").assertExists()
        }
    }

    /**
     * Without Do Not Disturb access, HIGH maps to the HIGH channel. After access is granted, the
     * posted notification uses HIGH_DND, and that channel is set to bypass Do Not Disturb.
     */
    @Test fun highUsesTheDndChannelOnlyWithAccess() {
        assertEquals(AlertStyles.HIGH, AlertStyles.forLevel(AlertLevel.HIGH, false).channelId)
        nm.setNotificationPolicyAccessGranted(true)
        io { app.container.reminders.save(stop("a")); app.container.reminders.onEntered(listOf("a")) }
        assertEquals(AlertStyles.HIGH_DND, nm.getNotification("a", 0).channelId)
        assertEquals(true, app.getSystemService(NotificationManager::class.java).getNotificationChannel(AlertStyles.HIGH_DND).canBypassDnd())
    }

    /**
     * Rows are written straight into the repository rather than through reminders.save. The
     * unknown id has no row at all.
     */
    @Test fun onEnteredSkipsStopsNotOpenOrPendingDelete() {
        io {
            app.container.repo.upsert(stop("done", status = ReminderStatus.DONE))
            app.container.repo.upsert(stop("hit", status = ReminderStatus.HIT))
            app.container.repo.upsert(stop("del").copy(pendingDelete = true))
            app.container.reminders.onEntered(listOf("done", "hit", "del", "unknown"))
        }
        assertEquals(0, nm.allNotifications.size)
        // No notification is posted and no status changes; the pending-delete stop stays OPEN.
        assertEquals(listOf(ReminderStatus.DONE, ReminderStatus.HIT, ReminderStatus.OPEN), listOf("done", "hit", "del").map(::status))
    }
}
