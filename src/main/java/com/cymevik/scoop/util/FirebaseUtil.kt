/*
 * Turns Firebase Realtime Database snapshots into model objects by converting the snapshot value
 * to JSON and parsing that JSON with one shared Gson instance. The init block sets up that
 * instance. The five rawValue types are written as their rawValue and read back by matching it.
 * Coordinate is a [latitude, longitude] array, and URL is a plain string. Controls, Trips and raw
 * ArrayLists are read from keyed JSON objects. deserialize does the conversion and stores the
 * snapshot key on any RealtimeDatabaseModel result. deserializeOrNull calls it and turns any
 * failure into null.
 */
package com.cymevik.scoop.util

import com.google.firebase.database.DataSnapshot
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.cymevik.scoop.models.Trips
import com.cymevik.scoop.models.firebase.RealtimeDatabaseEnum
import com.cymevik.scoop.models.firebase.RealtimeDatabaseModel
import com.cymevik.scoop.models.scoopm.Control
import com.cymevik.scoop.models.scoopm.Controls
import com.cymevik.scoop.models.scoopm.Coordinate
import com.cymevik.scoop.models.scoopm.DeviceType
import com.cymevik.scoop.models.scoopm.Trip
import com.cymevik.scoop.models.scoopm.TripColor
import com.cymevik.scoop.models.scoopm.TripStatus
import com.cymevik.scoop.models.scoopm.TripType
import com.cymevik.scoop.models.scoopm.UserType
import java.net.URL

object FirebaseUtil {

    /**
     * This is assigned once, at the end of init, so every adapter registered below is already in
     * place when the object is first used.
     */
    @JvmStatic
    var gson: Gson

