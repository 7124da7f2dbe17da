/*
 * Concrete binding for activity_location_picker that shows the customer's first name in the one
 * TextView bound to data. setCustomer, or a change inside the watched ObservableField, sets bits
 * in mDirtyFlags and asks for a rebind. executeBindings later takes those bits, reads
 * customer.get().firstName with a null check at each step, and writes the text. Every read and
 * write of the flags happens under the object's lock.
 */
package com.cymevik.scoop.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.cymevik.scoop.R;

public class ActivityLocationPickerBindingImpl extends ActivityLocationPickerBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id in the layout to its slot in the bindings array; slots 0 and 1 have no
        // entry here and hold the root layout and the TextView bound to the name.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.iconProfile, 3);
        sViewsWithIds.put(R.id.pickupEditTExt, 4);
        sViewsWithIds.put(R.id.dropOffEditText, 5);
        sViewsWithIds.put(R.id.pickupListView, 6);
        sViewsWithIds.put(R.id.dropOffListView, 7);
        sViewsWithIds.put(R.id.locationHistoryRecyclerView, 8);
        sViewsWithIds.put(R.id.progressLayout, 9);
    }
    @NonNull
    private final android.widget.RelativeLayout rootLayout;
    @NonNull
    private final android.widget.TextView mboundView1;

    public ActivityLocationPickerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 10 is the slot count: the root, the bound TextView and the eight views with ids in slots
        // 2 to 9.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private ActivityLocationPickerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observables this binding watches: the customer field, at local id
        // 0.
        super(bindingComponent, root, 1
            , (android.widget.EditText) bindings[5]
            , (android.widget.ListView) bindings[7]
            , (android.widget.ImageView) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[8]
            , (android.widget.EditText) bindings[4]
            , (android.widget.ListView) bindings[6]
            , (android.widget.LinearLayout) bindings[9]
            , (androidx.appcompat.widget.Toolbar) bindings[2]
            );
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // Forces a first full bind, so the text is set even if setCustomer is never called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the "null" bit in the flag mapping; executeBindings tests 0x3, so this
                // bit alone is enough to rebind the name.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Customer is the only variable this binding knows; any other id returns false.
        if (com.cymevik.scoop.BR.customer == variableId) {
            setCustomer((androidx.databinding.ObservableField<com.cymevik.scoop.models.scoopm.Customer>) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setCustomer(@Nullable androidx.databinding.ObservableField<com.cymevik.scoop.models.scoopm.Customer> Customer) {
        // Registers the new field under local id 0, so later set calls on it reach onFieldChange;
        // any earlier registration at that id is dropped.
        updateRegistration(0, Customer);
        this.mCustomer = Customer;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.cymevik.scoop.BR.customer);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeCustomer((androidx.databinding.ObservableField<com.cymevik.scoop.models.scoopm.Customer>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeCustomer(androidx.databinding.ObservableField<com.cymevik.scoop.models.scoopm.Customer> CustomerObservableField, int fieldId) {
        // ObservableField reports changes to its value under BR._all; other field ids return false
        // and cause no rebind.
        if (fieldId == com.cymevik.scoop.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags in one locked step, so bits set while a bind is running stay
        // for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.databinding.ObservableField<com.cymevik.scoop.models.scoopm.Customer> customer = mCustomer;
        boolean customerFirstNameJavaLangObjectNull = false;
        com.cymevik.scoop.models.scoopm.Customer customer1 = null;
        java.lang.String customerFirstName = null;

        if ((dirtyFlags & 0x3L) != 0) {



                if (customer != null) {
                    // read customer.get()
                    customer1 = customer.get();
                }
                if (customer1 != null) {
                    // read customer.firstName
                    customerFirstName = customer1.firstName;
                }


                // read (customer.firstName) == (null)
                customerFirstNameJavaLangObjectNull = (customerFirstName) == (null);
            if((dirtyFlags & 0x3L) != 0) {
                if(customerFirstNameJavaLangObjectNull) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // Example: a field holding a Customer whose firstName is "Lee" shows "Lee"; a null
            // field, an empty field or a null firstName all show "".
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, (customerFirstNameJavaLangObjectNull) ? ("") : (customerFirstName));
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): customer
        flag 1 (0x2L): null
        flag 2 (0x4L): customer.firstName == null ? "" : customer.firstName
        flag 3 (0x8L): customer.firstName == null ? "" : customer.firstName
    flag mapping end*/
}
