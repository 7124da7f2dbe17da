/*
 * Requests a phone-proxy number for a trip. It first obtains an authorization header, then checks
 * the trip's customer id, key, customer cellphone and driver phone in that order. The first
 * missing value ends the call with an error naming it, and no request is sent. Only when all four
 * are present is a request issued. The values go under snake_case keys, the header goes under a
 * lowercase authorization key, and the typed GetNumberResult is passed to onComplete.
 */
package com.cymevik.scoop.references.backend

import com.cymevik.scoop.models.backend.GetNumberResult
import com.cymevik.scoop.models.scoopm.Trip
import com.cymevik.scoop.references.platform.HttpReference
import com.cymevik.scoop.references.platform.RequestableHttpReference
import com.cymevik.scoop.util.FirebaseAuthUtil

class Number(path: String?, parent: HttpReference?) :
  RequestableHttpReference<GetNumberResult>(path, parent, GetNumberResult::class.java) {
  fun get(trip: Trip, onComplete: (GetNumberResult?, Exception?) -> Unit) {
    FirebaseAuthUtil.getAuthorizationHeader { authorizationHeader, authException ->
      if (authException != null || authorizationHeader == null) {
          return@getAuthorizationHeader onComplete(null, authException)
      }

      val customerID = trip.customerId ?: return@getAuthorizationHeader onComplete(
        null,
        Exception("Missing customer ID")
      )

      val tripID = trip.key ?: return@getAuthorizationHeader onComplete(
        null,
        Exception("Missing trip ID")
      )

      val customerPhone = trip.customer?.cellphone ?: return@getAuthorizationHeader onComplete(
        null,
        Exception("Missing customer phone")
      )

      val driverPhone = trip.driver?.phone ?: return@getAuthorizationHeader onComplete(
        null,
        Exception("Missing driver phone")
      )

      request(null, hashMapOf(
        "customer_id" to customerID,
        "trip_id" to tripID,
        "customer_phone" to customerPhone,
        "driver_phone" to driverPhone,
      ), hashMapOf(
        "authorization" to authorizationHeader,
      ), null, onComplete)
    }
  }
}
