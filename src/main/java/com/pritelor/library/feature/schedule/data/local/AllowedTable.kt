/*
 * Exposes the database column value that marks a data object as invisible, for use in queries.
 */
package com.pritelor.library.feature.schedule.data.local

import com.selbero.azimov.enums.DataObjectStatus

public object AllowedTable {

    public val invisibleStatus: Int = DataObjectStatus.invisible.dbColumnValue
}
