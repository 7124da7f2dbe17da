/*
 * Exposes one shared ObservableField of Trip, taken from the database trips store, for use by data
 * binding code.
 */
package com.cymevik.scoop.references;

import androidx.databinding.ObservableField;

import com.cymevik.scoop.models.scoopm.Trip;
import com.cymevik.scoop.references.database.Database;

public class Test {

    /**
     * Set once when the class is first loaded, from getCurrentAndroidBindable, and shared by every
     * reader.
     */
    public static ObservableField<Trip> observable = Database.getInstance().getTrips().getCurrentAndroidBindable();

}
