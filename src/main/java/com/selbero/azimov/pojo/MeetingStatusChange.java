package com.selbero.azimov.pojo;

/**
 * Bus event posted when the meetings (or their status) changed, so meeting lists reload.
 */
public class MeetingStatusChange {
}
