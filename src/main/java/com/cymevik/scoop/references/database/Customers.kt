/*
 * Tracks the signed-in Firebase user's customer record under this reference and publishes it three
 * ways: as a reference (`current`), as loaded values (`currentValue`) and as an Android
 * data-binding field. An auth-state listener replaces the observed Customer reference whenever the
 * user changes, first detaching the previous observer through `customerHandle`. Each non-null
 * value it loads updates both value holders and then runs `checkFcmTokens`. That check reads
 * `currentValue`, so it depends on the value having been stored first. Sign-out clears the
 * reference, both value holders and the handle together.
 */
package com.cymevik.scoop.references.database

import androidx.databinding.ObservableField
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessaging
import com.cymevik.scoop.references.Refs
import com.cymevik.scoop.references.platform.RealtimeDatabaseReference
import com.cymevik.scoop.util.L
import com.cymevik.scoop.util.Observable

/**
 * `customerHandle` is the id returned by `observe` on the current Customer reference, and it is
 * the only way to detach that observer later.
 */
class Customers(
    path: String,
    parent: RealtimeDatabaseReference,
    var current: Observable<Customer> = Observable(),
    var currentValue: Observable<com.cymevik.scoop.models.scoopm.Customer> = Observable(),
    val currentAndroidBindable: ObservableField<com.cymevik.scoop.models.scoopm.Customer> =
        ObservableField(),
    var customerHandle: Int? = null
) : RealtimeDatabaseReference(path, parent) {
    /**
     * The listener is registered when this object is constructed and runs on every auth-state
     * change for the lifetime of the app process.
     */
    init {
        // Look for Authenticated user
        FirebaseAuth.getInstance().addAuthStateListener { firebaseAuth ->
            val user = firebaseAuth.currentUser
            if (user == null) {
                // Detaching first stops the old Customer reference from writing a signed-out
                // user's data into `currentValue`.
                customerHandle?.let { handle ->
                    current.value?.removeObserver(handle)
                }
                customerHandle = null
                current.value = null
                currentValue.value = null
                currentAndroidBindable.set(null)
            } else {
                // The old observer is detached even when the same user is reported again, because
                // a fresh reference and observer replace it either way.
                customerHandle?.let { handle ->
                    current.value?.removeObserver(handle)
                }
                // The record is addressed by the Firebase user's uid beneath this reference.
                current.value = Customer(user.uid, this)
                // Null snapshots are ignored, so the last known customer value stays until
                // sign-out clears it. The token check runs once this customer has loaded, so it
                // adds to the tokens stored on this customer.
                customerHandle = current.value?.observe<com.cymevik.scoop.models.scoopm.Customer> { newValue, _ ->
                    newValue?.let {
                        L.d(this, "Setting customer ${it.key}. Current ride ${it.currentRide}")
                        currentValue.value = it
                        currentAndroidBindable.set(it)
                        checkFcmTokens()
                    }
                }
            }
        }
    }

    /**
     * Make sure current user has a FCM registration to receive push notifications
     */
    fun checkFcmTokens() {
        // Fetching the token is asynchronous, so the customer value is read only when the callback
        // runs.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                L.e(this, "Unable to get FCM token", task.exception)
                return@addOnCompleteListener
            }
            // A successful task with a null token ends here without writing anything.
            val token = task.result ?: return@addOnCompleteListener
            L.d(this, "FCM Token is $token")
            // With no loaded customer, the list starts empty, and a write then stores just this
            // token. For example, stored [a] with token b writes [a, b], while stored [a] with
            // token a writes nothing.
            val customer = currentValue.value
            val currentTokens = customer?.fcmRegistrationTokens ?: arrayListOf()
            val removeTokens = arrayListOf<String>()
            for (existingToken in currentTokens) {
                if (!currentTokens.contains(existingToken)) {
                    removeTokens.add(existingToken);
                }
            }

            if (currentTokens.contains(token)) {
                L.d(this, "FCM token is already present in current customer")
            } else {
                currentTokens.add(token)
                L.d(this, "Updating FCM tokens for current customer...")
                // `updateChildren` writes only the token child, so the customer's other fields are
                // left as they are. Nothing is written when there is no current customer
                // reference.
                current.value?.getQuery()?.ref?.updateChildren(hashMapOf(
                    Refs.Customer.FCM_REG_TOKEN.path to currentTokens
                )) { error, _ ->
                    if (error == null) {
                        L.d(this, "Updated FCM tokens for current customer")
                    } else {
                        L.e(this, "Error updating FCM tokens for current customer")
                    }
                }
            }
        }
    }
}
