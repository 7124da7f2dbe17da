/*
 * Keeps the Instabug user identity in step with Firebase sign-in. After setUp, each auth state
 * change either identifies the signed-in customer by name, e-mail and uid, or logs Instabug out
 * when no one is signed in.
 */
package com.cymevik.scoop.services

import com.google.firebase.auth.FirebaseAuth
import com.cymevik.scoop.models.scoopm.InstabugUserData
import com.cymevik.scoop.references.database.Database
import com.instabug.library.Instabug

class InstabugManager(
    private val auth: FirebaseAuth = FirebaseAuth.getInstance(),
    private val database: Database = Database.getInstance()
) {
    companion object {
        @JvmStatic
        val instance = InstabugManager()
    }

    /**
     * Each call registers another listener, so call it once.
     */
    fun setUp() = auth.addAuthStateListener {
        // Only a signed-out user is logged out; a user without e-mail is left as is
        it.currentUser?.let { user ->
            val email = user.email ?: return@let
            // The callback reads the current customer record. If the first or last name is null,
            // the user is not identified.
            database.customers.currentValue.waitForValue {
                val firstName = it.value?.firstName ?: return@waitForValue
                val lastName = it.value?.lastName ?: return@waitForValue
                Instabug.identifyUser("$firstName $lastName", email)
                Instabug.setUserData(InstabugUserData(user.uid).toString())
            }
        } ?: Instabug.logoutUser()
    }
}
