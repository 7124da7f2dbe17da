/*
 * Tests PricingService's fare estimates, coupon discounts and cancellation fee as plain JUnit,
 * without the app test base. estimate returns a pair: the undiscounted fare (null when no coupon
 * is given) and the fare to pay. cancellationFeeFor returns cents, or null when no fee is due.
 */
package com.cymevik.scoop.services

import com.cymevik.scoop.models.scoopm.Coupon
import com.cymevik.scoop.models.scoopm.Trip
import com.cymevik.scoop.models.scoopm.TripType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class PricingServiceTest {

    /**
     * Amounts and flat rates are in cents; the fraction is a share taken off the fare, so 0.2
     * turns 32.50 into 26.00.
     */
    private fun coupon(amount: Int? = null, fraction: Double? = null, flat: Int? = null) =
        Coupon().apply { discountAmount = amount; discountFraction = fraction; flatRate = flat }

    /**
     * confirmedAt is set that many minutes before now, in epoch milliseconds; null means the trip
     * was never confirmed.
     */
    private fun confirmed(minutesAgo: Int?, estimate: Double?) =
        Trip(confirmedAt = minutesAgo?.let { System.currentTimeMillis() - it * 60000.0 }, estimate = estimate)

    @Test fun faresByTypeAndDistanceNeverUnderTheMinimum() {
        // booking 2.50 + base + (per mile + 0.20) * miles * multiplier, rounded to the cent
        assertEquals(null to 32.5, PricingService.estimate(10.0, TripType.SCOOP_M, null))
        assertEquals(null to 52.75, PricingService.estimate(10.0, TripType.SCOOP_XL, null))
        assertEquals(null to 793.5, PricingService.estimate(10.0, TripType.POSH, null))
        assertEquals(null to 27.43, PricingService.estimate(8.123, TripType.SCOOP_M, null))
        assertEquals(null to 25.0, PricingService.estimate(1.0, TripType.LUX, null))
    }

    @Test fun couponsDiscountTheFareAndTheLeastDiscountWins() {
        // A 10-mile standard ride is 32.50
        assertEquals(32.5 to 27.5, PricingService.estimate(10.0, TripType.SCOOP_M, coupon(amount = 500)))
        assertEquals(32.5 to 26.0, PricingService.estimate(10.0, TripType.SCOOP_M, coupon(fraction = 0.2)))
        assertEquals(32.5 to 10.0, PricingService.estimate(10.0, TripType.SCOOP_M, coupon(flat = 1000)))
        // With all three, 5.00 off gives 27.50, 50 % off gives 16.25 and the flat rate gives
        // 10.00, so the highest fare, the smallest discount, is kept.
        assertEquals(32.5 to 27.5, PricingService.estimate(10.0, TripType.SCOOP_M, coupon(amount = 500, fraction = 0.5, flat = 1000)))
        // A 50.00 discount on a 32.50 fare stops at 0.0 instead of going negative.
        assertEquals(32.5 to 0.0, PricingService.estimate(10.0, TripType.SCOOP_M, coupon(amount = 5000)))
    }

    @Test fun cancellationFeeOnlyAfterTheFreeWindowOfAConfirmedTrip() {
        assertNull(PricingService.cancellationFeeFor(confirmed(null, 40.0)))
        // One minute after confirming is still inside the free window.
        assertNull(PricingService.cancellationFeeFor(confirmed(1, 40.0)))
        // 2.00 + 20 % of the estimate, in cents
        assertEquals(1000, PricingService.cancellationFeeFor(confirmed(3, 40.0)))
        // Without an estimate there is nothing to take 20 % of, so no fee is charged.
        assertNull(PricingService.cancellationFeeFor(confirmed(3, null)))
    }
}
