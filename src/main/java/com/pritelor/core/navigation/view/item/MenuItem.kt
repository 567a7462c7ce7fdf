package com.pritelor.core.navigation.view.item

/**
 * A row of the navigation drawer.
 */
interface MenuItem
