/*
 * Shows four trip types in a fixed order, marks one as selected and binds each row through
 * TripTypeViewHolder. The selection starts from the current customer's last trip type. Changing
 * the selection or the coupon rebinds every row, and a new non-null selection is also scrolled
 * into view and written back to that customer.
 */
package com.cymevik.scoop.fragments.tripoptions

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cymevik.scoop.R
import com.cymevik.scoop.models.scoopm.Coupon
import com.cymevik.scoop.models.scoopm.TripType
import com.cymevik.scoop.references.database.Database
import com.cymevik.scoop.util.ContextUtil

import kotlin.properties.Delegates

class TripTypeAdapter(
    val context: Context?,
    recyclerView: RecyclerView,
) : RecyclerView.Adapter<TripTypeViewHolder>() {

    private val tripTypes = arrayOf(
        TripType.SCOOP_M,
        TripType.SCOOP_XL,
        TripType.SUV,
        TripType.LUX,
    )

    /**
     * Falls back to SCOOP_M when there is no current customer or it has no last trip type.
     */
    private val initialType = Database.instance.customers.currentValue.value?.lastTripType ?: TripType.SCOOP_M

    /**
     * Setting null only rebinds the rows. The delegate does not fire for its initial value, so the
     * starting type is neither scrolled to here nor persisted.
     */
    var selectedType: TripType? by Delegates.observable<TripType?>(initialType) { _, _, type ->
        notifyDataSetChanged()

        if (type != null) {
            // Posted, so the smooth scroll runs on a later pass of the view's message queue
            // instead of inside the setter.
            recyclerView.post {
                recyclerView.smoothScrollToPosition(tripTypes.indexOf(type))
            }

            Database.instance.customers.current.value?.setLastTripType(type)
        }
    }

    var coupon: Coupon? by Delegates.observable<Coupon?>(null) { _, _, _ ->
        notifyDataSetChanged()
    }

    /**
     * Jumps without animation, since the observer above never runs for initialType.
     */
    init {
        recyclerView.scrollToPosition(tripTypes.indexOf(initialType))
    }

    override fun getItemCount() = tripTypes.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TripTypeViewHolder {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.list_item_trip_type, parent, false)

        return TripTypeViewHolder(context, view)
    }

    override fun onBindViewHolder(holder: TripTypeViewHolder, position: Int) {
        val type = tripTypes[position]

        // The holder compares this flag with its own previous bind to decide whether to animate
        // the background.
        holder.onBind(type, coupon, type == selectedType)
        holder.view.setOnClickListener {
            // A tap on the already selected type shows its details
            if (type != selectedType) {
                selectedType = type
            } else {
                ContextUtil.alert(
                    context,
                    type.title,
                    type.description,
                    Pair(R.string.text_ok, null),
                    null,
                    null,
                    type.imageId,
                )
            }
        }
    }

}
