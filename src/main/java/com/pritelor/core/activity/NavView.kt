/*
 * The contract the presenter uses to push each NavViewState to the screen.
 */
package com.pritelor.core.activity

import com.pritelor.core.interfaces.IMvpView

/**
 * The nav view
 */
interface NavView : IMvpView {
    fun render(viewState: NavViewState)
}
