package com.cymevik.scoop.util

import android.util.SparseArray
import androidx.core.util.valueIterator

/**
 * Observable class that is composed of any type value.
 * Observers are notified on all value changes,
 * but can also be set up to only be notified once when the value changes
 * from null to non-null.
 * Observers are called on the thread that sets the value.
 * @property initialValue Initial value of type T.
 */
class Observable<T>(initialValue: T? = null) {
    /**
     * The current value stored in this Observable.
     * When set to a different value, all observers are notified.
     */
    var value: T? = initialValue
        set(value) {
            // Equal values return here, so observers are not notified and previousValue keeps its
            // older value.
            if (value == field) return
            // Set before field so observers can read both the old and new value.
            previousValue = field
            field = value

            // These are only added while the value is null, so this first change is always to
            // non-null.
            singleEventObservers.forEach { it(this) }
            // Cleared after calling so each single-event observer runs only once.
            singleEventObservers.clear()

            observers.valueIterator().forEach {
                it(this)
            }
        }

    /** The previous value stored in this Observable */
    var previousValue: T? = null

    /** The counter used for observerIds */
    private var observersIndex = 0

    /** Holds all the observers */
    private val observers = SparseArray<(Observable<T>) -> Unit>()

    /** Holds the single-event observers */
    private val singleEventObservers = mutableListOf<(Observable<T>) -> Unit>()

    /**
     * Set up a closure that will be called when the Observable's value changes
     * @param observer The code block that will run when the Observable changes. Passes back itself.
     * @param includeCurrentValue If `true`, the `observer` will also run once on the main thread with the current value.
     * @return An `Int` id of the observer within the Observable. Used to remove the same observer later.
     */
    fun observe(includeCurrentValue: Boolean, observer: (Observable<T>) -> Unit): Int {
        // Posted to the main thread, so it runs later and may see a value set in the meantime.
        if (includeCurrentValue) onMain { observer(this) }
        // Ids are never reused and only increase, so append keeps the SparseArray ordered and
        // observers run in registration order.
        val index = observersIndex++
        observers.append(index, observer)
        return index
    }

    /**
     * Same as [observe] with `includeCurrentValue` set to `true`.
     */
    fun observe(observer: (Observable<T>) -> Unit): Int = observe(true, observer)

    /**
     * Set up a closure that will be called once when the Observable's value changes from null to non-null
     * @param observer The code block that will run when the Observable changes. Passes back itself.
     * If self already has a value, the `observer` will be called immediately.
     */
    fun waitForValue(observer: (Observable<T>) -> Unit) {
        if (value == null) singleEventObservers.add(observer)
        else observer(this)
    }

    /**
     * Remove an observer by id.
     * @param index The id of the observer to remove.
     */
    fun removeObserver(index: Int) {
        // An id that is unknown or already removed is ignored.
        observers.remove(index)
    }
}
