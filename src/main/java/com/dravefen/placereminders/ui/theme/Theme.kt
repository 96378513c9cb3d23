package com.dravefen.placereminders.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/** The app's Material3 theme, wrapped around every screen. */
@Composable
fun PlaceRemindersTheme(content: @Composable () -> Unit) {
    MaterialTheme(content = content)
}
