package com.dravefen.placereminders.ui.edit

import com.dravefen.placereminders.place.PlaceCandidate

/** Search result with its distance label. */
data class ScoredPlace(val place: PlaceCandidate, val distanceLabel: String)
