package kotlinx.android.synthetic.main.activity_trips

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cymevik.scoop.R

// Stands in for the synthetic views Kotlin Android Extensions made for activity_trips: the views
// TripsActivity uses, looked up by the same ids.
val Activity.recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
val Activity.noTripsLayout: View get() = findViewById(R.id.noTripsLayout)
val Activity.progressLayout: View get() = findViewById(R.id.progressLayout)
