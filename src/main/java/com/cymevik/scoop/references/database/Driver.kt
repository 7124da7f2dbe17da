/*
 * Typed reference to one driver record, observed as `scoopm.Driver` values; it adds nothing to its
 * base class.
 */
package com.cymevik.scoop.references.database

import com.cymevik.scoop.references.platform.ObservableRealtimeDatabaseReference
import com.cymevik.scoop.references.platform.RealtimeDatabaseReference

class Driver(
    path: String,
    parent: RealtimeDatabaseReference
) : ObservableRealtimeDatabaseReference<com.cymevik.scoop.models.scoopm.Driver>(path, parent)
