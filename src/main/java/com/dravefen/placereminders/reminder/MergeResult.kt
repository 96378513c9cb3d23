package com.dravefen.placereminders.reminder

/** Reminders to upsert and ids to delete, produced by a merge. */
data class MergeResult(val upserts: List<Reminder>, val deleteIds: List<String>)
