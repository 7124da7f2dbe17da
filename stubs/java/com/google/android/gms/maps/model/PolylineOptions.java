// Stand-in for Google Maps' PolylineOptions: the points and look of a new polyline.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    final List<LatLng> points = new ArrayList<>();
    int color = 0xff000000;

    public PolylineOptions add(LatLng point) { points.add(point); return this; }
    public PolylineOptions addAll(Iterable<LatLng> points) { for (LatLng p : points) this.points.add(p); return this; }
    public PolylineOptions color(int color) { this.color = color; return this; }
    /**
     * Width and both caps are dropped here, while Google Maps keeps them for the polyline it
     * draws.
     */
    public PolylineOptions width(float width) { return this; }
    public PolylineOptions startCap(Cap cap) { return this; }
    public PolylineOptions endCap(Cap cap) { return this; }
    public List<LatLng> getPoints() { return points; }
}
