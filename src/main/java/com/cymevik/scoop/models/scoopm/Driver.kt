package com.cymevik.scoop.models.scoopm

import com.google.android.gms.maps.model.LatLng
import com.cymevik.scoop.models.firebase.RealtimeDatabaseModel

/**
 * A driver's node under drivers/<id>, its fields named as Refs.Driver's paths.
 */
class Driver(
    var firstName         : String?         = null,
    var lastName          : String?         = null,
    var phone             : String?         = null,
    var coordinate        : Coordinate?     = null,

    var make              : String?         = null,
    var model             : String?         = null,
    var carColor          : String?         = null,
    var licensePlateNumber: String?         = null,

    var rating            : Rating?         = null,
    var types             : List<TripType>? = null
) : RealtimeDatabaseModel() {

    // Null while the driver has sent no position.
    val coordinateLatLng: LatLng? get() = coordinate?.latLng
}
