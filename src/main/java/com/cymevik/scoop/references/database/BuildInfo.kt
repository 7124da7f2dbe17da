/*
 * Declares a database reference at path under parent whose value is typed as the scoopm BuildInfo
 * model.
 */
package com.cymevik.scoop.references.database

import com.cymevik.scoop.references.platform.ObservableRealtimeDatabaseReference
import com.cymevik.scoop.references.platform.RealtimeDatabaseReference

class BuildInfo(path: String, parent: RealtimeDatabaseReference) : ObservableRealtimeDatabaseReference<com.cymevik.scoop.models.scoopm.BuildInfo>(path, parent)
