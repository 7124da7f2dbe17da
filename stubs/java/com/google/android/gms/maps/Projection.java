// Stand-in for Google Maps' Projection: screen pixels from coordinates, by an equirectangular
// mapping around the camera target (256 dp per 360 degrees at zoom 0).
package com.google.android.gms.maps;

import android.graphics.Point;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final LatLng target;
    private final double pixelsPerDegree;
    private final int width, height;

    Projection(LatLng target, double pixelsPerDegree, int width, int height) {
        this.target = target;
        this.pixelsPerDegree = pixelsPerDegree;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng p) {
        return new Point((int) Math.round(width / 2.0 + (p.longitude - target.longitude) * pixelsPerDegree),
                (int) Math.round(height / 2.0 - (p.latitude - target.latitude) * pixelsPerDegree));
    }
}
