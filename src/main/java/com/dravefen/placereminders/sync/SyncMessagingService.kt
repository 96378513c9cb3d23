/*
 * Handles push messages by queuing a background sync and also running one at once on the app's
 * shared scope, holding the callback until that run ends or 20 seconds pass; a new token only
 * queues a sync.
 */
package com.dravefen.placereminders.sync

import com.dravefen.placereminders.PlaceRemindersApp
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch

class SyncMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        val app = application as PlaceRemindersApp
        app.container.scheduler.enqueueSync()
        // The latch is released in finally, so a failing sync still frees the wait, and a timeout
        // does not cancel the launched work.
        val latch = CountDownLatch(1)
        app.container.scope.launch {
            try {
                app.container.sync.syncNow()
                app.container.reminders.refreshGeofences(true)
            } finally {
                latch.countDown()
            }
        }
        // Keep the service alive briefly so the sync can finish.
        latch.await(20, TimeUnit.SECONDS)
    }

    override fun onNewToken(token: String) {
        (application as PlaceRemindersApp).container.scheduler.enqueueSync()
    }
}
