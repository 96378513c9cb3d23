package com.dravefen.placereminders.onboarding

/** One row of the device setup checklist. */
data class CheckItem(
    val id: String,
    val title: String,
    val detail: String,
    val ok: Boolean,
    val actionLabel: String?,
)