    init {
        val gsonBuilder = GsonBuilder()

        gsonBuilder.setPrettyPrinting()

        // One serializer serves all five types. registerTypeAdapter matches only the exact class
        // given, so each type must be registered separately.
        val rawValueSerializer = JsonSerializer<RealtimeDatabaseEnum> { enumValue, _, _ -> JsonPrimitive(enumValue.rawValue) }

        gsonBuilder.registerTypeAdapter(TripType::class.java, rawValueSerializer)
        gsonBuilder.registerTypeAdapter(TripStatus::class.java, rawValueSerializer)
        gsonBuilder.registerTypeAdapter(TripColor::class.java, rawValueSerializer)
        gsonBuilder.registerTypeAdapter(UserType::class.java, rawValueSerializer)
        gsonBuilder.registerTypeAdapter(DeviceType::class.java, rawValueSerializer)

        // The values are written as a JSON array of Control in the order of src.values.
        gsonBuilder.registerTypeAdapter(Controls::class.java, JsonSerializer<Controls> { src, _, context ->
            val jsonArray = JsonArray()

            src.values.forEach {
                jsonArray.add(context.serialize(it, Control::class.java))
            }

            jsonArray
        })

        // For example, latitude 59.3 and longitude 18.0 are written as [59.3,18.0].
        gsonBuilder.registerTypeAdapter(Coordinate::class.java, JsonSerializer<Coordinate> { coordinate, _, _ ->
            val rawData = JsonArray()

            rawData.add(coordinate.latitude)
            rawData.add(coordinate.longitude)

            rawData
        })

        gsonBuilder.registerTypeAdapter(URL::class.java, JsonSerializer<URL> { url, _, _ ->
            JsonPrimitive(url.toString())
        })

        // Unknown raw values deserialize to null
        gsonBuilder.registerTypeAdapter(TripType::class.java, JsonDeserializer<TripType> { obj, _, _ -> TripType.values().firstOrNull { it.rawValue == obj.asString } })
        gsonBuilder.registerTypeAdapter(TripStatus::class.java, JsonDeserializer<TripStatus> { obj, _, _ -> TripStatus.values().firstOrNull { it.rawValue == obj.asString } })
        gsonBuilder.registerTypeAdapter(TripColor::class.java, JsonDeserializer<TripColor> { obj, _, _ -> TripColor.values().firstOrNull { it.rawValue == obj.asString } })
        gsonBuilder.registerTypeAdapter(UserType::class.java, JsonDeserializer<UserType> { obj, _, _ -> UserType.values().firstOrNull { it.rawValue == obj.asString } })
        gsonBuilder.registerTypeAdapter(DeviceType::class.java, JsonDeserializer<DeviceType> { obj, _, _ -> DeviceType.values().firstOrNull { it.rawValue == obj.asString } })

        // Reads from a JSON object: the keys are dropped and each value becomes a Control, in
        // entry order. Input that is not an object fails in asJsonObject.
        gsonBuilder.registerTypeAdapter(Controls::class.java, JsonDeserializer<Controls> { obj, _, context ->
            Controls(obj.asJsonObject.entrySet().map {
                context.deserialize<Control>(it.value, Control::class.java)
            }.toCollection(ArrayList()))
        })

        // Expects an array whose index 0 is the latitude and index 1 is the longitude. A shorter
        // array or a non-numeric item throws.
        gsonBuilder.registerTypeAdapter(Coordinate::class.java, JsonDeserializer<Coordinate> { obj, _, _ ->
            Coordinate(obj.asJsonArray[0].asDouble, obj.asJsonArray[1].asDouble)
        })

        // A malformed string is logged here and rethrown. deserialize then logs it again and
        // rethrows, or deserializeOrNull returns null.
        gsonBuilder.registerTypeAdapter(URL::class.java, JsonDeserializer<URL> { obj, _, _ ->
            try {
                URL(obj.asString)
            } catch (error: Exception) {
                L.e(this, "Error deserializing URL ${obj.asString}", error)
                throw error
            }
        })

        // Accepts either an array or an object. For an object, the keys are dropped and the values
        // kept in entry order, so {"0":"a","2":"b"} becomes ["a","b"]. Any other JSON gives an
        // empty list.
        gsonBuilder.registerTypeAdapter(java.util.ArrayList::class.java, JsonDeserializer<java.util.ArrayList<Any>> { obj, _, context ->
            val list = java.util.ArrayList<Any>()

            if (obj.isJsonArray) {
                obj.asJsonArray.forEach {
                    val item = context.deserialize<Any>(it, Any::class.java)

                    list.add(item)
                }
            } else if (obj.isJsonObject)
            {
                obj.asJsonObject.entrySet().forEach {
                    val item = context.deserialize<Any>(it.value, Any::class.java)

                    list.add(item)
                }
            }

            list
        })

        // Each key of the object maps to its value parsed as a Trip.
        gsonBuilder.registerTypeAdapter(Trips::class.java, JsonDeserializer<Trips> { obj, _, context ->
            Trips(obj.asJsonObject.entrySet().map {
                Pair(it.key, context.deserialize<Trip>(it.value, Trip::class.java))
            }.associate { it })
        })

        gson = gsonBuilder.create()
    }

    @JvmStatic
    fun <Model> deserializeOrNull(snapshot: DataSnapshot, classOfModel: Class<Model>): Model? {
        return try {
            deserialize(snapshot, classOfModel)
        } catch (error: Exception) {
            null
        }
    }

    @Throws(Exception::class)
    @JvmStatic
    fun <Model> deserialize(snapshot: DataSnapshot, classOfModel: Class<Model>): Model {
        try {
            // snapshot.value holds plain maps, lists and primitives. Converting it to JSON and
            // back lets the adapters above build the typed model.
            return gson.let { it.fromJson(it.toJson(snapshot.value), classOfModel) }.also {
                // The key is not part of snapshot.value, so it is copied onto the result only
                // after a successful parse.
                L.i(this, "Parsed snapshot ${snapshot.key}")

                (it as? RealtimeDatabaseModel)?.key = snapshot.key
            }
        } catch (error: Exception) {
            // The error is logged as a warning and then rethrown unchanged.
            L.w(this, "Error parsing snapshot ${snapshot.key}", error)

            throw error
        }
    }
}
