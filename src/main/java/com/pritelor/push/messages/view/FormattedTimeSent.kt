/*
 * Holds the shown time text and its matching content description.
 */
package com.pritelor.push.messages.view

data class FormattedTimeSent(val text:String, val contentDescription:String)
