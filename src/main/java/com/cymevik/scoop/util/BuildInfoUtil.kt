/*
 * Decides whether this build is recent enough, and starts an immediate Play update when it isn't.
 * The checks run in order. A customer with a current ride stops everything. Otherwise the minimum
 * Android build number is read from the database and compared with this build's number. Only when
 * the build is too old is the Play update info queried. Each outcome is reported to onComplete as
 * a Result.
 */
package com.cymevik.scoop.util

import android.app.Activity
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.cymevik.scoop.models.scoopm.BuildInfo
import com.cymevik.scoop.references.database.Database

object BuildInfoUtil {

    @JvmStatic
    fun checkMinimumBuildNumber(activity: Activity, requestCode: Int, onComplete: (BuildInfoUtil.Result) -> Unit) {
        Database.getInstance().customers.currentValue.waitForValue { customer ->
            if (customer.value != null && customer.value!!.currentRide != null) {
                onComplete(Result.USER_ON_TRIP)
            } else {
                // The fetch exception is ignored, and only a null BuildInfo is treated as an
                // error.
                Database.getInstance().buildInfo.get(BuildInfo::class.java) { info: BuildInfo?, _: Exception? ->
                    if (info == null) {
                        onComplete(Result.ERROR)
                        return@get
                    }

                    // Build number of this app
                    if (43 >= info.minimumBuildNumber.android) {
                        onComplete(Result.BUILD_NUMBER_OK)
                        return@get
                    }

                    val manager = AppUpdateManagerFactory.create(activity)
                    val appUpdateInfoTask = manager.appUpdateInfo

                    appUpdateInfoTask.addOnCompleteListener { task ->
                            if (!task.isSuccessful) {
                                onComplete(Result.ERROR)
                                return@addOnCompleteListener
                            }

                            // Only the immediate flow is used. If Play disallows it, no other
                            // update type is tried.
                            if (!task.result.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                                onComplete(Result.IMMEDIATE_UPDATE_NOT_ALLOWED)
                                return@addOnCompleteListener
                            }

                            when (task.result.updateAvailability()) {
                                // A developer-triggered update that is already running is resumed
                                // with the same immediate flow. UPDATE_BEGAN is reported right
                                // after the flow starts, not when the update finishes.
                                UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS, UpdateAvailability.UPDATE_AVAILABLE -> {
                                    manager.startUpdateFlowForResult(task.result, AppUpdateType.IMMEDIATE, activity, requestCode)
                                    onComplete(Result.UPDATE_BEGAN)
                                }
                                UpdateAvailability.UPDATE_NOT_AVAILABLE -> {
                                    onComplete(Result.UPDATE_NOT_AVAILABLE)
                                }
                                UpdateAvailability.UNKNOWN -> {
                                    onComplete(Result.ERROR)
                                }
                            }
                        }
                }
            }
        }
    }

    enum class Result {
        USER_ON_TRIP,
        UPDATE_NOT_AVAILABLE,
        IMMEDIATE_UPDATE_NOT_ALLOWED,
        ERROR,
        UPDATE_BEGAN,
        BUILD_NUMBER_OK
    }
}
