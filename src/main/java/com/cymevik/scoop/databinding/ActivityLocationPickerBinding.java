/*
 * Declares the views and the bindable customer value of the activity_location_picker layout,
 * leaving it to a subclass, through the abstract setCustomer, to decide how the customer is
 * applied. Each public view field is fixed at construction from the views the layout provides, and
 * getCustomer returns mCustomer as it stands. The static inflate methods create the layout's
 * views, while the bind methods wrap views already inflated. The overloads without a component
 * pass DataBindingUtil's default component.
 */
package com.cymevik.scoop.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.cymevik.scoop.R;
import com.cymevik.scoop.models.scoopm.Customer;

public abstract class ActivityLocationPickerBinding extends ViewDataBinding {
  @NonNull
  public final EditText dropOffEditText;

  @NonNull
  public final ListView dropOffListView;

  @NonNull
  public final ImageView iconProfile;

  @NonNull
  public final RecyclerView locationHistoryRecyclerView;

  @NonNull
  public final EditText pickupEditTExt;

  @NonNull
  public final ListView pickupListView;

  @NonNull
  public final LinearLayout progressLayout;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Held as an ObservableField so a subclass can watch it and refresh the views when the Customer
   * inside changes, not only when a new field is set.
   */
  @Bindable
  protected ObservableField<Customer> mCustomer;

  /**
   * The subclass supplies the views in this order; _localFieldCount tells ViewDataBinding how many
   * observables it may register.
   */
  protected ActivityLocationPickerBinding(Object _bindingComponent, View _root,
      int _localFieldCount, EditText dropOffEditText, ListView dropOffListView,
      ImageView iconProfile, RecyclerView locationHistoryRecyclerView, EditText pickupEditTExt,
      ListView pickupListView, LinearLayout progressLayout, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.dropOffEditText = dropOffEditText;
    this.dropOffListView = dropOffListView;
    this.iconProfile = iconProfile;
    this.locationHistoryRecyclerView = locationHistoryRecyclerView;
    this.pickupEditTExt = pickupEditTExt;
    this.pickupListView = pickupListView;
    this.progressLayout = progressLayout;
    this.toolbar = toolbar;
  }

  public abstract void setCustomer(@Nullable ObservableField<Customer> customer);

  @Nullable
  public ObservableField<Customer> getCustomer() {
    return mCustomer;
  }

  @NonNull
  public static ActivityLocationPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the inflated views are added to root; with false, root only supplies
    // layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityLocationPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityLocationPickerBinding>inflateInternal(inflater, R.layout.activity_location_picker, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityLocationPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityLocationPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the views are inflated detached.
    return ViewDataBinding.<ActivityLocationPickerBinding>inflateInternal(inflater, R.layout.activity_location_picker, null, false, component);
  }

  @NonNull
  public static ActivityLocationPickerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityLocationPickerBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Passes the activity_location_picker layout id, so the given view is expected to come from
    // that layout.
    return (ActivityLocationPickerBinding)bind(component, view, R.layout.activity_location_picker);
  }
}
