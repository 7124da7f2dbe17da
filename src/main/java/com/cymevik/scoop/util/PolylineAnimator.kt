/*
 * Animates a polyline as a color gradient that moves along it. The constructor splits the given
 * options into 50 sections and gives each one a color from a gradient that runs from the first
 * color to the second and back. Once started, a one-thread scheduler fires every 25 ms and posts a
 * step to the main thread. That step rotates the color list by one and recolors the supplied
 * polylines in order. The polylines must be supplied before or through start.
 */
package com.cymevik.scoop.util

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.maps.model.RoundCap
import java.util.Collections
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class PolylineAnimator(
    context: Context,
    polylineOptions: PolylineOptions,
    color1Id: Int,
    color2Id: Int
) {
    companion object {
        private const val WIDTH_IN_DIP = 4.0
        private const val SECTION_COUNT = 50
        private const val INTERVAL = 25L
    }

    private var scheduledExecutorService = Executors.newScheduledThreadPool(1)
    private var scheduledFuture: ScheduledFuture<*>? = null
    private val handler = Handler(Looper.getMainLooper())
    private var polylines: Iterable<Polyline>? = null
    private val colors: List<Int>
    var polylineOptionsDivided: List<PolylineOptions>

    init {
        val argb1 = ContextCompat.getColor(context, color1Id)
        val argb2 = ContextCompat.getColor(context, color2Id)
        // Each section takes colors[i] below, so this list needs at least as many entries as there
        // are sections.
        colors = ColorUtil.gradient(argb1, argb2, SECTION_COUNT / 2) +
                ColorUtil.gradient(argb2, argb1, SECTION_COUNT / 2)
        val widthPx = context.pixels(WIDTH_IN_DIP)
        val cap = RoundCap()
        polylineOptionsDivided = polylineOptions.divided(SECTION_COUNT).mapIndexed { i, option ->
            option.color(colors[i]).width(widthPx.toFloat()).startCap(cap).endCap(cap)
        }
    }

    /**
     * Runs on the executor thread. Polyline changes belong on the main thread, so it only posts
     * the real work there.
     */
    private val fire = Runnable {
        handler.post(rotateColors)
    }

    private val rotateColors = Runnable {
        // A rotate by 1 moves the last color to the front. Each color therefore moves one section
        // along per tick.
        Collections.rotate(colors, 1)
        polylines?.withIndex()?.forEach { (index, polyline) ->
            polyline.color = colors[index]
        }
    }

    fun start(polylines: Iterable<Polyline>) {
        this.polylines = polylines
        start()
    }

    fun start() {
        if (polylines == null) {
            // An Error, not an Exception, so general exception handlers won't catch it.
            throw Error("You must supply a \"Polylines\" iterable before animating the polyline")
        }
        // stop() shuts the executor down, so a restart needs a new one.
        if (scheduledExecutorService.isShutdown) scheduledExecutorService = Executors.newScheduledThreadPool(1)
        // With an initial delay of 0, the first rotation is posted at once.
        scheduledFuture =
            scheduledExecutorService.scheduleAtFixedRate(fire, 0, INTERVAL, TimeUnit.MILLISECONDS)
    }

    fun stop() {
        // false lets a tick already running finish, and a rotation already posted still runs.
        // Shutting down ends the executor's thread.
        scheduledFuture?.cancel(false)
        scheduledExecutorService.shutdown()
    }
}
