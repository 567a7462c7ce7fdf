package com.selbero.azimov.pojo.otto;

/**
 * Bus event: the titles of the detail pager's tabs (their counts) changed and must be redrawn.
 */
public class RefreshPagerTitles {
}
