/*
 * Prices trips from fixed per-type rates and charges cancellation fees. estimate returns the
 * undiscounted fare and the coupon price, or null and the fare when there is no coupon.
 * cancellationFeeFor charges a base fee plus a fraction of the stored estimate, but only once the
 * cancellation window after confirmation has passed.
 */
package com.cymevik.scoop.services

import com.cymevik.scoop.models.scoopm.Coupon
import com.cymevik.scoop.models.scoopm.Trip
import com.cymevik.scoop.models.scoopm.TripType
import com.cymevik.scoop.util.cents
import com.cymevik.scoop.util.dollars
import java.util.Date

object PricingService {
    private val BOOKING_FEE = 2.5
    private val MINIMUM_FARE = 25.0
    private val BASE_STIPEND = 0.2

    private fun perMile(type: TripType) = when (type) {
        TripType.POSH -> 25.0
        else -> 2.5
    }
    private fun multiplier(type: TripType) = when (type) {
        TripType.SCOOP_M -> 1.0
        else -> 1.75
    }
    private fun baseFare(type: TripType) = when (type) {
        TripType.POSH -> 350.0
        else -> 3.0
    }

    private val CANCELLATION_WINDOW_IN_MINUTES = 2.0
    private val CANCELLATION_FEE_BASE = 2.0
    private val CANCELLATION_FEE_FRACTION = 0.20

    @JvmStatic
    fun estimate(miles: Double, type: TripType, coupon: Coupon?): Pair<Double?, Double> {
        // Take SCOOP_M over 10 miles: 3 + 2.5 + 2.5·10·1.0 + 0.2·10·1.0 = 32.5. At 2 miles the sum
        // is 10.9, so the 25 minimum applies instead.
        var fareInDollars = dollars(Math.max(
            baseFare(type) + BOOKING_FEE + perMile(type) * miles * multiplier(type) + BASE_STIPEND * miles * multiplier(type),
            MINIMUM_FARE
        ))
        if (coupon == null) {
            return Pair(null, fareInDollars)
        }

        // Unset discounts count as 0.0, so the max is the fare under the set ones
        val byAmount = coupon.discountAmount?.let { fareInDollars - dollars(it) } ?: 0.0
        val byFraction = coupon.discountFraction?.let { (1.0 - it) * fareInDollars } ?: 0.0
        val byFlat = coupon.flatRate?.let(::dollars) ?: 0.0
        // Take a fare of 40, a discountAmount of 5 and a discountFraction of 0.1. That gives 35
        // and 36, and the max yields 36.
        val dollarDiscountedFare = dollars(Math.max(byAmount, Math.max(byFraction, byFlat)))

        return Pair(fareInDollars, dollarDiscountedFare)
    }

    @JvmStatic
    fun cancellationFeeFor(trip: Trip): Int? {
        // if not yet confirmed there is no cancellation fee
        val confirmedAt = trip.confirmedAt ?: return null
        // A trip confirmed 90 seconds ago is under 2 minutes, so it is still inside the window and
        // no fee is charged.
        val minutesSinceConfirmed = (Date().time - confirmedAt) /1000/60
        if (minutesSinceConfirmed < CANCELLATION_WINDOW_IN_MINUTES)
            return null

        val estimate = trip.estimate ?: return null
        // An estimate of 30 gives 2 + 30·0.20 = 8 dollars before conversion to cents.
        return cents(CANCELLATION_FEE_BASE + estimate * CANCELLATION_FEE_FRACTION)
    }
}
