/*
 * Tests SyncCoordinator's merge, push and pull rules against the sync server. Each coordinator
 * gets an in-memory ConfigStore and an OkHttp client whose network interceptor logs method, path
 * and status in calls. A test can then assert the exact order of requests within one syncNow run.
 */
package com.dravefen.placereminders.sync

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dravefen.placereminders.STUB_TOKEN
import com.dravefen.placereminders.app
import com.dravefen.placereminders.io
import com.dravefen.placereminders.reminder.MergeResult
import com.dravefen.placereminders.reminder.mergeServerSnapshot
import com.dravefen.placereminders.setupBlock
import com.dravefen.placereminders.startSyncStub
import com.dravefen.placereminders.stop
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class SyncRulesTest {
    private val calls = mutableListOf<String>()
    private val repo get() = app.container.repo

    /** A coordinator of its own, whose calls and their status codes are logged in [calls]. */
    private fun coordinator(block: String, token: String?): SyncCoordinator {
        // Holds the parsed setup block in memory. save and clear do nothing, so the app's own
        // stored config is untouched.
        val store = object : ConfigStore {
            override val flow = MutableStateFlow(parseAppConfig(block).getOrThrow())
            override fun current() = flow.value
            override fun save(config: AppConfig) {}
            override fun clear() {}
        }
        val client = HttpReminderApi.client().newBuilder().addNetworkInterceptor { chain ->
            chain.proceed(chain.request()).also { calls += "${chain.request().method} ${chain.request().url.encodedPath} ${it.code}" }
        }.build()
        // The last argument supplies the push token. As the 401 test's call log shows, null is
        // expected to skip device registration.
        return SyncCoordinator(repo, HttpReminderApi(client, store), store) { token }
    }

    @Test fun mergeSkipsLocalChangesAndDropsCleanRowsMissingOnServer() {
        val server = listOf(stop("dirty").copy(title = "s"), stop("tomb"), stop("clean").copy(title = "new"), stop("fresh"))
        val local = listOf(stop("dirty").copy(dirty = true), stop("tomb").copy(pendingDelete = true), stop("clean"), stop("gone"),
            stop("unsent").copy(dirty = true), stop("untold").copy(pendingDelete = true))
        // dirty and tomb keep their local state despite their server copies. clean takes the
        // server title, and fresh is added. gone is clean and missing on the server, so it is
        // deleted. unsent and untold are still pending, so they are kept.
        assertEquals(MergeResult(server.drop(2), listOf("gone")), mergeServerSnapshot(local, server))
    }

    @Test fun deleteOf404CountsAsDeletedAndTokenIsRegistered() {
        io { repo.upsert(stop("never-sent").copy(pendingDelete = true)) }
        assertEquals(SyncReport(true, "Synced."), io { coordinator(setupBlock(startSyncStub()), "push-token").syncNow() })
        assertNull(io { repo.get("never-sent") })
        // Within one run, the device is registered, then the pending delete is sent, then the list
        // is pulled. A 404 on the delete removes the row as if the delete had succeeded.
        assertEquals(listOf("POST /v1/devices 204", "DELETE /v1/reminders/never-sent 404", "GET /v1/reminders 200"), calls)
    }

    @Test fun otherErrorStopsRunBeforePullAndAsksForRetry() {
        val rows = listOf(stop("kept").copy(pendingDelete = true), stop("edited").copy(dirty = true))
        io { rows.forEach { repo.upsert(it) } }
        val block = setupBlock(startSyncStub()).replace(STUB_TOKEN, "wrong-token-0123456789")
        assertEquals(SyncReport(false, "Wrong or missing bearer token.", retry = true), io { coordinator(block, null).syncNow() })
        // The 401 on the first push ends the run: no pull follows, and both local rows keep their
        // flags.
        assertEquals(listOf("DELETE /v1/reminders/kept 401"), calls)
        assertEquals(rows.toSet(), io { repo.all() }.toSet())
    }

    @Test fun wireTimesAreIsoUtc() {
        val local = stop("w").copy(createdAt = 0, hitAt = 1_700_000_000_123)
        val body = local.toWireBody()
        // Times are formatted like Instant.toString: zero milliseconds print no fraction, and 123
        // ms print as .123.
        assertEquals("1970-01-01T00:00:00Z" to "2023-11-14T22:13:20.123Z", body.createdAt to body.hitAt)
        assertNull(stop("n").toWireBody().hitAt)
        val wire = with(body) { WireReminder("w", title, placeName, lat, lng, radiusMeters, status, alertLevel, createdAt, hitAt, "2024-01-01T00:00:00.5Z") }
        // The .5 second fraction in updated_at parses to 500 ms.
        assertEquals(local.copy(updatedAt = 1_704_067_200_500), wire.toReminder())
    }

    companion object {
        @BeforeClass @JvmStatic fun stub() {
            startSyncStub()
        }
    }
}
