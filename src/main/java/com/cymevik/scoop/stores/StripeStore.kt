/*
 * Runs Stripe payments for the signed-in Firebase user. It makes sure the app's customer record
 * has a Stripe customer id, starts a CustomerSession whose ephemeral keys come from the backend,
 * and caches the card payment methods in observables. The trip, tip, custom tip and
 * cancellation-fee flows each ask the backend for a PaymentIntent, then confirm it with the Stripe
 * SDK from an Activity. The result comes back through onPaymentResult, which depends on the
 * payment type recorded when the last intent was created. initialize must run first: it creates
 * the Stripe client and registers the auth listener that starts the setup chain.
 */
package com.cymevik.scoop.stores

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.AsyncTask
import android.util.Log
import com.google.firebase.auth.FirebaseAuth
import com.google.gson.Gson
import com.cymevik.scoop.models.scoopm.Customer
import com.cymevik.scoop.models.scoopm.Trip
import com.cymevik.scoop.models.stripe.CaptureMode
import com.cymevik.scoop.models.stripe.CreateCustomerResponse
import com.cymevik.scoop.models.stripe.CreatePaymentIntentResponse
import com.cymevik.scoop.references.database.Database
import com.cymevik.scoop.services.ApiClient
import com.cymevik.scoop.services.HttpService
import com.cymevik.scoop.util.FirebaseAuthUtil
import com.cymevik.scoop.util.L
import com.cymevik.scoop.util.Observable
import com.cymevik.scoop.util.toCents
import com.cymevik.scoop.util.toDollars
import com.stripe.android.ApiResultCallback
import com.stripe.android.CustomerSession
import com.stripe.android.EphemeralKeyProvider
import com.stripe.android.EphemeralKeyUpdateListener
import com.stripe.android.PaymentConfiguration
import com.stripe.android.PaymentIntentResult
import com.stripe.android.Stripe
import com.stripe.android.StripeError
import com.stripe.android.StripeIntentResult
import com.stripe.android.model.ConfirmPaymentIntentParams
import com.stripe.android.model.PaymentMethod
import com.stripe.android.model.PaymentMethodCreateParams
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * A single shared instance lives in the companion, so the session, the cached payment methods and
 * the last payment type are shared by every caller.
 */
class StripeStore {

	companion object {

		/**
		 * The same key configures the global PaymentConfiguration and the Stripe client in
		 * initialize.
		 */
		private const val PUBLISHABLE_KEY = "YOUR_STRIPE_PUBLISHABLE_KEY"
		private const val TAG = "StripeStore"

		const val MINIMUM_CHARGE = 0.5

		@JvmStatic
		val instance = StripeStore()

		/**
		 * Until this runs, stripe is null and every stripe?. call below does nothing, including
		 * the success and error callbacks of those calls.
		 */
		@JvmStatic
		fun initialize(application: Application) {
			PaymentConfiguration.init(application, PUBLISHABLE_KEY)
			instance.stripe = Stripe(application, PUBLISHABLE_KEY)
			instance.observeUser(application)
		}

		/**
		 * Missing trip fields become empty text. For example, type title "Ride", from "Home" (1
		 * Main St) to "Work" (2 Oak Ave) gives "Ride from Home (1 Main St) to Work (2 Oak Ave)".
		 */
		private fun descriptionForTrip(trip: Trip?): String {
			return "${trip?.type?.title ?: ""} from ${trip?.fromPlaceName ?: ""} (${trip?.fromAddress ?: ""}) to ${trip?.toPlaceName ?: ""} (${trip?.toAddress ?: ""})"
		}

		private fun descriptionForTip(trip: Trip?): String {
			return trip?.type?.title?.let { "$it - Tip" } ?: "Tip"
		}

		private fun descriptionForCancellationFee(trip: Trip?): String {
			return trip?.type?.title?.let { "$it - Cancellation fee" } ?: "Cancellation fee"
		}

		/**
		 * The destination is toPlaceName, else toAddress, else "ride", prefixed by the type
		 * abbreviation when there is one, then cut to 14 characters. For example, "XL" plus
		 * "Airport Terminal" gives "XL Airport Terminal", which is cut to "XL Airport Ter".
		 */
		private fun statementDescriptorSuffixForTrip(trip: Trip?): String {
			val suffix = "${trip?.toPlaceName ?: trip?.toAddress ?: "ride"}".let { destination ->
				trip?.type?.abbreviation?.let { "$it $destination" } ?: destination
			}
			return suffix.take(14)
		}

		/**
		 * For example, abbreviation "XL" gives "XL tip". Without a trip type the result is "tip".
		 */
		private fun statementDescriptorSuffixForTip(trip: Trip?): String {
			return (trip?.type?.abbreviation?.let { "$it tip" } ?: "tip").take(14)
		}

		/**
		 * "XL cancel fee" is 13 characters, so it fits. A longer abbreviation loses characters
		 * from the end of the suffix.
		 */
		private fun statementDescriptorSuffixForCancellationFee(trip: Trip?): String {
			return (trip?.type?.abbreviation?.let { "$it cancel fee" } ?: "cancel fee").take(14)
		}

	}

