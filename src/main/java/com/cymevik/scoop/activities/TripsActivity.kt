/*
 * Shows a scrolling history of trips, each row with a small static map of its route. The activity
 * fetches trips ordered by createdAt with a limit that grows by 10 after each fetch that updates
 * the list. It filters the result, sorts it newest first and replaces the adapter's list, and
 * reaching the last fully visible row starts the next fetch. Each ViewHolder adds its MapView to
 * mapViews, and the activity's lifecycle overrides forward every event to that list. Binding a row
 * asks for directions between the trip's endpoints and draws the route only if the row still shows
 * that trip.
 */
package com.cymevik.scoop.activities

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.MapStyleOptions
import com.cymevik.scoop.R
import com.cymevik.scoop.models.Trips
import com.cymevik.scoop.models.googleapis.DirectionsResponse
import com.cymevik.scoop.models.scoopm.Trip
import com.cymevik.scoop.models.scoopm.TripStatus
import com.cymevik.scoop.references.database.Database
import com.cymevik.scoop.references.google.GoogleApis
import com.cymevik.scoop.util.alert
import kotlinx.android.synthetic.main.activity_trips.*
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.math.roundToInt
import kotlin.properties.Delegates

class TripsActivity : AppCompatActivity() {
    /**
     * True from the start of a fetch until its callback runs; onScroll checks it so scrolling
     * during a fetch starts no second one.
     */
    private var isGettingNextPageOfTrips = false
    /**
     * Number of newest trips asked for by the next fetch; each fetch reloads the whole window
     * rather than appending, so the windows are 10, then 20, then 30 trips.
     */
    private var tripsLimit: Int = 10

