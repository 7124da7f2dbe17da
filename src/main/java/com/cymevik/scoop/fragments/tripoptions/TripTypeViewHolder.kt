/*
 * Fills one trip-type row with its image, title, arrival time and price, and animates the
 * background when the row's selected state changes. Arrival time and price both come from the
 * first leg of the first route in the current directions response. PricingService turns that leg's
 * miles into a price pair for the given type and coupon.
 */
package com.cymevik.scoop.fragments.tripoptions

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Paint
import android.text.format.DateUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.cymevik.scoop.R
import com.cymevik.scoop.models.scoopm.Coupon
import com.cymevik.scoop.models.scoopm.TripType
import com.cymevik.scoop.references.google.GoogleApis
import com.cymevik.scoop.services.PricingService

import java.text.DateFormat
import java.text.NumberFormat
import java.util.Date

class TripTypeViewHolder(
    val context: Context?,
    var view: View,
) : RecyclerView.ViewHolder(view) {

    companion object {
        /**
         * Shared by every holder, and both follow the default locale.
         */
        private val currencyFormat: NumberFormat = NumberFormat.getCurrencyInstance()
        private val dateFormat: DateFormat = DateFormat.getTimeInstance(DateFormat.SHORT)
    }

    /**
     * Holds the selection state of whatever this holder last bound. Holders are reused across
     * positions, so it may describe a different type.
     */
    private var wasSelected = false

    var typeImageView: ImageView = view.findViewById(R.id.typeImageView)
    var titleTextView: TextView = view.findViewById(R.id.titleTextView)
    var infoImageView: ImageView = view.findViewById(R.id.infoImageView)
    var arriveTextView: TextView = view.findViewById(R.id.arriveTextView)
    var priceTextView: TextView = view.findViewById(R.id.priceTextView)
    var priceBeforeDiscountTextView: TextView = view.findViewById(R.id.priceBeforeDiscountTextView)

    private val gray = context?.let { ContextCompat.getColor(it, R.color.extraLightGray) } ?: 0xFFFFFF
    private val white = context?.let { ContextCompat.getColor(it, R.color.white) } ?: 0xFFFFFF

    fun onBind(type: TripType, coupon: Coupon?, isSelected: Boolean) {
        // Animates only on a change. For example, false then true fades from white to gray over
        // 100 ms, while a rebind with the same state leaves the background as it is.
        if (isSelected != wasSelected) {
            val fromColor = if (isSelected) white else gray
            val toColor = if (isSelected) gray else white

            ObjectAnimator.ofObject(view, "backgroundColor", ArgbEvaluator(), fromColor, toColor)
                .apply { duration = 100 }
                .start()
        }

        typeImageView.setImageResource(type.imageId)
        titleTextView.text = type.title
        infoImageView.visibility = if (isSelected) View.VISIBLE else View.GONE

        // With no directions response or no leg duration, the text becomes null and the row shows
        // no arrival.
        arriveTextView.text = (GoogleApis.instance.directions.value?.let { response ->
            val duration = response.routes.firstOrNull()?.legs?.firstOrNull()?.duration?.value ?: return@let null
            // The duration is in seconds, so 600 gives the current time plus 600,000 ms.
            val date = Date(System.currentTimeMillis() + duration.toLong() * DateUtils.SECOND_IN_MILLIS)

            // Only SCOOP_M gets the "Arrive " prefix, and other types show the bare time.
            return@let (if (type == TripType.SCOOP_M) "Arrive " else "") + dateFormat.format(date)
        })

        val price = GoogleApis.instance.directions.value?.let { response ->
            val miles = response.routes.firstOrNull()?.legs?.firstOrNull()?.distance?.miles ?: return@let null

            return@let PricingService.estimate(miles, type, coupon)
        }

        // The pair's second value is shown as the price and its first in the before-discount view.
        // A null first hides that view.
        priceTextView.text = price?.second?.let { currencyFormat.format(it) }
        priceBeforeDiscountTextView.text = price?.first?.let { currencyFormat.format(it) }
        priceBeforeDiscountTextView.visibility = price?.first?.let { View.VISIBLE } ?: View.GONE
        // Strike through the price before discount
        priceBeforeDiscountTextView.paintFlags = priceBeforeDiscountTextView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

        // Recorded last, so the next bind compares against this one.
        wasSelected = isSelected
    }

}
