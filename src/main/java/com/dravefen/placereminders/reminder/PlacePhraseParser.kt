package com.dravefen.placereminders.reminder

/**
 * Natural-language parser for place-reminders. It recognises a small set of "when I reach X"
 * phrasings and extracts the place name. Anything it can't parse still yields the whole phrase as a
 * place query.
 *
 * Place-name patterns (tried in order):
 *   - "remind/notify/alert/ping me when I get to X"
 *   - "remind/notify/alert/ping me to stop at X" / "... at/near/by X"
 *   - "when I arrive / get to / reach / hit X"
 *   - "remind/notify/alert me when I reach X"
 */
object PlacePhraseParser {

    private val patterns: List<Regex> = listOf(
        // "remind me when I get to X" / "notify me when I arrive at X" / "alert me when I reach X"
        Regex("""(?i)^(?:please\s+)?(?:remind|alert|notify|ping)\s+me\s+when\s+i\s+(?:get|arrive|am|reach|hit|pull\s+in)\s+(?:to|at|near|into)\s+(.+)$"""),
        // "remind me to stop at X" / "notify me at X" / "remind me near X"
        Regex("""(?i)^(?:please\s+)?(?:remind|alert|notify|ping)\s+me\s+(?:to\s+stop\s+)?(?:at|near|by)\s+(.+)$"""),
        // "when I get to X" / "when I arrive at X" / "when I reach X"
        Regex("""(?i)^when\s+i\s+(?:get|arrive|am|reach|hit|pull\s+in)(?:\s+(?:to|at|near|into))?\s+(.+)$"""),
        // "remind me when I reach X"
        Regex("""(?i)^(?:please\s+)?(?:remind|alert|notify)\s+me\s+when\s+i\s+reach\s+(.+)$"""),
    )

    fun parse(raw: String): ParsedPhrase {
        val phrase = raw.trim().replace(Regex("\\s+"), " ")
        if (phrase.isEmpty()) return ParsedPhrase(title = "", placeQuery = "", matched = false)

        for (re in patterns) {
            val m = re.matchEntire(phrase) ?: continue
            val place = cleanup(m.groupValues[1])
            if (place.isNotBlank()) {
                return ParsedPhrase(title = place, placeQuery = place, matched = true)
            }
        }
        // Fallback: use the whole phrase as title and place query.
        return ParsedPhrase(title = phrase, placeQuery = phrase, matched = false)
    }

    /** Trim, drop a leading "the ", and capitalise the first letter. */
    private fun cleanup(value: String): String {
        var v = value.trim()
        v = v.removePrefix("the ").trim()
        if (v.isNotEmpty()) v = v.replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
        return v
    }
}
