/*
 * Data holder for a place prediction reply, exposing its list of AddressDetail predictions through
 * a getter and setter.
 */
package com.cymevik.scoop.models.other;

import java.util.List;

public class GooglePlaceDetail {
    public List<AddressDetail> predictions;

    public List<AddressDetail> getPredictions() {
        return predictions;
    }

    public void setPredictions(final List<AddressDetail> predictions) {
        this.predictions = predictions;
    }
}
