package com.cymevik.scoop.activities.home;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * A marker drag listener whose callbacks do nothing, so a caller overrides only the ones it needs.
 */
public class SimpleOnMarkerDragListener implements GoogleMap.OnMarkerDragListener {
    @Override public void onMarkerDragStart(Marker marker) { }

    @Override public void onMarkerDrag(Marker marker) { }

    @Override public void onMarkerDragEnd(Marker marker) { }
}