	/**
	 * Reduces the SDK's five outcomes to three. UNKNOWN and TIMEDOUT are both reported as FAILED.
	 */
	enum class ConfirmationResult {
		FAILED, CANCELED, SUCCEEDED
	}

	/**
	 * Assigned only in initialize.
	 */
	private var stripe: Stripe? = null

	/**
	 * Holds the subscription of every backend request this class makes.
	 */
	private val compositeDisposable = CompositeDisposable()

	/**
	 * The Retrofit service is built when the shared instance is constructed, which happens before
	 * initialize runs.
	 */
	val httpService: HttpService = ApiClient.getRetrofit().create(HttpService::class.java)

	/**
	 * Stays null until the first ephemeral key arrives, and is reset to null on sign-out.
	 * checkCustomerSession uses null to decide whether to start a new session.
	 */
	private var customerSession: CustomerSession? = null

	/**
	 * A null value means "not fetched yet", and checkPaymentMethods relies on that. An empty list
	 * counts as fetched.
	 */
	val paymentMethods = Observable<List<PaymentMethod>>()
	val selectedPaymentMethod = Observable<PaymentMethod>()

	/**
	 * Assigned only at the start of createIntentAndBeginConfirmation and not cleared after a
	 * result. onPaymentResult therefore attributes any result to the most recently started flow.
	 */
	private var mostRecentPaymentType: PaymentType? = null

