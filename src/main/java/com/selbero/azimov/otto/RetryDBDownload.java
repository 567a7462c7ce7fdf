package com.selbero.azimov.otto;

/**
 * Posted on the bus when the user asked to retry the event database download.
 */
public class RetryDBDownload {
}
