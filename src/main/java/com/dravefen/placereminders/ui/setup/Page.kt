package com.dravefen.placereminders.ui.setup

/** One setup page: title, body and optional primary and action texts. */
internal data class Page(
    val title: String,
    val body: String,
    val primary: String?,
    val action: String?,
)
