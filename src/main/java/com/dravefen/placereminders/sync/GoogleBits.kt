/*
 * Groups four optional string identifiers into one immutable value; any may be null.
 */
package com.dravefen.placereminders.sync

internal data class GoogleBits(
    val projectId: String?,
    val applicationId: String?,
    val apiKey: String?,
    val gcmSenderId: String?,
)
