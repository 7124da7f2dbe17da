/*
 * Wraps one trip record in the realtime database and writes its charge fields. The amount charged
 * is derived from the estimate of the current trip held by Database.instance.trips, not from this
 * reference's own value.
 */
package com.cymevik.scoop.references.database

import com.cymevik.scoop.references.platform.ObservableRealtimeDatabaseReference
import com.cymevik.scoop.references.platform.RealtimeDatabaseReference
import com.cymevik.scoop.util.toDollars

class Trip(
    path: String,
    parent: RealtimeDatabaseReference
) : ObservableRealtimeDatabaseReference<com.cymevik.scoop.models.scoopm.Trip>(path, parent) {
    fun setMainChargeWasCaptured(wasCaptured: Boolean) {
        update(hashMapOf("mainChargeWasCaptured" to wasCaptured))
    }

    /**
     * Returns without writing if no current trip or estimate is loaded. Otherwise it charges
     * estimate plus tip, e.g. 12.0 + 3.0 gives amountCharged 15.0.
     */
    fun setTip(tipDollars: Double, wasCaptured: Boolean) {
        val estimate = Database.instance.trips.currentValue.value?.estimate ?: return
        val amountCharged = estimate + tipDollars
        update(hashMapOf(
            "amountCharged" to amountCharged,
            "tip" to tipDollars,
            "tipWasCaptured" to wasCaptured
        ))
    }

    fun setCancellationFee(fee: Int, wasCaptured: Boolean) {
        val estimate = Database.instance.trips.currentValue.value?.estimate ?: return
        // An uncaptured fee adds nothing, so amountCharged stays equal to the estimate, while the
        // raw Int fee is still stored.
        val amountCharged = estimate + if (wasCaptured) fee.toDollars() else 0.0
        update(hashMapOf(
            "amountCharged" to amountCharged,
            "cancellationFee" to fee,
            "cancellationFeeWasCaptured" to wasCaptured
        ))
    }
}
