package com.pritelor.mvi.model

import androidx.lifecycle.ViewModelProvider

/**
 * Creates the [MviViewModel]s of a screen for a [androidx.lifecycle.ViewModelProvider].
 */
abstract class MviViewModelFactory : ViewModelProvider.Factory
