/*
 * Runs the app's sync paths end to end against the HTTPS server from startSyncStub. It covers
 * saving, deleting and finishing stops on the phone, pulling server edits by push message and by
 * SyncWorker, retrying when the server is down, staying local when unlinked, and queuing
 * background work. Each test links through the app container with a setup block and drives the
 * phone side. It then polls the server or the repository until the expected state appears.
 */
package com.dravefen.placereminders.sync

import android.os.Bundle
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.ListenableWorker.Result
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import com.dravefen.placereminders.app
import com.dravefen.placereminders.freePort
import com.dravefen.placereminders.geofence.GeofenceRegistrar
import com.dravefen.placereminders.geofence.GeofenceSyncResult
import com.dravefen.placereminders.io
import com.dravefen.placereminders.launchMain
import com.dravefen.placereminders.reminder.Reminder
import com.dravefen.placereminders.reminder.ReminderController
import com.dravefen.placereminders.server
import com.dravefen.placereminders.setupBlock
import com.dravefen.placereminders.startSyncStub
import com.dravefen.placereminders.stop
import com.google.firebase.messaging.RemoteMessage
import java.time.Instant
import java.util.UUID
import kotlin.concurrent.thread
import kotlinx.coroutines.flow.first
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config

/**
 * Finds the server's copy of a stop by id in the full GET listing, or returns null once the server
 * no longer has it.
 */
private fun serverStop(id: String) = Json.parseToJsonElement(server("GET", "/v1/reminders")).jsonObject["reminders"]!!
    .jsonArray.map { it.jsonObject }.firstOrNull { it["id"]!!.jsonPrimitive.content == id }

/**
 * Creates a stop directly on the server under a fresh UUID and returns that id, without going
 * through the phone.
 */
private fun put(title: String) = UUID.randomUUID().toString().also {
    server("PUT", "/v1/reminders/$it", """{"title":"$title","place_name":"Market","lat":52.5,"lng":13.4,"radius_meters":150,"status":"open","alert_level":"medium","created_at":"${Instant.now()}"}""")
}

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class SyncJobsTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val c get() = app.container

    /**
     * Polls for up to 20 seconds, because sync runs asynchronously and assertions on its effects
     * must wait.
     */
    private fun until(check: () -> Boolean) = compose.waitUntil(20_000, check)
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun link(url: String = startSyncStub()) = io { c.importConfig(parseAppConfig(setupBlock(url)).getOrThrow()) }
    /**
     * Builds SyncWorker directly and runs doWork once, bypassing WorkManager scheduling.
     */
    private fun worker() = io { TestListenableWorkerBuilder<SyncWorker>(app).build().doWork() }

    @Test fun savedStopReachesServer() {
        link()
        val s = stop(UUID.randomUUID().toString())
        io { c.reminders.save(s) }
        until { serverStop(s.id)?.get("title")?.jsonPrimitive?.content == s.title }
    }

    @Test fun serverChangesReachHomeByPushAndWorker() {
        launchMain("home").use {
            link()
            val pushed = put("Sent by push")
            val service = Robolectric.buildService(SyncMessagingService::class.java).create().get()
            thread { service.onMessageReceived(RemoteMessage(Bundle())) } // Firebase delivers off the main thread
            until { shown("Sent by push") }
            put("Found by worker")
            server("DELETE", "/v1/reminders/$pushed")
            assertEquals(Result.success(), worker())
            until { shown("Found by worker") && !shown("Sent by push") }
        }
    }

    @Test fun removeOnLinkedPhoneHidesThenDeletesOnServer() {
        link()
        val id = put("Remove me")
        // Pulls the server row first, so the delete acts on a stop that exists locally.
        io { c.sync.syncNow() }
        io { c.reminders.delete(id) }
        // The stop must leave the active list as soon as delete returns, before the server has
        // been told.
        assertTrue(io { c.repo.observeActive().first() }.none { it.id == id })
        until { serverStop(id) == null && io { c.repo.get(id) } == null }
    }

    @Test fun doneOnLinkedPhoneReachesServer() {
        link()
        val id = put("Mark me done")
        io { c.sync.syncNow() }
        io { c.reminders.markDone(id) }
        until { serverStop(id)?.get("status")?.jsonPrimitive?.content == "done" }
    }

    @Test fun stoppedServerAsksForRetry() {
        // freePort closes its socket before returning, so nothing listens on this port and every
        // request is refused.
        val port = freePort()
        link("https://localhost:$port")
        // The test expects a report to be present as soon as link returns.
        val report = c.sync.reports.value!!
        assertTrue(report.toString(), !report.ok && report.retry && "$port" in report.message)
        assertEquals(Result.retry(), worker())
    }

    @Test fun notLinkedKeepsStopOnPhone() {
        io { c.reminders.save(stop("offline")) }
        until { c.sync.reports.value?.message == "Saved on this phone. Link the server when you're ready." }
        // Without a linked server, the row stays marked dirty for a later sync.
        assertTrue(io { c.repo.get("offline") }!!.dirty)
    }

    @Test fun backgroundWorkIsQueued() {
        val wm = WorkManager.getInstance(app)
        fun ids(name: String) = wm.getWorkInfosForUniqueWork(name).get().map { it.id }
        assertTrue(ids("periodic-sync").isNotEmpty() && ids("periodic-geofences").isNotEmpty())
        // Records the work IDs that already exist, so only work queued by the next two calls
        // counts.
        val before = ids("geofence-retry") + ids("sync-now")
        val notReady = object : GeofenceRegistrar {
            override suspend fun replaceAll(openReminders: List<Reminder>) = GeofenceSyncResult(emptyList(), emptyList(), null, retry = true)
            override suspend fun remove(ids: List<String>) {}
        }
        // Builds a controller whose registrar always reports retry. refreshGeofences is expected
        // to call the enqueueGeofenceRetry callback.
        io { ReminderController(c.repo, notReady, c.alerts, c.sync, c.scope, c.scheduler::enqueueGeofenceRetry).refreshGeofences(force = true) }
        // A new push token is expected to queue sync-now work.
        Robolectric.buildService(SyncMessagingService::class.java).create().get().onNewToken("new-token")
        listOf("geofence-retry", "sync-now").forEach { assertTrue(it, ids(it).isNotEmpty() && ids(it).none { id -> id in before }) }
    }

    companion object {
        @BeforeClass @JvmStatic fun stub() {
            startSyncStub()
        }
    }
}
