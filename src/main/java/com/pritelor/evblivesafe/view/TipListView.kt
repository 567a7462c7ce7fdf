/*
 * Empty MVP view contract for the tip list, implemented by TipListViewFragment.
 */
package com.pritelor.evblivesafe.view

import com.pritelor.core.interfaces.IMvpView

interface TipListView: IMvpView {
}
