/*
 * Error JSON shape; a missing "error" field decodes as null.
 */
package com.dravefen.placereminders.sync

import kotlinx.serialization.Serializable

@Serializable
internal data class ErrorBody(val error: String? = null)
