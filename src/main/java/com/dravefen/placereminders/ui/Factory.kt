/*
 * Adapts a creation lambda to ViewModelProvider.Factory, ignoring the requested class.
 */
package com.dravefen.placereminders.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class Factory<T : ViewModel>(private val create: () -> T) : ViewModelProvider.Factory {
    /**
     * Unchecked: a mismatched class fails only where the result is used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <VM : ViewModel> create(modelClass: Class<VM>): VM = create() as VM
}
