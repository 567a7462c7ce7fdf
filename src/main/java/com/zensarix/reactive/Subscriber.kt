/*
 * Receives each value a Subject pushes; using() wraps a plain lambda as a Subscriber.
 */
package com.zensarix.reactive

interface Subscriber<T>
{
    fun onChange(value: T)

    companion object
    {
        fun <T> using(onChange: (T) -> Unit): Subscriber<T>
        {
            return object : Subscriber<T> {
                override fun onChange(value: T) {
                    onChange(value)
                }
            }
        }
    }
}
