/*
 * Coupon database model holding discount values and an optional expiry time, checked against the
 * device clock.
 */
package com.cymevik.scoop.models.scoopm;

import com.cymevik.scoop.models.firebase.RealtimeDatabaseModel;

import java.util.Date;

@SuppressWarnings("WeakerAccess")
public class Coupon extends RealtimeDatabaseModel {
    public Integer discountAmount;
    public Double discountFraction;
    public Integer flatRate;
    public Long expirationTimestampMilliseconds;

    public boolean isExpired() {
        // No expiry means the coupon is never expired; at exactly the stored millisecond it is
        // still valid, since the test is strictly greater.
        if(this.expirationTimestampMilliseconds == null) return false;
        return new Date().getTime() > this.expirationTimestampMilliseconds;
    }
}
