/*
 * Callback through which each row holder reports a tap with its view and adapter position.
 */
package com.pritelor.evblivesafe.view

import android.view.View

interface ItemClickListener {
    fun onItemClick(v: View, position: Int)
}
