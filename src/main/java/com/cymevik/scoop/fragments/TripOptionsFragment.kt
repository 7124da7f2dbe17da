/*
 * Lets the rider pick a trip type, optionally enter a coupon and choose a payment card before
 * requesting a ride. onViewCreated wires the trip-type list, the buttons and an observer on the
 * selected Stripe payment method, and onDestroyView removes that observer by its handle. A ride
 * request needs a payment method on the new trip in NewTripStore and a selected type, and then
 * runs checkCoupon. That check validates any entered code asynchronously through Database and
 * reports the outcome to both the adapter and a callback. When the check passes, a price estimate
 * from the first route leg's miles is stored in NewTripStore and the host activity is told through
 * the listener, which onAttach requires the host to implement.
 */
package com.cymevik.scoop.fragments

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.cymevik.scoop.R
import com.cymevik.scoop.fragments.tripoptions.TripTypeAdapter
import com.cymevik.scoop.models.scoopm.Coupon
import com.cymevik.scoop.models.scoopm.TripType
import com.cymevik.scoop.references.database.Coupons
import com.cymevik.scoop.references.database.Database
import com.cymevik.scoop.references.google.GoogleApis
import com.cymevik.scoop.services.PricingService
import com.cymevik.scoop.stores.NewTripStore
import com.cymevik.scoop.stores.StripeStore
import com.cymevik.scoop.util.ContextUtil
import com.cymevik.scoop.util.KeyboardUtil

class TripOptionsFragment : Fragment() {
    /**
     * Created in onViewCreated and null before that; it holds the selected trip type and receives
     * the validated coupon from checkCoupon.
     */
    private var adapter: TripTypeAdapter? = null

    /**
     * Set in onAttach and cleared in onDetach, so every callback reaches it through a safe call.
     */
    internal var listener: RideOptionsFragmentListener? = null
    /**
     * Handle from observe(), kept so onDestroyView can remove the card observer.
     */
    private var cardHandle: Int = 0

    /**
     * Implemented by the host activity: open payment selection, finish once type and estimate are
     * stored, or cancel.
     */
    interface RideOptionsFragmentListener {
        fun onRideOptionsFragmentOpenPayment()
        fun onRideOptionsFragmentDone()
        fun onRideOptionsFragmentCancel()
    }

    @Suppress("ReplaceNotNullAssertionWithElvisReturn")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Recycler view config
        requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        adapter = TripTypeAdapter(activity, requireView().findViewById(R.id.recyclerView)!!)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.adapter = adapter

        // Show the pin instructions only after a short delay.
        requireView().findViewById<TextView>(R.id.pinInstructionsTextView)!!.visibility = View.INVISIBLE
        // Runs 2250 ms later and reads the view through getView() with safe calls, so it does
        // nothing if the view has been destroyed by then.
        Handler(Looper.getMainLooper()).postDelayed({
            getView()?.findViewById<TextView>(R.id.pinInstructionsTextView)?.visibility = View.VISIBLE
        }, 2250)

        // Close
        view.findViewById<View>(R.id.closeButton).setOnClickListener {
            KeyboardUtil.hide(activity)
            listener?.onRideOptionsFragmentCancel()
        }

        // Payment method selection
        view.findViewById<View>(R.id.selectPaymentMethodButton).setOnClickListener {
            listener?.onRideOptionsFragmentOpenPayment()
        }
        requireView().findViewById<LinearLayout>(R.id.cardInfoLinearLayout).setOnClickListener {
            listener?.onRideOptionsFragmentOpenPayment()
        }
        // Enter on key-up checks the coupon with no callback, so only the alerts and the adapter's
        // coupon change; returning false leaves the key event unconsumed.
        requireView().findViewById<TextInputEditText>(R.id.couponEditText)!!.setOnKeyListener { _, keyCode, keyEvent ->
            if (keyEvent.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                checkCoupon(null)
            }
            false
        }

