package com.selbero.azimov.enums;

/**
 * The access status of a data object, as stored in the "allowed" column of the Allowed table.
 */
public enum DataObjectStatus {
    enabled(1),
    disabled(0),
    invisible(-1);

    /** the value of the Allowed table's "allowed" column */
    public final int dbColumnValue;

    DataObjectStatus(int dbColumnValue) {
        this.dbColumnValue = dbColumnValue;
    }

    public int getColumnValue() {
        return dbColumnValue;
    }
}
