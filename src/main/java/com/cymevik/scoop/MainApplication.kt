package com.cymevik.scoop

import android.app.Application
import com.cymevik.scoop.services.InstabugManager
import com.cymevik.scoop.stores.StripeStore

/**
 * Starts what nothing else starts: StripeStore first, as its initialize asks, then the problem
 * report identification.
 */
class MainApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        StripeStore.initialize(this)
        InstabugManager.instance.setUp()
    }
}
