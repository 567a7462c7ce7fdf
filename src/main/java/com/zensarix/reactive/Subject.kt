package com.zensarix.reactive

/**
 * Holds the latest non-null value and pushes each new one to all subscribers; a given onChange
 * callback becomes the first subscriber.
 */
class Subject<T>(onChange: ((T) -> Unit)? = null)
{
    private var value: T? = null
    private val subscribers: ArrayList<Subscriber<T>> = arrayListOf()
    private val lock = Object()

    init
    {
        if (onChange != null)
            subscribe(Subscriber.using(onChange))
    }

    fun clear()
    {
        synchronized(lock) { value = null }
    }

    fun getValue(): T?
    {
        return value
    }

    fun setValue(value: T?)
    {
        synchronized(lock) {
            // A null value is neither stored nor delivered, so the previous value stays current.
            if (value != null)
                this.value = value

            for (subscriber in subscribers.toList()) {
                if (value != null)
                    subscriber.onChange(value)
            }

            // subscribers stay registered after a change
            subscribers.filter { false }.forEach { unsubscribe(it) }
        }
    }

    fun subscribe(subscriber: Subscriber<T>): Subscriber<T>
    {
        synchronized(lock) {
            // A new subscriber gets the current value right away if one has been set, all under
            // the lock.
            subscribers.add(subscriber)
            if (value != null)
                subscriber.onChange(value as T)
        }
        return subscriber
    }

    fun unsubscribe(subscriber: Subscriber<T>)
    {
        synchronized(lock){
            subscribers.remove(subscriber)
        }
    }
}