        // Request a ride
        requireView().findViewById<Button>(R.id.requestRideButton).setOnClickListener {
            val trip = NewTripStore.instance.newTrip.value
            // Without a payment method the button opens payment selection instead of requesting a
            // ride.
            if (trip?.stripePaymentMethodId == null) {
                listener?.onRideOptionsFragmentOpenPayment()
                return@setOnClickListener
            }

            // With no trip type selected the click is ignored.
            val type: TripType = adapter?.selectedType ?: return@setOnClickListener

            // The callback returns null only to satisfy its Void? return type; a failed or
            // unverifiable coupon stops the request here.
            checkCoupon { didPass: Boolean?, coupon: Coupon? ->
                if (didPass != true) {
                    return@checkCoupon null
                }

                // If directions have not loaded, the request silently stops even though the coupon
                // passed.
                val directions = GoogleApis.instance.directions.value ?: return@checkCoupon null

                // Only the first route and its first leg are priced.
                val miles = directions.routes[0].legs[0].distance.miles
                val estimate = PricingService.estimate(miles, type, coupon)

                // Only the second element of the estimate pair is stored with the type.
                NewTripStore.instance.setTypeAndEstimate(type, estimate.second)
                listener?.onRideOptionsFragmentDone()
                null
            }
        }

        // Respond to card selections
        cardHandle = StripeStore.instance.selectedPaymentMethod.observe { ev ->
            val card = ev.value?.card

            // Shows the uppercased brand name with the last four digits, or clears the text when
            // there is no card or no brand.
            requireView().findViewById<TextView>(R.id.cardNameTextView).text =
                    if (card != null && card.brand != null) resources.getString(R.string.text_card_details, card.brand!!.displayName.uppercase(), card.last4) else null

            requireView().findViewById<TextView>(R.id.cardExpirationTextView).text =
                    if (card != null) resources.getString(R.string.text_card_expiration, card.expiryMonth, card.expiryYear) else null

            // The card info and "select payment method" layouts always toggle opposite each other,
            // so exactly one is visible.
            requireView().findViewById<LinearLayout>(R.id.cardInfoLinearLayout).visibility = if (card == null) View.GONE else View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.selectPaymentMethodLayout).visibility = if (card != null) View.GONE else View.VISIBLE
        }
    }

    /**
     * An empty code passes at once with a null coupon and makes no database call. Otherwise the
     * result arrives later, and each of the three failure cases alerts, reports false and clears
     * the adapter's coupon, while a valid code hides the keyboard, sets the coupon and reports
     * true.
     */
    private fun checkCoupon(didPass: ((valid: Boolean, coupon: Coupon?) -> Void?)?) {
        val couponCode = requireView().findViewById<TextInputEditText?>(R.id.couponEditText)?.text.toString()

        if (couponCode.isEmpty()) {
            didPass?.invoke(true, null)
            return
        }

        // Disabling the list and request button blocks a second request or type change while the
        // check is in flight; both are re-enabled when any result arrives.
        requireView().findViewById<RecyclerView?>(R.id.recyclerView)?.isEnabled = false
        requireView().findViewById<Button?>(R.id.requestRideButton)?.isEnabled = false
        // The view may be gone by the time the result arrives, so it is read with getView().
        Database.instance.coupons.check(couponCode) { result ->
            view?.findViewById<RecyclerView?>(R.id.recyclerView)?.isEnabled = true
            view?.findViewById<Button?>(R.id.requestRideButton)?.isEnabled = true

            when (result) {
                is Coupons.CheckResult.Error -> {
                    ContextUtil.alert(activity, "Unable to verify coupon", "Please try again later")
                    didPass?.invoke(false, null)
                    adapter?.coupon = null
                }

                is Coupons.CheckResult.Invalid -> {
                    ContextUtil.alert(activity, "Invalid coupon code")
                    didPass?.invoke(false, null)
                    adapter?.coupon = null
                }

                is Coupons.CheckResult.Expired -> {
                    ContextUtil.alert(activity, "That coupon code is no longer valid")
                    didPass?.invoke(false, null)
                    adapter?.coupon = null
                }

                is Coupons.CheckResult.Valid -> {
                    KeyboardUtil.hide(activity)
                    adapter?.coupon = result.coupon
                    didPass?.invoke(true, result.coupon)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without attaching, since the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_trip_options, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A host that does not implement the listener fails at attach time rather than later on a
        // click.
        if (context is RideOptionsFragmentListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement RideOptionsFragmentListener")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Removing the observer here stops card updates from reaching a destroyed view.
        StripeStore.instance.selectedPaymentMethod.removeObserver(cardHandle)
    }

    override fun onDetach() {
        super.onDetach()

        // Dropping the host reference after detach stops callbacks from reaching an activity the
        // fragment has left.
        listener = null
    }

    companion object {
        @JvmStatic
        fun newInstance(): TripOptionsFragment {
            return TripOptionsFragment()
        }
    }
}
