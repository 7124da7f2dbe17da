/*
 * Ride categories, each pairing its stored rawValue with a display title, an optional
 * abbreviation, a description and a drawable resource id.
 */
package com.cymevik.scoop.models.scoopm

import com.cymevik.scoop.R
import com.cymevik.scoop.models.firebase.RealtimeDatabaseEnum

/**
 * Raw value casing differs between entries, lower or camel case for the first five and upper case
 * for LUX, SUV and POSH. Stored strings must match exactly, and abbreviation is null only for
 * SCOOP_M.
 */
enum class TripType(override val rawValue: String, var title: String, var abbreviation: String?, var description: String, var imageId: Int) : RealtimeDatabaseEnum {
    SCOOP_M ("scoopM", "Wave",null, "Our standard (awesome) service", R.drawable.scoop_regular),
    SCOOP_XL ("scoopXl", "Wave XL","XL", "Bump up your ride to 6 seats", R.drawable.scoop_xl2),
    BUTLER ("butler", "Wave Butler", "BTL", "Tailored to the needs of older riders", R.drawable.scoop_butler),
    NANNY ("nanny", "Wave Nanny", "NAN", "The rideshare for kids, with certified safe drivers", R.drawable.scoop_nanny),
    TAXI ("taxi", "Wave Taxi", "TXI", "With Wave Taxi, you don’t have to leave the app to hail a taxi", R.drawable.scoop_taxi),
    LUX ("LUX", "WaveLux", "LUX", "Enjoy premium rides in our high-end fleet", R.drawable.trip_type_lux),
    SUV ("SUV", "WaveSuv", "SUV", "Enjoy a ride in one of our SUVs", R.drawable.trip_type_suv),
    POSH ("POSH", "WavePosh", "PSH", "With WavePosh, enjoy your ride in one of our exotic vehicles", R.drawable.trip_type_posh);



}
