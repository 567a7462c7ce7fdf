/*
 * Adds nothing to ScreenComponent. Its class is the lookup key for the contact screen.
 */
package com.pritelor.contactme.view

import com.pritelor.screen.ScreenComponent

interface ContactMeScreenComponent : ScreenComponent
