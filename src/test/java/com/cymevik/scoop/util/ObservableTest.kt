package com.cymevik.scoop.util

import com.cymevik.scoop.AppTest
import org.junit.Assert.assertEquals
import org.junit.Test

/** The app's Observable: who is told of a change, with what, and when. */
class ObservableTest : AppTest() {

    @Test fun changesNotifyWithValueAndPreviousValue() {
        val observable = Observable("a")
        val seen = mutableListOf<Pair<String?, String?>>()
        val first = observable.observe(false) { seen += it.value to it.previousValue }
        observable.observe { seen += "second" to it.value }
        // The current value comes later, on the main looper.
        assertEquals(emptyList<Any>(), seen)
        idle()
        assertEquals(listOf("second" to "a"), seen)

        seen.clear()
        observable.value = String(charArrayOf('a'))
        observable.value = "b"
        observable.value = "b"
        observable.value = null
        assertEquals(listOf("b" to "a", "second" to "b", null to "b", "second" to null), seen)

        seen.clear()
        observable.removeObserver(first)
        observable.value = "c"
        assertEquals(listOf("second" to "c"), seen)
        assertEquals(null, observable.previousValue)
    }

    @Test fun waitForValueRunsOnceWhenThereIsAValue() {
        val observable = Observable<Int>()
        val seen = mutableListOf<Int?>()
        observable.waitForValue { seen += it.value }
        observable.value = 1
        observable.value = 2
        assertEquals(listOf<Int?>(1), seen)
        // With a value already there it runs at once.
        observable.waitForValue { seen += it.value }
        assertEquals(listOf<Int?>(1, 2), seen)
    }
}
