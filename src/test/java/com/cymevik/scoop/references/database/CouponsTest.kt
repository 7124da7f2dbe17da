/*
 * Tests the four CheckResult outcomes of Database.coupons.check, polling its callback with
 * waitUntil. Two coupons are merged in with updateChildren, so the coupons the assertions read
 * (save20, expired10) stay in place.
 */
package com.cymevik.scoop.references.database

import com.cymevik.scoop.AppTest
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

/** Coupons.check's four results. */
class CouponsTest : AppTest() {

    private fun check(code: String): Coupons.CheckResult {
        var result: Coupons.CheckResult? = null
        Database.instance.coupons.check(code) { result = it }
        waitUntil("result for $code") { result != null }
        return result!!
    }

    @Test fun validInvalidExpiredAndMalformedCoupons() {
        FirebaseDatabase.getInstance().getReference("coupons").updateChildren(mapOf(
            "nextweek" to mapOf("discountAmount" to 500, "expirationTimestampMilliseconds" to System.currentTimeMillis() + 7 * 86400000L),
            "broken" to mapOf("discountFraction" to "half")))
        idle()
        assertEquals(0.2, (check("save20") as Coupons.CheckResult.Valid).coupon.discountFraction!!, 0.0)
        assertEquals(500, (check("nextweek") as Coupons.CheckResult.Valid).coupon.discountAmount)
        // Invalid and Expired are single objects, so they are compared by identity.
        assertSame(Coupons.CheckResult.Invalid, check("nosuch"))
        assertSame(Coupons.CheckResult.Expired, check("expired10"))
        // A discountFraction that is text, not a number, gives Error rather than Valid or Invalid.
        assertTrue(check("broken") is Coupons.CheckResult.Error)
    }
}
