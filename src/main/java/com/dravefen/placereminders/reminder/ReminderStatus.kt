package com.dravefen.placereminders.reminder

/** Lifecycle state. Wire values are the lowercase names. */
enum class ReminderStatus {
    OPEN, HIT, DONE;

    fun wire(): String = name.lowercase()

    companion object {
        fun fromWire(value: String): ReminderStatus = values().first { it.name.equals(value, ignoreCase = true) }
    }
}
