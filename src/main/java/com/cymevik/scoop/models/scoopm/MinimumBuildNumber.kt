/*
 * Minimum accepted build number for each platform, Android and iOS.
 */
package com.cymevik.scoop.models.scoopm

import com.cymevik.scoop.models.firebase.RealtimeDatabaseModel

class MinimumBuildNumber(
    val android: Int,
    val iOS: Int,
) : RealtimeDatabaseModel()
