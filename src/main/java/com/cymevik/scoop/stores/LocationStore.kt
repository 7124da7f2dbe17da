/*
 * Handles location permissions and a single stream of high-accuracy location updates. The
 * permission helpers check grants and request coarse and fine access together. Before each request
 * they record a flag in shared preferences. That flag, combined with Android's rationale check,
 * tells a permanent denial apart from never having asked. requestLocationUpdates starts one
 * fused-provider subscription. Its callback publishes each latest fix into the location and
 * coordinates observables.
 */
package com.cymevik.scoop.stores

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.cymevik.scoop.R
import com.cymevik.scoop.util.Observable

class LocationStore(
    val location: Observable<Location?> = Observable(),
    val coordinates: Observable<LatLng?> = Observable(),
    val requiredPermissions: Array<String> = arrayOf(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION
    ),
    private var locationProvider: FusedLocationProviderClient? = null
) {
    companion object {
        @JvmStatic
        val instance = LocationStore()
    }

    /**
     * Both permissions must be granted; coarse access alone returns false.
     */
    fun hasSufficientPermissions(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(context,
            Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context,
            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    fun requestPermissions(activity: Activity, requestCode: Int) {
        // The flag is written with commit, before the system dialog opens, because
        // userSaidDoNotAskAgain relies on it to know that a request has already happened.
        with (activity.getSharedPreferences(activity.getString(R.string.preference_file_key),
            Context.MODE_PRIVATE).edit()) {
            putBoolean(activity.getString(R.string.preference_has_requested_location_permissions), true)
            commit()
        }
        ActivityCompat.requestPermissions(
            activity,
            requiredPermissions,
            requestCode
        )
    }

    /**
     * Opens this app's system details screen, where permissions can still be granted after the
     * user chose not to be asked again.
     */
    fun openSettings(activity: Activity) {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        val uri = Uri.fromParts("package", activity.packageName, null)
        intent.data = uri
        activity.startActivity(intent)
    }

    /**
     * Returns true if the system advises a rationale for either permission.
     */
    fun shouldShowRationale(activity: Activity): Boolean {
        for (permission in requiredPermissions) {
            if (activity.shouldShowRequestPermissionRationale(permission)) {
                return true
            }
        }
        return false
    }

    fun userSaidDoNotAskAgain(activity: Activity): Boolean {
        val shouldShowRationale = shouldShowRationale(activity)
        val hasRequestedPermissions = activity.getSharedPreferences(activity.getString(R.string.preference_file_key),
                Context.MODE_PRIVATE).getBoolean(activity.getString(R.string.preference_has_requested_location_permissions), false)

        // The rationale check is also false before any request is made. The stored flag is what
        // separates "never asked" from "denied and told not to ask again".
        return !shouldShowRationale && hasRequestedPermissions
    }

    fun requestLocationUpdates(context: Context) {
        // A non-null provider means updates have already started, so repeated calls add no second
        // callback.
        if (locationProvider != null)
            return

        val locationRequest = LocationRequest.create().apply {
            // These values are milliseconds: aim for a fix every 5 seconds, but accept them as
            // often as every second.
            interval = 5000
            fastestInterval = 1000
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }

        locationProvider = LocationServices.getFusedLocationProviderClient(context)
        locationProvider?.requestLocationUpdates(locationRequest, object : LocationCallback() {
            override fun onLocationResult(result: LocationResult?) {
                // A null result clears both observables, so observers see no position rather than
                // a stale one.
                result ?: run {
                    location.value = null
                    coordinates.value = null
                    return
                }

                location.value = result.lastLocation
                coordinates.value = LatLng(result.lastLocation.latitude, result.lastLocation.longitude)
            }
        }, Looper.getMainLooper())
    }
}
