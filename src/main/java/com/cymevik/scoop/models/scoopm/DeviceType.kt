/*
 * Names device platforms, with raw strings matching the constant names.
 */
package com.cymevik.scoop.models.scoopm

import com.cymevik.scoop.models.firebase.RealtimeDatabaseEnum

enum class DeviceType(override val rawValue: String) : RealtimeDatabaseEnum {
  ANDROID("ANDROID"),
  IOS("IOS")
}
