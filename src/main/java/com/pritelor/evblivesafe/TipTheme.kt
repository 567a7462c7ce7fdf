/*
 * Holds styling values for tip screens; the three colors may be null.
 */
package com.pritelor.evblivesafe

data class TipTheme(val headerTextSize: Float, val headerTextColor: Int?,
                    val buttonTextColor:  Int?, val buttonTextSize: Float, val iconColor: Int?)
