/*
 * Holds a parsed directions reply as nested route, leg and step objects. Helpers turn these into
 * map types: decoded polyline points for each step, one joined polyline for each leg, and camera
 * bounds for each route.
 */
package com.cymevik.scoop.models.googleapis;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;

import java.util.ArrayList;

@SuppressWarnings({"unused, WeakerAccess"})
public class DirectionsResponse {
    public ArrayList<Route> routes;
    public String status;
    public static class Bounds {
        public LocLatLng northeast;
        public LocLatLng southwest;
    }
    public static class Duration {
        public String text;
        public Integer value;
    }
    public static class Distance {
        public String text;
        public Double value;
        /**
         * Converts meters to miles, so a value of 3218.68 gives 2.0; a null value throws on
         * unboxing.
         */
        public Double getMiles() { return this.value / 1609.34; }
    }
    public static class Polyline {
        public String points;
        public PolylineOptions getPolylineOptions() {
            PolylineOptions options = new PolylineOptions();
            // points is an encoded polyline string, and PolyUtil.decode expands it into the list
            // of coordinates.
            options.addAll(PolyUtil.decode(this.points));
            return options;
        }
    }
    public static class LocLatLng {
        public Double lat;
        public Double lng;
        /**
         * Both coordinates must be non-null, or unboxing throws.
         */
        public LatLng getLatLng() { return new LatLng(lat, lng); }
    }
    public static class Step {
        public LocLatLng end_location;
        public Polyline polyline;
        public LocLatLng start_location;
    }
    public static class Leg {
        public Distance distance;
        public Duration duration;
        public String end_address;
        public LocLatLng end_location;
        public String start_address;
        public LocLatLng start_location;
        public ArrayList<Step> steps;

        public PolylineOptions getPolylineOptions() {
            PolylineOptions options = new PolylineOptions();
            // Points are appended step by step in list order, so the line follows the route; each
            // step needs a non-null polyline.
            for(Step s : this.steps) {
                options.addAll(s.polyline.getPolylineOptions().getPoints());
            }
            return options;
        }
    }
    public static class Route {
        public Bounds bounds;
        public ArrayList<Leg> legs;
        public LatLngBounds getLatLngBounds() {
            // LatLngBounds takes the southwest corner first, then the northeast corner.
            LatLng southwest = bounds.southwest.getLatLng();
            LatLng northeast = bounds.northeast.getLatLng();
            return new LatLngBounds(southwest, northeast);
        }
    }
}
