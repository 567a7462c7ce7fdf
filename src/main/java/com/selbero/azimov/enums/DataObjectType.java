package com.selbero.azimov.enums;

import com.selbero.azimov.model.DataObject;

/**
 * The data object types, named after their tables, with their short type codes
 * (the codes of discover_links.type and data_extensions.table_name).
 */
public enum DataObjectType {
    EVENT("event", "e"),
    EVENT_TYPE("event_type", "et"),
    VENUE("venue", "v"),
    ATTENDEE("attendee", "a"),
    MEETING("meeting", "m"),
    INVALID("", "");

    private final String tableName;

    private final String shortType;

    DataObjectType(String tableName, String shortType) {
        this.tableName = tableName;
        this.shortType = shortType;
    }

    public String getTableName() {
        return tableName;
    }

    public String getShortType() {
        return shortType;
    }

    /**
     * The type of a short type code ("e", "et", "v", "a", "m"), INVALID when unknown.
     */
    public static DataObjectType getFromShortType(String shortType) {
        if (shortType != null) {
            for (DataObjectType type : values()) {
                if (type != INVALID && type.shortType.equalsIgnoreCase(shortType)) {
                    return type;
                }
            }
        }
        return INVALID;
    }

    /**
     * The data object of this type with the given serial, or null when the serial is not a number.
     */
    public DataObject getDataObjectFromSerial(String serial) {
        try {
            return DataObject.fromTableName(tableName, Long.parseLong(serial));
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }
}
