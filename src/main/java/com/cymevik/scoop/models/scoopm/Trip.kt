/*
 * Holds one trip record in the shape stored in the realtime database. Every constructor parameter
 * has a default, mostly null, so an empty Trip can be built and filled field by field. The
 * secondary constructor starts a new trip from a customer and two chosen places. The fromLatLng
 * and toLatLng properties turn the stored coordinate lists back into LatLng values.
 */
package com.cymevik.scoop.models.scoopm

import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.Place
import com.cymevik.scoop.models.firebase.RealtimeDatabaseModel
import java.io.Serializable
import java.util.Date

/**
 * The default on every parameter makes this() valid, and the secondary constructor relies on that
 * before setting its fields.
 */
class Trip(
    var status           : TripStatus?              = null,
    var type             : TripType?                = null,
    var deviceType       : DeviceType?              = null,
    var proxyPhoneNumber : String?                  = null,

    var firstColor  : TripColor? =null,
    var secondColor : TripColor? =null,
    var source      : TripSource? = null,

    var estimate                 : Double?  = null,
    var stripePaymentMethodId    : String?  = null,
    var stripePaymentIntentId    : String?  = null,
    var mainChargeWasCaptured    : Boolean?  = null,
    var couponCode               : String?  = null,
    var isCashedOut              : Boolean?  = null,

    // user specific
    var customerId  : String? = null,
    var customer    : TripCustomer? = null,
    var driverId    : String? = null,
    var driver      : TripDriver? = null,

    var fromCoordinate: List<Double?> = ArrayList(),
    var toCoordinate  : List<Double?> = ArrayList(),
    var fromAddress   : String? = null,
    var toAddress     : String? = null,
    var fromPlaceId   : String? = null,
    var fromPlaceName : String? = null,
    var toPlaceId     : String? = null,
    var toPlaceName   : String? = null,

    var createdAt    : Double?  = null,
    var startedAt    : Double?  = null,
    var confirmedAt  : Double?  = null,
    var canceledAt   : Double?  = null,
    var completedAt  : Double?  = null,

    var acceptedInvites: HashMap<String, Any?>? = null
): RealtimeDatabaseModel(), Serializable {

    /**
     * Builds a freshly created trip: status CREATED, device and source ANDROID, isCashedOut false.
     * Fields it does not set stay at their defaults.
     */
    constructor(
        tripId: String,
        customerId: String,
        customer: Customer,
        paymentMethodId: String?,
        pickup: Place,
        dropOff: Place
    ) : this(){
        // key is not declared in this class, so it comes from RealtimeDatabaseModel.
        this.key = tripId
        this.customerId = customerId
        this.customer = TripCustomer(customer)
        this.deviceType = DeviceType.ANDROID
        this.status = TripStatus.CREATED
        // Date().time is epoch milliseconds, stored as a Double like the other timestamps.
        this.createdAt = Date().time.toDouble()
        this.isCashedOut = false
        this.stripePaymentMethodId = paymentMethodId
        this.source = TripSource.ANDROID
        // If pickup.latLng is null this stores [null, null], and fromLatLng then returns null.
        this.fromCoordinate = listOf(pickup.latLng?.latitude, pickup.latLng?.longitude)
        this.fromAddress = pickup.address
        this.fromPlaceId = pickup.id
        this.fromPlaceName = pickup.name
        this.toCoordinate = listOf(dropOff.latLng?.latitude, dropOff.latLng?.longitude)
        this.toAddress = dropOff.address
        this.toPlaceId = dropOff.id
        this.toPlaceName = dropOff.name
        this.firstColor = TripColor.values().random()
        // Filtering out firstColor keeps the two colours distinct; with eight TripColor values,
        // seven remain, so random() never gets an empty list.
        this.secondColor = TripColor.values().filter { it != firstColor }.random()
    }

    /**
     * getOrNull gives null for a missing index, and `?: return null` leaves the getter early. So
     * an empty list or [40.7, null] yields null instead of throwing.
     */
    val fromLatLng: LatLng? get() {
        return LatLng(this.fromCoordinate.getOrNull(0)?: return null, this.fromCoordinate.getOrNull(1)?: return null)
    }

    /**
     * Same rule as fromLatLng, applied to the drop-off coordinates.
     */
    val toLatLng: LatLng? get() {
        return LatLng(this.toCoordinate.getOrNull(0)?: return null, this.toCoordinate.getOrNull(1)?: return null)
    }

}
