/*
 * A single root reference that creates its child references lazily on first access. Each child
 * gets a fixed child name and this root as its parent.
 */
package com.cymevik.scoop.references.database

import com.cymevik.scoop.references.platform.RealtimeDatabaseReference

class Database : RealtimeDatabaseReference() {
    companion object {
        /**
         * Java callers can reach the same instance either as a static field or through
         * `getInstance()`.
         */
        @JvmField val instance = Database()
        @JvmStatic
        fun getInstance(): Database {
            return instance
        }
    }

    val buildInfo: BuildInfo by lazy { BuildInfo("buildInfo", this) }
    val controls: Control by lazy { Control("control", this) }
    val coupons: Coupons by lazy { Coupons("coupons", this) }
    /**
     * Creating Customers registers its auth listener, so that listener starts on first access to
     * this property.
     */
    val customers: Customers by lazy { Customers("customers", this) }
    val drivers: Drivers by lazy { Drivers("drivers", this) }
    val trips: Trips by lazy { Trips("trips", this) }
}
