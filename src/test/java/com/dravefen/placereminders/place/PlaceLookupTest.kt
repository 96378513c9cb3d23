/*
 * Tests ChainedPlaceLookup with scripted lookups, and tests NominatimPlaceLookup against the local
 * server that startNominatimStub launches once per JVM.
 */
package com.dravefen.placereminders.place

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dravefen.placereminders.startNominatimStub
import java.io.IOException
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class PlaceLookupTest {
    /**
     * Returns its fixed list, or throws IOException when given null. It counts calls so a test can
     * show that a lookup was skipped.
     */
    private class Fake(private val out: List<PlaceCandidate>?) : PlaceLookup {
        var calls = 0
        override suspend fun search(query: String): List<PlaceCandidate> {
            calls++
            return out ?: throw IOException("down")
        }
    }

    /**
     * Builds n candidates named P<from> upward, 0.01° of latitude (about 1.1 km) apart, so no two
     * fall within 50 m of each other.
     */
    private fun places(from: Int, n: Int) = (from until from + n).map { PlaceCandidate("P$it", 43.0 + it * 0.01, -90.0, "x") }

    @Test fun chainedRule() = runBlocking {
        val net = Fake(places(10, 10))
        assertEquals(places(0, 3), ChainedPlaceLookup(Fake(places(0, 3)), net).search("q"))
        assertEquals(0, net.calls)
        // Ten network results behind a failing first lookup are expected to come back as the first
        // eight.
        assertEquals(places(10, 8), ChainedPlaceLookup(Fake(null), net).search("q"))
        assertEquals(places(0, 1), ChainedPlaceLookup(Fake(places(0, 1)), Fake(null)).search("q"))
        val near = PlaceCandidate("Q0", 43.0003, -90.0, "y")
        // Q0 lies 0.0003° (about 33 m) from P0, under the 50 m dedupe distance, so only P0 and P1
        // remain.
        assertEquals(places(0, 2), ChainedPlaceLookup(Fake(places(0, 1)), Fake(listOf(near) + places(1, 1))).search("q"))
    }

    @Test fun nominatimAgainstStandIn() = runBlocking {
        val osm = NominatimPlaceLookup(OkHttpClient())
        assertEquals(
            listOf(PlaceCandidate("Meister Cheese, 1160 East Industrial Drive, Muscoda, Wisconsin", 43.1856913, -90.4297449, "OpenStreetMap")),
            osm.search("meister cheese muscoda"),
        )
        assertEquals(emptyList<PlaceCandidate>(), osm.search("Atlantis"))
        val base = System.getProperty(KEY)
        System.setProperty(KEY, "$base/nope")
        try {
            assertThrows(IOException::class.java) { runBlocking { osm.search("Muscoda") } }
        } finally {
            System.setProperty(KEY, base)
        }
        // Without this, the try expression's IOException would become runBlocking's result, and
        // the test method would no longer return void as JUnit requires.
        Unit
    }

    companion object {
        const val KEY = "placereminders.nominatim.url"
        @BeforeClass @JvmStatic fun stub() = startNominatimStub()
    }
}