    /**
     * This screen's map views, so its lifecycle callbacks reach them and no other screen's.
     */
    private val mapViews: ArrayList<MapView> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trips)

        mapViews.forEach { it.onCreate(savedInstanceState) }

        noTripsLayout.visibility = View.GONE
        recyclerView.layoutManager = LinearLayoutManager(applicationContext)
        recyclerView.adapter = TripsAdapter()
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                onScroll()
            }
        })
        // Loads the first 10 trips once the list is set up.
        getNextPageOfTrips()
    }

    /**
     * Fetches the newest tripsLimit trips and replaces the whole list with them; the progress
     * layout shows until the callback returns.
     */
    private fun getNextPageOfTrips() {
        isGettingNextPageOfTrips = true
        progressLayout.visibility = View.VISIBLE
        // Ordering by createdAt and keeping the last tripsLimit entries selects the newest trips;
        // when currentTripsCustomer is null no query runs.
        Database.instance.trips.currentTripsCustomer?.orderBy("createdAt")
            ?.limitToLast(tripsLimit)
            ?.get(Trips::class.java) { trips: Trips?, exception: Exception? ->
                isGettingNextPageOfTrips = false
                progressLayout.visibility = View.GONE
                // An error shows an alert. Trips already shown then stay, and so does the limit;
                // with none shown yet, processing continues and the empty list shows as such.
                if (null != exception) {
                    alert("There was an error checking the trip history", null)
                    if ((recyclerView.adapter as? TripsAdapter)?.trips?.isNotEmpty() == true) return@get
                }
                // Raising the limit after the error early return means a failed fetch with rows
                // already shown asks for the same window again on the next scroll to the end.
                tripsLimit += 10
                // Collects the Trip objects held as values of the response; a null response or
                // missing values give an empty list.
                var tripList = trips?.values?.values?.toTypedArray()?.let {
                    ArrayList<Trip>(it.toList())
                } ?: ArrayList()
                // Trips still CREATED or TRIP_TIMED_OUT are dropped, so the list can hold fewer
                // than tripsLimit entries.
                tripList = ArrayList(tripList.filter { trip ->
                    trip.status != TripStatus.CREATED
                })
                tripList = ArrayList(tripList.filter { trip ->
                    trip.status != TripStatus.TRIP_TIMED_OUT
                })
                if (tripList.count() > 1) {
                    tripList.sortBy { it.createdAt }
                }
                // sortBy puts the oldest first, so reversing puts the newest trip in row 0; for
                // createdAt 100, 300, 200 the rows read 300, 200, 100.
                tripList.reverse()
                (recyclerView.adapter as? TripsAdapter)?.trips = tripList
                // This uses the filtered count, so the empty view also shows when trips exist but
                // all are CREATED or TRIP_TIMED_OUT.
                noTripsLayout.visibility =
                    if (tripList.isEmpty()) View.VISIBLE else View.GONE
            }
    }

    /**
     * Starts the next fetch when the last completely visible row is the list's last row, e.g. row
     * 9 of 10 trips.
     */
    private fun onScroll() {
        if (true == isGettingNextPageOfTrips) {
            return
        }
        val layoutManager =
            recyclerView.layoutManager as? LinearLayoutManager
        val lastVisibleItemPosition = layoutManager?.findLastCompletelyVisibleItemPosition()
        val count = (recyclerView.adapter as? TripsAdapter)?.trips?.size?.minus(1)
        if (lastVisibleItemPosition == count) {
            getNextPageOfTrips()
        }
    }

    inner class TripsAdapter : RecyclerView.Adapter<TripsAdapter.ViewHolder>() {
        /**
         * Every assignment, including the whole list replaced by each fetch, calls
         * notifyDataSetChanged so all rows rebind.
         */
        var trips: ArrayList<Trip> by Delegates.observable(ArrayList<Trip>()) { _, _, _ ->
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            return trips.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(applicationContext)
                    .inflate(R.layout.list_item_trips, parent, false)
            )

        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val trip = trips[position]
            // A recycled holder's MapView goes through onCreate, onStart and onResume again on
            // each bind, with an empty Bundle.
            holder.mapView.onCreate(Bundle())
            holder.mapView.onStart()
            holder.mapView.onResume()
            // The directions reply below draws only while the holder still shows this trip.
            holder.mapView.tag = trip
            // The map is cleared first so polylines from the trip this holder showed before don't
            // remain; a trip without both endpoints keeps an empty map.
            holder.mapView.getMapAsync { googleMap ->
                googleMap.clear()
                val from = trip.fromLatLng ?: return@getMapAsync
                val to  = trip.toLatLng ?: return@getMapAsync
                GoogleApis.instance.maps.api.directions.json.get(from, null, to) {
                        directionsResponse: DirectionsResponse?,
                        exception: Exception? ->
                    if (holder.mapView.tag !== trip) return@get
                    if (null == exception) {
                        directionsResponse?.let {
                            val mapWidth: Int  = holder.mapView.width
                            // The camera fits the route into the view's width and a 150 dp height
                            // converted to pixels, e.g. 300 px at density 2, with 36 px padding.
                            val mapHeight: Int = (150 * resources.displayMetrics.density).roundToInt()
                            // newLatLngBounds can throw, for instance when the view is not laid
                            // out yet and its width is 0, and an empty routes list throws too; the
                            // exception is swallowed, so the camera stays where it was and the
                            // drawing below still runs.
                            try {
                                googleMap.moveCamera(
                                    CameraUpdateFactory.newLatLngBounds(
                                        it.routes[0].latLngBounds,
                                        mapWidth,
                                        mapHeight,
                                        36
                                    )
                                )
                            } catch (e: Exception) {
                                //pass => optional
                            }
                            val route = it.routes.firstOrNull()
                            // Each leg of the first route is drawn as its own polyline in the
                            // primary color; with no routes nothing is drawn.
                            route?.legs?.forEach { leg ->
                                val polylineOptions = leg.polylineOptions
                                    .color(getColor(R.color.colorPrimary))
                                googleMap.addPolyline(polylineOptions)
                            }
                        }
                    } else {
                        Log.w(TAG, "Error getting directions", exception)
                    }
                }
            }

            holder.dropOffAddressTextView.text = getString(R.string.text_place,
                trip.toPlaceName ?: "",
                trip.toAddress ?: "")

            holder.pickupAddressTextView.text = getString(R.string.text_place,
                trip.fromPlaceName ?: "",
                trip.fromAddress ?: "")

            val dateFormat = SimpleDateFormat.getDateInstance()
            val timeFormat = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT)

            // The date comes from completedAt, or else from canceledAt with a suffix; with neither
            // set the text is null and shows empty. Both values are read as milliseconds since the
            // epoch.
            holder.dateTextView.text =
                trip.completedAt?.let { dateFormat.format(Date(it.toLong())) }
                    ?: trip.canceledAt?.let {
                        dateFormat.format(Date(it.toLong())) + " (canceled)"
                    }

            // Times use the short style; a missing startedAt or completedAt leaves that time
            // blank.
            holder.pickupTimeTextView.text = trip.startedAt?.let { timeFormat.format(Date(it.toLong())) }
            holder.dropOffTimeTextView.text = trip.completedAt?.let { timeFormat.format(Date(it.toLong())) }
        }

        /**
         * Looks up the row's views once per holder, so binding only sets their contents.
         */
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var pickupAddressTextView: TextView = itemView.findViewById(R.id.tvFromAddress)
            var dropOffAddressTextView: TextView = itemView.findViewById(R.id.tvToAddress)
            var pickupTimeTextView: TextView = itemView.findViewById(R.id.tvFromTime)
            var dropOffTimeTextView: TextView = itemView.findViewById(R.id.tvToTime)
            var dateTextView: TextView = itemView.findViewById(R.id.dateTextView)
            var mapView: MapView = itemView.findViewById(R.id.mapView)

            init {
                // Each holder registers its MapView in the screen's list so the activity's
                // lifecycle callbacks reach it.
                mapViews.add(mapView)
                // Gestures are turned off and the minimal style is set once per holder, so the
                // maps only display and touch scrolling goes to the list.
                mapView.getMapAsync {
                    it.uiSettings.isRotateGesturesEnabled = false
                    it.uiSettings.isScrollGesturesEnabled = false
                    it.uiSettings.isTiltGesturesEnabled = false
                    it.uiSettings.isZoomGesturesEnabled = false
                    it.setMapStyle(
                        MapStyleOptions.loadRawResourceStyle(
                            applicationContext,
                            R.raw.map_style_minimal
                        )
                    )
                }
            }
        }
    }

    /**
     * Each lifecycle override runs the activity's own handling first and then passes the same
     * event to every map view registered so far.
     */
    override fun onStart() {
        super.onStart()
        mapViews.forEach {
            it.onStart()
        }
    }

    override fun onResume() {
        super.onResume()
        mapViews.forEach {
            it.onResume()
        }
    }

    override fun onPause() {
        super.onPause()
        mapViews.forEach {
            it.onPause()
        }
    }

    override fun onStop() {
        super.onStop()
        mapViews.forEach {
            it.onStop()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mapViews.forEach {
            it.onDestroy()
        }
        // Clearing after destroy lets go of the destroyed views.
        mapViews.clear()
    }

    /**
     * Every map view writes its state into the same outState bundle.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapViews.forEach {
            it.onSaveInstanceState(outState)
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()

        mapViews.forEach {
            it.onLowMemory()
        }
    }

    companion object {
        /**
         * Log tag used when a directions request fails.
         */
        val TAG = "TripsActivity"
    }
}
