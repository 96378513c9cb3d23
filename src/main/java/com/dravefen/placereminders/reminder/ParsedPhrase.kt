package com.dravefen.placereminders.reminder

/**
 * Outcome of parsing a spoken/typed phrase. On parse failure the whole phrase is still returned as
 * [title] and [placeQuery], with [matched] false.
 */
data class ParsedPhrase(
    val title: String,
    val placeQuery: String,
    val matched: Boolean,
)
