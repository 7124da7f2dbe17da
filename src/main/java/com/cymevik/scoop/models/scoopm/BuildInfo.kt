/*
 * Wraps the minimum build numbers read from the realtime database.
 */
package com.cymevik.scoop.models.scoopm

import com.cymevik.scoop.models.firebase.RealtimeDatabaseModel

class BuildInfo(val minimumBuildNumber: MinimumBuildNumber) : RealtimeDatabaseModel()
