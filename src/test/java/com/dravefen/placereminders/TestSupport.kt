package com.dravefen.placereminders

import android.content.Intent
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.dravefen.placereminders.reminder.AlertLevel
import com.dravefen.placereminders.reminder.Reminder
import com.dravefen.placereminders.reminder.ReminderStatus
import java.io.File
import java.net.ServerSocket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

val app: PlaceRemindersApp get() = ApplicationProvider.getApplicationContext()

/** Starts MainActivity as the launcher does, with the optional `start` extra. */
fun launchMain(start: String? = null): ActivityScenario<MainActivity> = ActivityScenario.launch(
    Intent(app, MainActivity::class.java).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .apply { if (start != null) putExtra("start", start) },
)

fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

fun freePort(): Int = ServerSocket(0).use { it.localPort }

/** Runs `java stubs/<file> args…` until the JVM exits; returns once it printed its first line. */
fun startStub(file: String, vararg args: String): Process {
    val java = File(System.getProperty("java.home"), "bin/java").path
    val process = ProcessBuilder(listOf(java, "stubs/$file") + args).redirectErrorStream(true).start()
    Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
    val out = process.inputStream.bufferedReader()
    checkNotNull(out.readLine()) { "$file did not start" }
    Thread { out.forEachLine {} }.apply { isDaemon = true }.start()
    return process
}

/** Points NominatimPlaceLookup at the stand-in, started once per test JVM. */
fun startNominatimStub() {
    if (System.getProperty(NOMINATIM_URL) != null) return
    val port = freePort()
    startStub("NominatimStub.java", "$port")
    System.setProperty(NOMINATIM_URL, "http://localhost:$port")
}

const val STUB_TOKEN = "test-token-0123456789abcdef"
private const val NOMINATIM_URL = "placereminders.nominatim.url"
private const val SYNC_URL = "placereminders.test.sync.url"

/** Starts the sync stand-in once per test JVM, trusts its certificate, and returns its address. */
fun startSyncStub(): String {
    System.getProperty(SYNC_URL)?.let { return it }
    val port = freePort()
    val trust = File("target/sync-stub-trust.p12").absolutePath
    startStub("SyncStub.java", "$port", STUB_TOKEN, trust)
    System.setProperty("javax.net.ssl.trustStore", trust)
    System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
    System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
    return "https://localhost:$port".also { System.setProperty(SYNC_URL, it) }
}

/** A good setup block for the sync stand-in at [url]. */
fun setupBlock(url: String): String = """{"apiBaseUrl": "$url", "apiToken": "$STUB_TOKEN",
    "firebase": {"projectId": "place-reminders-test", "applicationId": "1:1234567890:android:abcdef",
    "apiKey": "AIzaSyTestKey0123456789", "gcmSenderId": "1234567890"}}"""

/** Calls the sync stand-in the way curl would. */
fun server(method: String, path: String, body: String? = null): String = OkHttpClient().newCall(
    Request.Builder().url(startSyncStub() + path).header("Authorization", "Bearer $STUB_TOKEN")
        .method(method, body?.toRequestBody()).build(),
).execute().use { it.body!!.string() }

fun stop(id: String, level: AlertLevel = AlertLevel.HIGH, status: ReminderStatus = ReminderStatus.OPEN) =
    Reminder(id, "Buy $id", "Place $id", 52.5, 13.4, 150.0, status, level, 1L, null, 1L)
