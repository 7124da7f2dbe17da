/*
 * Binds the on-ride layout's texts to three observable fields: driver, time remaining and trip.
 * Each setter registers its field in a local slot, marks a dirty bit and requests a rebind, and
 * onFieldChange marks the same bit when a registered field's value changes. executeBindings takes
 * and clears the dirty bits under the lock, then rewrites only the text views whose inputs are
 * marked. Bit 3 stands for a full refresh and is set by invalidateAll.
 */
package com.cymevik.scoop.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.cymevik.scoop.R;
import com.cymevik.scoop.models.scoopm.Driver;
import com.cymevik.scoop.models.scoopm.Trip;

public class FragmentOnRideBindingImpl extends FragmentOnRideBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views found by id, each with the slot it takes in the bindings array; slots 0 to 4 hold
        // the tagged views.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.driverProfileImageView, 5);
        sViewsWithIds.put(R.id.carImageView, 6);
        sViewsWithIds.put(R.id.callButton, 7);
        sViewsWithIds.put(R.id.messageEditText, 8);
        sViewsWithIds.put(R.id.cancelRideButton, 9);
    }
    // binding_2: the driver's name, binding_3: the car, binding_4: the trip's drop-off address.
    @NonNull
    private final android.widget.TextView mboundView2;
    @NonNull
    private final android.widget.TextView mboundView3;
    @NonNull
    private final android.widget.TextView mboundView4;

    public FragmentOnRideBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 10 slots, 0 to 9.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private FragmentOnRideBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 observed local fields: driver 0, timeRemaining 1, trip 2.
        super(bindingComponent, root, 3
            , (android.widget.ImageButton) bindings[7]
            , (com.google.android.material.button.MaterialButton) bindings[9]
            , (android.widget.ImageView) bindings[6]
            , (de.hdodenhof.circleimageview.CircleImageView) bindings[5]
            , (androidx.appcompat.widget.AppCompatEditText) bindings[8]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.TextView) bindings[1]
            );
        // The layout's binding tags are cleared once each view has been taken from the bindings
        // array.
        this.rootView.setTag(null);
        this.textViewTitle.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        // Ties the root view to this binding, so the binding can be found from the view.
        setRootTag(root);
        // Starts with a full refresh, so the first executeBindings fills every text.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only bit 3, which every group in executeBindings also tests, so all three
                // groups run: 0x8 & 0x9, 0x8 & 0xa and 0x8 & 0xc are all non-zero.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns false for any other id, customer included, since this layout declares only these
        // three variables.
        if (com.cymevik.scoop.BR.driver == variableId) {
            setDriver((ObservableField<Driver>) variable);
        } else if (com.cymevik.scoop.BR.timeRemaining == variableId) {
            setTimeRemaining((ObservableField<String>) variable);
        } else if (com.cymevik.scoop.BR.trip == variableId) {
            setTrip((ObservableField<Trip>) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void setDriver(@Nullable ObservableField<Driver> Driver) {
        // Slot 0 matches the driver's dirty bit 0x1, and updateRegistration moves the change
        // listener from the previous field to the new one.
        updateRegistration(0, Driver);
        this.mDriver = Driver;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.cymevik.scoop.BR.driver);
        super.requestRebind();
    }

    @Override
    public void setTimeRemaining(@Nullable ObservableField<String> TimeRemaining) {
        updateRegistration(1, TimeRemaining);
        this.mTimeRemaining = TimeRemaining;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(com.cymevik.scoop.BR.timeRemaining);
        super.requestRebind();
    }

    @Override
    public void setTrip(@Nullable ObservableField<Trip> Trip) {
        updateRegistration(2, Trip);
        this.mTrip = Trip;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(com.cymevik.scoop.BR.trip);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Field id 0 means the field's whole value changed; local field n owns dirty bit 1 << n.
        if (fieldId != com.cymevik.scoop.BR._all || localFieldId < 0 || localFieldId > 2) {
            return false;
        }
        synchronized(this) {
                // For example, a change to the trip field in slot 2 sets 0x4, which only the trip
                // group in executeBindings tests together with bit 3.
                mDirtyFlags |= 1L << localFieldId;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Read and reset together under the lock, so a change arriving during binding sets a
            // fresh bit for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // 0x9: driver changed or a full refresh; 0xa: time remaining; 0xc: trip.
        if ((dirtyFlags & 0x9L) != 0) {
            Driver driver = mDriver == null ? null : mDriver.get();
            String name = null;
            String car = null;
            if (driver != null) {
                // Null name parts become empty strings so the text never shows "null"; a null
                // driver or field clears both the name and the car text.
                name = mboundView2.getResources().getString(R.string.text_driver_full_name, orEmpty(driver.getFirstName()), orEmpty(driver.getLastName()));
                // The car line is trimmed, so blanks left at either end by empty parts are
                // removed.
                car = mboundView3.getResources().getString(R.string.on_ride_car, orEmpty(driver.getCarColor()), orEmpty(driver.getMake()), orEmpty(driver.getModel()), orEmpty(driver.getLicensePlateNumber())).trim();
            }
            TextViewBindingAdapter.setText(this.mboundView2, name);
            TextViewBindingAdapter.setText(this.mboundView3, car);
        }
        if ((dirtyFlags & 0xaL) != 0) {
            // A null field or a null value clears the title.
            TextViewBindingAdapter.setText(this.textViewTitle, mTimeRemaining == null ? null : mTimeRemaining.get());
        }
        if ((dirtyFlags & 0xcL) != 0) {
            Trip trip = mTrip == null ? null : mTrip.get();
            // Only the trip's drop-off address is shown, and a null trip clears it.
            TextViewBindingAdapter.setText(this.mboundView4, trip == null ? null : trip.getToAddress());
        }
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): driver
        flag 1 (0x2L): timeRemaining
        flag 2 (0x4L): trip
        flag 3 (0x8L): null
    flag mapping end*/
}
