/*
 * Follows the driver of the current trip. Observes `trips.currentValue`, and when the trip's
 * `driverId` changes it swaps the observed Driver reference. New driver values are republished
 * through `currentValue` and a data-binding field. A null `driverId` clears the reference, the
 * values and the handle. `driverHandle` links the subscribe and clear branches, so each new
 * reference's observer replaces the one before it.
 */
package com.cymevik.scoop.references.database

import androidx.databinding.ObservableField
import com.cymevik.scoop.references.platform.RealtimeDatabaseReference
import com.cymevik.scoop.util.L
import com.cymevik.scoop.util.Observable

@Suppress("MemberVisibilityCanBePrivate")
class Drivers(
    path: String?,
    parent: RealtimeDatabaseReference?,
    val currentReference: Observable<Driver> = Observable(),
    val currentValue: Observable<com.cymevik.scoop.models.scoopm.Driver> = Observable(),
    @JvmField
    val currentAndroidBindable: ObservableField<com.cymevik.scoop.models.scoopm.Driver> = ObservableField(),
    var driverHandle: Int? = null
) : RealtimeDatabaseReference(path, parent) {
    init {
        // Reading `trips` here creates it if it does not yet exist. The callback receives both the
        // new value and the previous one.
        Database.getInstance().trips.currentValue.observe {
            // Only react when the trip's driver actually changed
            if (it.value?.driverId == it.previousValue?.driverId) {
                return@observe
            }
            val driverKey = it.value?.driverId
            if (driverKey != null) {
                // Detaching the old observer keeps the previous driver from overwriting
                // `currentValue` after the switch.
                driverHandle?.let { handle ->
                    currentReference.value?.removeObserver(handle)
                }

                // The driver reference is addressed by the trip's `driverId` beneath this
                // reference.
                currentReference.value = Driver(driverKey, this)
                driverHandle = currentReference.value?.observe<com.cymevik.scoop.models.scoopm.Driver> { newValue, _ ->
                    newValue?.let { driver ->
                        L.i(this, "Setting driver ${driver.key}")
                        currentValue.value = driver
                        currentAndroidBindable.set(driver)
                    }
                }
            } else {
                // Detaching happens before the reference is nulled, since afterwards the handle
                // could not be removed.
                driverHandle?.let { handle ->
                    currentReference.value?.removeObserver(handle)
                }
                driverHandle = null
                currentReference.value = null
                currentValue.value = null
                currentAndroidBindable.set(null)
            }
        }
    }
}
