/*
 * Base class for database models: getJsonValue serializes the object through the shared Gson
 * instance and parses it back, returning the parsed JSON structure instead of the model object.
 */
package com.cymevik.scoop.models.firebase;

import com.google.firebase.database.Exclude;
import com.cymevik.scoop.util.FirebaseUtil;

@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class RealtimeDatabaseModel {
    @Exclude public String key;

    public Object getJsonValue() {
        String json = FirebaseUtil.getGson().toJson(this);
        return FirebaseUtil.getGson().fromJson(json, Object.class);
    }
}
