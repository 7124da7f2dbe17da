/*
 * Typed, observable reference to one coupon node, which Coupons.check creates as a child keyed by
 * the normalized code.
 */
package com.cymevik.scoop.references.database

import com.cymevik.scoop.references.platform.ObservableRealtimeDatabaseReference
import com.cymevik.scoop.references.platform.RealtimeDatabaseReference

class Coupon(path: String, parent: RealtimeDatabaseReference) : ObservableRealtimeDatabaseReference<com.cymevik.scoop.models.scoopm.Coupon>(path, parent)
