package com.pritelor.core.navigation.view.item

/**
 * The header of a section of the navigation drawer.
 */
class SectionMenuItem(val title: String) : MenuItem
