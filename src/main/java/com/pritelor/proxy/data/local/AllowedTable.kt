package com.pritelor.proxy.data.local

import com.selbero.azimov.enums.DataObjectStatus

/**
 * Holds the status column value used for invisible data objects
 */
object AllowedTable {
    /**
     * Evaluated once, when AllowedTable is first accessed.
     */
    val invisibleColumnValue = DataObjectStatus.invisible.dbColumnValue
}