	/**
	 * On sign-out, the SDK session and all cached values are cleared, so the next sign-in runs the
	 * full chain again. On sign-in, the customer check, session check and payment-method check run
	 * in sequence, and each step stops quietly on null. The last callback is empty: the useful
	 * effect is that the observables get filled.
	 */
	private fun observeUser(application: Application) {
		FirebaseAuth.getInstance().addAuthStateListener { auth ->
			val user = auth.currentUser
			if (user == null) {
				CustomerSession.endCustomerSession()

				customerSession = null

				paymentMethods.value = null
				selectedPaymentMethod.value = null
			}
			else {
				checkCustomer { customerId ->
					if (customerId != null) {
						checkCustomerSession(application, customerId) { customerSession ->
							if (customerSession != null) {
								checkPaymentMethods {

								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Waits for the current customer record to load. If the loaded value is null, the method
	 * returns without ever calling onComplete. A customer without a Stripe id gets one created.
	 */
	private fun checkCustomer(onComplete: (customerId: String?) -> Unit) {
		L.i(this, "Checking for Stripe customer id...")

		val database = Database.getInstance()
		database.customers.currentValue.waitForValue { observable ->
			val customer = observable.value ?: return@waitForValue

			val stripeCustomerId = customer.safeStripeCustomerId
			when (stripeCustomerId) {
				null -> {
					L.i(this, "No stripe customer id. Setting up...")
					createCustomer(customer, onComplete)
				}
				else -> {
					L.i(this, "Already have Stripe customer id $stripeCustomerId")
					onComplete(stripeCustomerId)
				}
			}
		}
	}

	/**
	 * Reuses the cached session. Otherwise onComplete fires later, from inside the ephemeral-key
	 * callback.
	 */
	private fun checkCustomerSession(application: Application, customerId: String, onComplete: (CustomerSession?) -> Unit) {
		L.i(this, "Checking for customer session...")
		when (customerSession) {
			null -> {
				L.i(this, "No customer session. Initializing...")
				initializeCustomerSession(application, customerId, onComplete)
			}
			else -> {
				L.i(this, "Customer session is initialized")
				onComplete(customerSession)
			}
		}
	}

	/**
	 * A cached list, even an empty one, is returned as it is. Only a null value triggers a fetch.
	 */
	private fun checkPaymentMethods(onComplete: (List<PaymentMethod>?) -> Unit) {
		L.i(this, "Checking for payment methods...")
		when (paymentMethods.value) {
			null -> {
				L.i(this, "Payment methods have not been gotten. Getting...")
				getPaymentMethods(onComplete)
			}
			else -> {
				L.i(this, "Payment methods have been gotten")
				onComplete(paymentMethods.value)
			}
		}
	}

	/**
	 * Creating a customer needs a Firebase auth header and an email. Any failure along the way
	 * gives onComplete(null). The new id is passed on only after it has been saved to the customer
	 * record.
	 */
	private fun createCustomer(firebaseCustomer: Customer, onComplete: (customerId: String?) -> Unit) {
		FirebaseAuthUtil.getAuthorizationHeader { authorizationHeader, error ->
			if (error != null) {
				onComplete(null)
				return@getAuthorizationHeader
			}

			val user = FirebaseAuth.getInstance().currentUser
			val email = user?.email
			if (email == null) {
				L.i(this, "Current user has no email; not creating stripe customer")
				onComplete(null)
				return@getAuthorizationHeader
			}

			// Missing name parts stay blank. For example, firstName "Ana" with lastName null gives
			// "Ana " with a trailing space.
			val name = "${firebaseCustomer.firstName ?: ""} ${firebaseCustomer.lastName ?: ""}"

			L.i(this, "Creating stripe customer...")
			// The request runs on the IO scheduler, and its results are handled on the main
			// thread.
			compositeDisposable.add(httpService.createCustomer(authorizationHeader, name, email)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe({ response ->
					try {
						val customerIdResponse = Gson().fromJson(response.string(), CreateCustomerResponse::class.java)
						L.i(this, "Created Stripe customer ${customerIdResponse.customerId}")

						val database = Database.getInstance()
						// If the current customer value is null here, the save is skipped and
						// onComplete is not called.
						database.customers.current.value?.safeSetStripeCustomerId(customerIdResponse.customerId) { error ->
							when (error) {
								null -> onComplete(customerIdResponse.customerId)
								else -> onComplete(null)
							}
						}
					}
					catch (e: Exception) {
						Log.e(TAG, "Error parsing create Stripe customer response", e)
						onComplete(null)
					}
				}, { error ->
					Log.e(TAG, "Error creating Stripe customer", error)
					onComplete(null)
				})
			)
		}
	}

	/**
	 * The SDK calls createEphemeralKey whenever it needs a key. The provider fetches the raw key
	 * JSON from the backend and passes it to the listener. Because onComplete is called inside
	 * that callback, the caller hears back only after a key request finishes, and again on each
	 * later key request.
	 */
	private fun initializeCustomerSession(application: Application, stripeCustomerId: String, onComplete: (CustomerSession?) -> Unit) {
		L.i(this, "Initializing CustomerSession...")

		CustomerSession.initCustomerSession(application, object : EphemeralKeyProvider {

			override fun createEphemeralKey(apiVersion: String, keyUpdateListener: EphemeralKeyUpdateListener) {
				FirebaseAuthUtil.getAuthorizationHeader { authorizationHeader, error ->
					if (error != null) {
						// Failures go to the SDK listener with code 0 and to the caller as null.
						keyUpdateListener.onKeyUpdateFailure(0, "Failed to get Firebase ID token")
						onComplete(null)
						return@getAuthorizationHeader
					}

					L.i(this, "Getting ephemeral key...")

					compositeDisposable.add(httpService.createEphemeralKey(authorizationHeader, apiVersion, stripeCustomerId)
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe({ response ->
							try {
								val rawKey = response.string()
								Log.d(TAG, "Got ephemeral key")
								keyUpdateListener.onKeyUpdate(rawKey)
								// getInstance is read after onKeyUpdate, so the session being
								// cached has already received its key.
								customerSession = CustomerSession.getInstance()
								onComplete(customerSession)
							}
							catch (e: Exception) {
								Log.e(TAG, "Error parsing ephemeral key", e)
								keyUpdateListener.onKeyUpdateFailure(0, e.localizedMessage ?: "Error parsing ephemeral key")
								onComplete(null)
							}
						}, { error ->
							Log.e(TAG, "Error getting ephemeral key", error)
							keyUpdateListener.onKeyUpdateFailure(0, error.localizedMessage ?: "Error getting ephemeral key")
							onComplete(null)
						})
					)
				}
			}
		})
	}

	/**
	 * Fetches card payment methods only and publishes them. The selection is the trip's payment
	 * method id, falling back to the customer's last-used id. If no card matches either id, the
	 * selection becomes null.
	 */
	private fun getPaymentMethods(onComplete: ((List<PaymentMethod>?) -> Unit)? = null) {
		Log.d(TAG, "Getting payment methods...")
		CustomerSession.getInstance().getPaymentMethods(PaymentMethod.Type.Card, object : CustomerSession.PaymentMethodsRetrievalListener {
			override fun onPaymentMethodsRetrieved(paymentMethods: List<PaymentMethod>) {
				val retrievedPaymentMethods = paymentMethods.toMutableList()
				Log.d(TAG, "Got ${retrievedPaymentMethods.size} payment method(s)")

				this@StripeStore.paymentMethods.value = retrievedPaymentMethods

				val trip = Database.getInstance().trips.currentValue.value
				// For example, if the trip has pm_A and the customer's last-used id is pm_B, pm_A
				// is selected. pm_B is used only when the trip, or its payment method id, is null.
				val paymentMethodIdToSelect = trip?.stripePaymentMethodId ?: Database.getInstance().customers.currentValue.value?.lastStripePaymentMethodId
				selectedPaymentMethod.value = retrievedPaymentMethods.find { it.id == paymentMethodIdToSelect }

				onComplete?.invoke(retrievedPaymentMethods)
			}

			override fun onError(errorCode: Int, errorMessage: String, stripeError: StripeError?) {
				Log.e(TAG, "Error getting payment methods", Exception(errorMessage))
				onComplete?.invoke(null)
			}

		})
	}

	/**
	 * Runs the same chain as observeUser but reports the outcome: true only when a customer id, a
	 * session and a fetched list all exist. checkCustomer can stop without calling back, and in
	 * that case onComplete never runs.
	 */
	fun checkSessionIsSetUp(application: Application, onComplete: (Boolean) -> Unit) {
		checkCustomer { customerId ->
			if (customerId == null) {
				onComplete(false)
				return@checkCustomer
			}

			checkCustomerSession(application, customerId) { customerSession ->
				if (customerSession == null) {
					onComplete(false)
					return@checkCustomerSession
				}

				checkPaymentMethods { paymentMethods ->
					if (paymentMethods == null) {
						onComplete(false)
						return@checkPaymentMethods
					}

					onComplete(true)
				}
			}
		}
	}

	fun setSelectedPaymentMethod(paymentMethod: PaymentMethod) {
		selectedPaymentMethod.value = paymentMethod
	}

	/**
	 * After a successful detach, the list is fetched again so the observables no longer contain
	 * the card. The result is true only if both the detach and the refresh succeed.
	 */
	fun detachPaymentMethod(id: String, onComplete: (Boolean) -> Unit) {
		Log.d(TAG, "Detaching payment method $id...")
		CustomerSession.getInstance().detachPaymentMethod(id, object : CustomerSession.PaymentMethodRetrievalListener {
			override fun onError(errorCode: Int, errorMessage: String, stripeError: StripeError?) {
				Log.e(TAG, "Error detaching payment method $id", Exception(errorMessage))
				onComplete(false)
			}

			override fun onPaymentMethodRetrieved(paymentMethod: PaymentMethod) {
				Log.d(TAG, "Detached payment method $id")
				getPaymentMethods { paymentMethods ->
					onComplete(paymentMethods != null)
				}
			}
		})
	}

	/**
	 * Creates the card with the Stripe API, then attaches it to the customer session. A successful
	 * attach selects the card, saves it as the customer's last-used method, sets it on the new
	 * trip and refreshes the list. If stripe is null, nothing runs and onComplete is never called.
	 */
	fun createPaymentMethodAndAttachToCustomer(params: PaymentMethodCreateParams, onComplete: (success: Boolean, paymentMethodId: String?) -> Unit) {
		Log.d(TAG, "Creating payment method...")
		stripe?.createPaymentMethod(params, null, null, object : ApiResultCallback<PaymentMethod> {
			override fun onSuccess(result: PaymentMethod) {
				val id = result.id

				// A created method without an id is reported as a failure.
				if (id == null) {
					onComplete(false, null)
					return
				}

				Log.d(TAG, "Created payment method $id")

				Log.d(TAG, "Attaching payment method $id to customer...")
				CustomerSession.getInstance().attachPaymentMethod(id, object : CustomerSession.PaymentMethodRetrievalListener {
					override fun onPaymentMethodRetrieved(paymentMethod: PaymentMethod) {
						Log.d(TAG, "Attached payment method $id to customer")

						this@StripeStore.selectedPaymentMethod.value = paymentMethod
						Database.getInstance().customers.current.value?.setLastStripePaymentMethodId(id)
						NewTripStore.getInstance().setPaymentMethodId(id)
						// The id is passed on even when the refresh fails. Success reflects only
						// whether the refresh succeeded.
						getPaymentMethods { paymentMethods ->
							onComplete(paymentMethods != null, id)
						}
					}

					override fun onError(errorCode: Int, errorMessage: String, stripeError: StripeError?) {
						Log.e(TAG, "Error attaching payment method $id to customer: $errorMessage")
						onComplete(false, null)
					}
				})
			}

			override fun onError(exception: Exception) {
				Log.e(TAG, "Error creating payment method", exception)
				onComplete(false, null)
			}
		})
	}

	/**
	 * The amount is the new trip's dollar estimate converted to cents. Manual capture leaves the
	 * intent to be captured later, and captureIntent does that by intent id. A missing trip or
	 * estimate reports false.
	 */
	fun createTripIntent(activity: Activity, onComplete: (Boolean) -> Unit) {
		val trip = NewTripStore.getInstance().newTrip.value
		if (trip == null) {
			onComplete(false)
			return
		}

		val dollarsAmount = trip.estimate
		if (dollarsAmount == null) {
			onComplete(false)
			return
		}

		val paymentType = PaymentType.Trip
		val centsAmount = dollarsAmount.toCents()
		val captureMode = CaptureMode.MANUAL
		val description = descriptionForTrip(trip)
		val statementDescriptorSuffix = statementDescriptorSuffixForTrip(trip)
		createIntentAndBeginConfirmation(paymentType, activity, trip, centsAmount, captureMode, description, statementDescriptorSuffix, onComplete)
	}

	/**
	 * Takes an amount already in cents and uses automatic capture.
	 */
	fun createTipIntent(activity: Activity, cents: Int, trip: Trip, onComplete: (Boolean) -> Unit) {
		val paymentType = PaymentType.Tip(cents)
		val captureMode = CaptureMode.AUTOMATIC
		val description = descriptionForTip(trip)
		val statementDescriptorSuffix = statementDescriptorSuffixForTip(trip)
		createIntentAndBeginConfirmation(paymentType, activity, trip, cents, captureMode, description, statementDescriptorSuffix, onComplete)
	}

	/**
	 * Differs from createTipIntent only in its PaymentType. afterPaymentResult handles the two
	 * types the same way.
	 */
	fun createCustomTipIntent(activity: Activity, cents: Int, trip: Trip, onComplete: (Boolean) -> Unit) {
		val paymentType = PaymentType.CustomTip(cents)
		val captureMode = CaptureMode.AUTOMATIC
		val description = descriptionForTip(trip)
		val statementDescriptorSuffix = statementDescriptorSuffixForTip(trip)
		createIntentAndBeginConfirmation(paymentType, activity, trip, cents, captureMode, description, statementDescriptorSuffix, onComplete)
	}

	/**
	 * Automatic capture, like the tips. The fee's cents are later recorded through
	 * setCancellationFee.
	 */
	fun createCancellationIntent(activity: Activity, cents: Int, trip: Trip, onComplete: (Boolean) -> Unit) {
		val paymentType = PaymentType.CancellationFee(cents)
		val captureMode = CaptureMode.AUTOMATIC
		val description = descriptionForCancellationFee(trip)
		val statementDescriptorSuffix = statementDescriptorSuffixForCancellationFee(trip)
		createIntentAndBeginConfirmation(paymentType, activity, trip, cents, captureMode, description, statementDescriptorSuffix, onComplete)
	}

	private fun createIntentAndBeginConfirmation(
		paymentType: PaymentType,
		activity: Activity,
		trip: Trip,
		cents: Int,
		captureMode: CaptureMode,
		description: String,
		statementDescriptorSuffix: String,
		onComplete: (Boolean) -> Unit
	) {
		// The type is recorded before any checks, so even an early exit replaces the previous
		// type.
		mostRecentPaymentType = paymentType

		// A zero amount reports success without any backend or Stripe call, so no payment result
		// follows.
		if (cents == 0) {
			onComplete(true)
			return
		}

		val rideId = trip.key
		if (rideId == null) {
			onComplete(false)
			return
		}

		val stripePaymentMethodId = trip.stripePaymentMethodId
		if (stripePaymentMethodId == null) {
			onComplete(false)
			return
		}

		val user = FirebaseAuth.getInstance().currentUser
		if (user == null) {
			onComplete(false)
			return
		}

		FirebaseAuthUtil.getAuthorizationHeader { authorizationHeader, error ->
			if (error != null) {
				onComplete(false)
				return@getAuthorizationHeader
			}

			val customer: Customer? = Database.getInstance().customers.currentValue.value
			val stripeCustomerId: String? = customer?.safeStripeCustomerId

			if (stripeCustomerId == null) {
				onComplete(false)
				return@getAuthorizationHeader
			}

			// Keeps only letters. For example, "XL Airport Ter" becomes "XLAirportTer", so the
			// final suffix can be shorter than 14 characters.
			val cleanedStatementDescriptorSuffix = statementDescriptorSuffix.filter { it.isLetter() }

			compositeDisposable.add(httpService.createPaymentIntent(authorizationHeader, cents.toString(), captureMode.rawValue, "usd", stripeCustomerId, description, user.uid, user.email, cleanedStatementDescriptorSuffix, rideId)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe({ response ->
					try {
						val createPaymentIntentResponse = Gson().fromJson(response.string(), CreatePaymentIntentResponse::class.java)

						// The intent id is stored on the new trip store. For trips, this is the id
						// that captureIntent needs.
						NewTripStore.getInstance().setPaymentIntentId(createPaymentIntentResponse.id)

						// Confirmation runs on a background thread, and onComplete(true) is called
						// there once confirmPayment returns. It means confirmation has started,
						// not that it succeeded. The actual outcome arrives through
						// onPaymentResult.
						AsyncTask.execute {
							val confirmPaymentIntentParams = ConfirmPaymentIntentParams.createWithPaymentMethodId(stripePaymentMethodId, createPaymentIntentResponse.client_secret)
							stripe?.confirmPayment(activity, confirmPaymentIntentParams)

							onComplete(true)
						}
					}
					catch (e: Exception) {
						Log.e(TAG, "Error parsing create payment intent result", e)
						onComplete(false)
					}
				}, { error ->
					Log.e(TAG, "Error creating payment intent", error)
					onComplete(false)
				})
			)
		}
	}

	/**
	 * Meant to receive an Activity result. With no recorded payment type, it returns without
	 * calling onComplete.
	 */
	fun onPaymentResult(requestCode: Int, data: Intent?, onComplete: (PaymentType, ConfirmationResult) -> Unit) {
		val paymentType = mostRecentPaymentType
		if (paymentType == null) {
			L.i(this, "On payment result doesn't have mostRecentPaymentType (or we got here from another activity result)")
			return
		}

		L.i(this, "Handing payment result to Stripe")

		stripe?.onPaymentResult(requestCode, data, object : ApiResultCallback<PaymentIntentResult> {
			override fun onSuccess(result: PaymentIntentResult) {
				L.i(this, "Handed payment result to stripe, $result")

				// Each SDK outcome is mapped to a ConfirmationResult, then recorded per payment
				// type.
				when (result.outcome) {
					StripeIntentResult.Outcome.UNKNOWN -> {
						afterPaymentResult(paymentType, ConfirmationResult.FAILED, onComplete)
					}
					StripeIntentResult.Outcome.SUCCEEDED -> {
						afterPaymentResult(paymentType, ConfirmationResult.SUCCEEDED, onComplete)
					}
					StripeIntentResult.Outcome.FAILED -> {
						afterPaymentResult(paymentType, ConfirmationResult.FAILED, onComplete)
					}
					StripeIntentResult.Outcome.TIMEDOUT -> {
						afterPaymentResult(paymentType, ConfirmationResult.FAILED, onComplete)
					}
					StripeIntentResult.Outcome.CANCELED -> {
						afterPaymentResult(paymentType, ConfirmationResult.CANCELED, onComplete)
					}
				}
			}

			override fun onError(exception: Exception) {
				L.e(this, "Error handing payment result to stripe", exception)
				afterPaymentResult(paymentType, ConfirmationResult.FAILED, onComplete)
			}
		})
	}

	/**
	 * Trip results are passed straight through. For tips that were not canceled, the amount is
	 * saved in dollars with a success flag. Cancellation fees are saved in cents with a flag, even
	 * when canceled. For example, Tip(500) with a FAILED result calls setTip with 500 converted to
	 * dollars and false.
	 */
	private fun afterPaymentResult(paymentType: PaymentType, confirmationResult: ConfirmationResult, onComplete: (PaymentType, ConfirmationResult) -> Unit) {
		when (paymentType) {
			is PaymentType.Trip -> {
				onComplete(paymentType, confirmationResult)
			}
			is PaymentType.Tip, is PaymentType.CustomTip -> {
				if (confirmationResult != ConfirmationResult.CANCELED) {
					// The safe casts pick whichever of the two tip subtypes this branch matched.
					val cents = ((paymentType as? PaymentType.Tip)?.cents) ?: ((paymentType as? PaymentType.CustomTip)?.cents) ?: return
					val succeeded = confirmationResult == ConfirmationResult.SUCCEEDED

					Database.getInstance().trips.currentReference.value?.setTip(cents.toDollars(), succeeded)
				}

				onComplete(paymentType, confirmationResult)
			}
			is PaymentType.CancellationFee -> {
				val succeeded = confirmationResult == ConfirmationResult.SUCCEEDED
				Database.getInstance().trips.currentReference.value?.setCancellationFee(paymentType.cents, succeeded)
				onComplete(paymentType, confirmationResult)
			}
		}
	}

	/**
	 * Captures a manual-capture intent through the backend. true means the request succeeded, and
	 * the response body is not read.
	 */
	fun captureIntent(paymentIntentId: String, onComplete: ((Boolean) -> Unit)? = null) {
		FirebaseAuthUtil.getAuthorizationHeader { authorizationHeader, error ->
			if (error != null) {
				onComplete?.invoke(false)
				return@getAuthorizationHeader
			}

			Log.d(TAG, "Capturing payment intent $paymentIntentId")

			compositeDisposable.add(httpService.captureCharge(authorizationHeader, paymentIntentId)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe({ response ->
					Log.d(TAG, "Captured payment intent $paymentIntentId")
					onComplete?.invoke(true)
				}, { error ->
					Log.e(TAG, "Error capturing payment intent $paymentIntentId", error)
					onComplete?.invoke(false)
				})
			)
		}
	}

	/**
	 * Trip carries no amount because it is taken from the trip's estimate. The other types carry
	 * the cents that afterPaymentResult records.
	 */
	sealed class PaymentType {
		object Trip : PaymentType()
		class Tip(val cents: Int) : PaymentType()
		class CustomTip(val cents: Int) : PaymentType()
		class CancellationFee(val cents: Int) : PaymentType()
	}

}
