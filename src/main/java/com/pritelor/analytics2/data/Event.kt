/*
 * A named event with arbitrary, possibly null, property values.
 */
package com.pritelor.analytics2.data

data class Event(val name: String, val properties: Map<String,Any?>)
