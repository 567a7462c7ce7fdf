package com.pritelor.core

/**
 * The interface for all components.
 */
interface Component{
    /**
     * Releases any resources that this object was holding.
     */
    fun onRelease() {
        // no-op
    }
}
