/*
 * Builds a list of colours that moves from color1 toward color2. Each ARGB channel changes by a
 * fixed integer step per element.
 */
package com.cymevik.scoop.util

import android.graphics.Color

object ColorUtil {

    fun gradient(color1: Int, color2: Int, elements: Int): ArrayList<Int> {
        val r1 = Color.red(color1)
        val g1 = Color.green(color1)
        val b1 = Color.blue(color1)
        val a1 = Color.alpha(color1)

        val r2 = Color.red(color2)
        val g2 = Color.green(color2)
        val b2 = Color.blue(color2)
        val a2 = Color.alpha(color2)

        // elements must be at least 2, since elements − 1 is the divisor. Integer division
        // truncates the step, so the last colour can fall short of color2. For example, red going
        // from 0 to 100 over 4 elements steps by 33 and ends at 99.
        val redDiffPerBlock = (r2 - r1) / (elements - 1)
        val greenDiffPerBlock = (g2 - g1) / (elements - 1)
        val blueDiffPerBlock = (b2 - b1) / (elements - 1)
        val alphaDiffPerBlock = (a2 - a1) / (elements - 1)

        val colors = ArrayList<Int>()
        // The loop starts at i = 0, so the first entry is exactly color1.
        for (i in 0..elements - 1) {
            colors.add(
                Color.argb(
                    a1 + (alphaDiffPerBlock * i),
                    r1 + (redDiffPerBlock * i),
                    g1 + (greenDiffPerBlock * i),
                    b1 + (blueDiffPerBlock * i)
                )
            )
        }
        return colors
    }
}
