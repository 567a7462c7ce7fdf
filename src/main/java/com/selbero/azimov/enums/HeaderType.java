package com.selbero.azimov.enums;

/**
 * The styles of a details header (the "type" of the header's style options, upper-cased).
 */
public enum HeaderType {
    DEFAULT,
    CENTERED,
    TITLE,
    WIDE,
    WIDE_XL
}
