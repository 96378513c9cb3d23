package com.dravefen.placereminders.reminder

/** Alert level of a reminder. Wire values are the lowercase names. */
enum class AlertLevel {
    QUIET, MEDIUM, HIGH;

    fun wire(): String = name.lowercase()

    companion object {
        fun fromWire(value: String): AlertLevel = values().first { it.name.equals(value, ignoreCase = true) }
    }
}
