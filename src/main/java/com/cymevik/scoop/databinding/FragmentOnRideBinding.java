/*
 * Declares the views of the fragment_on_ride layout and three bindable values: trip, driver and
 * time remaining. The setters are abstract, so a concrete subclass decides how each value reaches
 * the views. Every public view field is set once by the constructor and is final. Each getter
 * returns its protected field as it stands. The static inflate methods build the layout's views,
 * the bind methods wrap views already inflated, and the overloads without a component use
 * DataBindingUtil's default component.
 */
package com.cymevik.scoop.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.cymevik.scoop.R;
import com.cymevik.scoop.models.scoopm.Driver;
import com.cymevik.scoop.models.scoopm.Trip;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class FragmentOnRideBinding extends ViewDataBinding {
  @NonNull
  public final ImageButton callButton;

  @NonNull
  public final MaterialButton cancelRideButton;

  @NonNull
  public final ImageView carImageView;

  @NonNull
  public final CircleImageView driverProfileImageView;

  @NonNull
  public final AppCompatEditText messageEditText;

  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView textViewTitle;

  /**
   * Held as ObservableFields so a subclass can watch the values inside them change, not only the
   * swap of one field for another.
   */
  @Bindable
  protected ObservableField<Trip> mTrip;

  @Bindable
  protected ObservableField<Driver> mDriver;

  /**
   * Kept as a ready-made String, so any formatting of the time is left to whoever sets it.
   */
  @Bindable
  protected ObservableField<String> mTimeRemaining;

  /**
   * _localFieldCount tells ViewDataBinding how many observables the subclass may register.
   */
  protected FragmentOnRideBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton callButton, MaterialButton cancelRideButton, ImageView carImageView,
      CircleImageView driverProfileImageView, AppCompatEditText messageEditText,
      LinearLayout rootView, TextView textViewTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.callButton = callButton;
    this.cancelRideButton = cancelRideButton;
    this.carImageView = carImageView;
    this.driverProfileImageView = driverProfileImageView;
    this.messageEditText = messageEditText;
    this.rootView = rootView;
    this.textViewTitle = textViewTitle;
  }

  public abstract void setTrip(@Nullable ObservableField<Trip> trip);

  @Nullable
  public ObservableField<Trip> getTrip() {
    return mTrip;
  }

  public abstract void setDriver(@Nullable ObservableField<Driver> driver);

  @Nullable
  public ObservableField<Driver> getDriver() {
    return mDriver;
  }

  public abstract void setTimeRemaining(@Nullable ObservableField<String> timeRemaining);

  @Nullable
  public ObservableField<String> getTimeRemaining() {
    return mTimeRemaining;
  }

  @NonNull
  public static FragmentOnRideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the views are added to root; with false, root only supplies layout
    // parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentOnRideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentOnRideBinding>inflateInternal(inflater, R.layout.fragment_on_ride, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentOnRideBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentOnRideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the views are inflated detached.
    return ViewDataBinding.<FragmentOnRideBinding>inflateInternal(inflater, R.layout.fragment_on_ride, null, false, component);
  }

  @NonNull
  public static FragmentOnRideBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentOnRideBinding bind(@NonNull View view, @Nullable Object component) {
    // Passes the fragment_on_ride layout id, so the given view is expected to come from that
    // layout.
    return (FragmentOnRideBinding)bind(component, view, R.layout.fragment_on_ride);
  }
}
