/*
 * Checks how spoken phrases become place queries and which open reminders get geofences.
 */
package com.dravefen.placereminders.reminder

import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ReminderRulesTest {
    @Test fun phrasePatternsAndFallback() {
        fun place(raw: String) = PlacePhraseParser.parse(raw).let { it.placeQuery to it.matched }
        assertEquals("Meister Cheese" to true, place("remind me when I get to Meister Cheese"))
        assertEquals("Post office" to true, place("  notify  me at\tthe post office "))
        assertEquals("Muscoda" to true, place("when I reach muscoda"))
        assertEquals("Boscobel" to true, place("remind me when I reach Boscobel"))
        // When no pattern matches, both query fields hold the input with runs of spaces collapsed,
        // and matched is false.
        assertEquals(ParsedPhrase("Cheese curds?", "Cheese curds?", false), PlacePhraseParser.parse("Cheese  curds?"))
        assertEquals("" to false, place("   "))
    }

    @Test fun geofenceSelector() {
        val open = (0 until 150).map {
            Reminder("$it", "t", "p", 43.0 + it * 0.01, -90.0, 500.0, ReminderStatus.OPEN, AlertLevel.MEDIUM, it.toLong(), null, 0L)
        }
        // The 150 reminders run northward from 43.0 in steps of 0.01°. From 42.9, the nearest 100
        // are expected, in distance order.
        assertEquals(open.take(100), GeofenceSelector.select(open, 42.9, -90.0))
        // With no location, the expected result is the 100 reminders with the highest createdAt,
        // newest first.
        assertEquals(open.drop(50).reversed(), GeofenceSelector.select(open, null, null))
    }
}
