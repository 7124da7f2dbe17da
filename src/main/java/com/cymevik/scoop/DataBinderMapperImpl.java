/*
 * Resolves a layout id and its inflated root view to the generated binding for the app's two bound
 * layouts, and maps the other way, from a root tag to a layout id and from a bindable id to its
 * name. getDataBinder and getLayoutId compare against the same two tag strings, so the tags and
 * the layout ids must stay in step with each other.
 */
package com.cymevik.scoop;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cymevik.scoop.databinding.ActivityLocationPickerBindingImpl;
import com.cymevik.scoop.databinding.FragmentOnRideBindingImpl;

/**
 * Maps the app's two bound layouts to their bindings, checking the root tag each layout carries.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Indexed by BR id, so the order must match the BR constants: id 3 gives "timeRemaining".
     */
    private static final String[] BR_NAMES = { "_all", "customer", "driver", "timeRemaining", "trip" };

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        Object tag = view.getTag();
        if (layoutId == R.layout.activity_location_picker) {
            if ("layout/activity_location_picker_0".equals(tag)) return new ActivityLocationPickerBindingImpl(component, view);
        } else if (layoutId == R.layout.fragment_on_ride) {
            if ("layout/fragment_on_ride_0".equals(tag)) return new FragmentOnRideBindingImpl(component, view);
        } else {
            return null;
        }
        // Reached only when the layout id is one of the two known ones but the root tag differs;
        // an unknown layout id returns null above instead.
        throw new IllegalArgumentException("The tag for this layout is invalid. Received: " + tag);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if ("layout/activity_location_picker_0".equals(tag)) return R.layout.activity_location_picker;
        if ("layout/fragment_on_ride_0".equals(tag)) return R.layout.fragment_on_ride;
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Ids outside 0 to 4, such as 5 or -1, give null rather than an index error.
        return localId >= 0 && localId < BR_NAMES.length ? BR_NAMES[localId] : null;
    }
}
