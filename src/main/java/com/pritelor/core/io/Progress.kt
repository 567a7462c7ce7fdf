/*
 * Pairs a byte count with a total; a total of -1 marks the total as unknown.
 */
package com.pritelor.core.io

data class Progress(val current: Long, val total: Long) {

    val indeterminate: Boolean = total == -1L

    val percent: Int
        get() {
            return if (indeterminate || total == 0L) 0 else {
                (current * 100 / total).toInt()
            }
        }

    override fun toString(): String {
        return "Progress(current=$current, total=$total, percent=$percent)"
    }

}

val INDETERMINATE = Progress(0, -1L)
