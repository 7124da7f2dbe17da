/*
 * Typed observable reference to one customer's node of trips, whose children are individual Trip
 * references.
 */
package com.cymevik.scoop.references.database

import com.cymevik.scoop.references.platform.ObservableRealtimeDatabaseReference
import com.cymevik.scoop.references.platform.RealtimeDatabaseReference

class TripsCustomer(
    path: String,
    parent: RealtimeDatabaseReference
) : ObservableRealtimeDatabaseReference<com.cymevik.scoop.models.Trips>(path, parent)
