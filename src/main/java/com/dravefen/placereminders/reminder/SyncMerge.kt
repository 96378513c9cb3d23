package com.dravefen.placereminders.reminder

/**
 * Merges a full server snapshot with the local list: server rows whose local copy is
 * dirty or pending delete are skipped, all other server rows are taken over. Clean local
 * rows that are missing from the snapshot are returned by id.
 */
fun mergeServerSnapshot(local: List<Reminder>, server: List<Reminder>): MergeResult {
    val localById = local.associateBy { it.id }
    val serverIds = server.mapTo(HashSet()) { it.id }
    val upserts = ArrayList<Reminder>(server.size)
    val deleteIds = ArrayList<String>()
    for (r in server) {
        val existing = localById[r.id]
        // A dirty or pending-delete local copy keeps this server row out of upserts entirely.
        if (existing == null || !existing.dirty && !existing.pendingDelete) upserts.add(r)
    }
    for (r in local) {
        // Clean local rows absent from the snapshot are reported by id.
        if (!r.dirty && !r.pendingDelete && r.id !in serverIds) deleteIds += r.id
    }
    return MergeResult(upserts, deleteIds)
}
