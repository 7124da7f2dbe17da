/*
 * Runs the rider's main screen: a Google Map, a bottom sheet that holds one fragment at a time, a
 * side drawer and a panic button, all driven by observed stores. onCreate wires the views and,
 * once the map is ready, registers observers on the current trip status, the rider's coordinates,
 * route directions and the current driver. It keeps their handles so onDestroy can remove them.
 * Fragment listener callbacks and Stripe payment results move the flow through trip options, the
 * ride, rating, tips and cancellation. The camera follows a shared MapContents target until a user
 * gesture turns tracking off.
 */
package com.cymevik.scoop.activities.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.cymevik.scoop.R;
import com.cymevik.scoop.activities.AboutActivity;
import com.cymevik.scoop.activities.HelpActivity;
import com.cymevik.scoop.activities.LocationPermissionsActivity;
import com.cymevik.scoop.activities.LocationPickerActivity;
import com.cymevik.scoop.activities.LoginActivity;
import com.cymevik.scoop.activities.PanicMessageActivity;
import com.cymevik.scoop.activities.PaymentOptionsActivity;
import com.cymevik.scoop.activities.TripsActivity;
import com.cymevik.scoop.fragments.ChatFragment;
import com.cymevik.scoop.fragments.CustomTipFragment;
import com.cymevik.scoop.fragments.ExpandableBottomSheetFragment;
import com.cymevik.scoop.fragments.LockableBottomSheetBehavior;
import com.cymevik.scoop.fragments.MessageFragment;
import com.cymevik.scoop.fragments.OnRideFragment;
import com.cymevik.scoop.fragments.ProgressBarFragment;
import com.cymevik.scoop.fragments.RateDriverFragment;
import com.cymevik.scoop.fragments.TipFragment;
import com.cymevik.scoop.fragments.TripOptionsFragment;
import com.cymevik.scoop.models.backend.PaymentIntentCancellationReason;
import com.cymevik.scoop.models.googleapis.DirectionsResponse;
import com.cymevik.scoop.models.scoopm.Driver;
import com.cymevik.scoop.models.scoopm.Trip;
import com.cymevik.scoop.models.scoopm.TripStatus;
import com.cymevik.scoop.references.backend.Backend;
import com.cymevik.scoop.references.backend.PaymentIntent;
import com.cymevik.scoop.references.database.Database;
import com.cymevik.scoop.references.google.GoogleApis;
import com.cymevik.scoop.services.DataService;
import com.cymevik.scoop.services.PricingService;
import com.cymevik.scoop.settings.EmergencyContactsActivity;
import com.cymevik.scoop.settings.SettingsActivity;
import com.cymevik.scoop.stores.LocationStore;
import com.cymevik.scoop.stores.NewTripStore;
import com.cymevik.scoop.stores.StripeStore;
import com.cymevik.scoop.util.BuildInfoUtil;
import com.cymevik.scoop.util.ContextUtil;
import com.cymevik.scoop.util.ContextUtilKt;
import com.cymevik.scoop.util.GoogleMapsUtil;
import com.cymevik.scoop.util.PolylineAnimator;
import com.instabug.library.Instabug;
import com.skyfishjy.library.RippleBackground;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

/**
 * The implemented listener interfaces are how the bottom-sheet fragments and NewTripStore call
 * back into this screen, so every step of the ride flow arrives at one of the callback methods
 * near the end of the class.
 */
public class HomeActivity
        extends AppCompatActivity
        implements TripOptionsFragment.RideOptionsFragmentListener,
        OnRideFragment.OnRideFragmentListener,
        ChatFragment.ChatFragmentListener,
        RateDriverFragment.RateDriverFragmentListener,
        TipFragment.TipFragmentListener,
        CustomTipFragment.CustomTipFragmentListener,
        NewTripStore.NewTripStoreListener
{

    /**
     * Used as the log tag when a camera animation throws in syncMapCameraToMapContents.
     */
    static String TAG = "HomeActivity";

    /**
     * Passed to BuildInfoUtil for its update flow; onActivityResult does not check it itself.
     */
    private final static int APP_UPDATE_REQUEST_CODE = 1;
    /**
     * onActivityResult only starts the directions and payment setup when a result comes back with
     * this code and RESULT_OK.
     */
    private final static int LOCATION_PICKER_REQUEST_CODE = 2;

    DrawerLayout drawerLayout;
    ActionBar actionBar;
    TextView panicButton;
    ConstraintLayout mainAreaConstraintLayout;
    SupportMapFragment mapFragment;
    GoogleMap googleMap;
    LockableBottomSheetBehavior sheetBehavior;
    View bottomSheet;
    Button whereToButton;
    NavigationView navigationView;
    /**
     * Remembered when a drawer item is chosen so the drawer-closed listener can uncheck it again.
     */
    MenuItem selectedDrawerItem;
    ImageButton syncMapCameraButton;
    RippleBackground rippleAnimation;

    FirebaseAuth.AuthStateListener authStateListener;
    /**
     * Each handle is what observe returned, and it stays null until the map-ready callback
     * registers the observer, which is why onDestroy checks each one before removing it.
     */
    private Integer tripHandle;
    private Integer driverHandle;
    private Integer coordinatesHandle;
    private Integer directionsHandle;

    /**
     * A null marker means it is not on the map; showTripMarkers and the driver observer create a
     * marker when it is missing and only move it afterwards.
     */
    private Marker pickupMarker;
    private Marker dropOffMarker;
    private Marker driverMarker;

    /**
     * Set on the first successful permission check so the map's location layer and location
     * updates are set up once, although onResume runs the check on every resume.
     */
    private boolean locationSetupIsComplete = false;
    /**
     * Holds every route polyline currently on the map, including the pieces of an animated leg, so
     * the next directions emission can remove them all.
     */
    private final ArrayList<Polyline> polylines = new ArrayList<>();
    /**
     * Created only when a leg is drawn while a new trip is being drafted; onPause stops it and
     * onResume restarts it.
     */
    PolylineAnimator polylineAnimator;
    
    /**
     * What the camera should frame: the rider's location, a fixed coordinate with a zoom, or a
     * bounds box.
     */
    private MapContents _mapContents = new MapContents.MyLocation();
    private MapContents getMapContents() { return _mapContents; }
    /**
     * Setting new contents always turns tracking back on, and that setter syncs the camera at
     * once, so each call here moves the camera even after the user has panned away.
     */
    private void setMapContents(@NonNull MapContents value) {
        _mapContents = value;
        setIsTrackingMapContents(true);
    }

    /**
     * The field starts true without going through the setter, so the sync button keeps its layout
     * visibility until the first setter call.
     */
    private Boolean _isTrackingMapContents = true;
    public Boolean getIsTrackingMapContents() { return _isTrackingMapContents; }
    /**
     * Uses syncMapCameraButton, so it must not run before onCreate has looked up the views; the
     * button is shown only while tracking is off.
     */
    public void setIsTrackingMapContents(Boolean value) {
        _isTrackingMapContents = value;
        syncMapCameraButton.setVisibility(value ? View.GONE : View.VISIBLE);
        if (value) { syncMapCameraToMapContents(); }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        mainAreaConstraintLayout = findViewById(R.id.main_area_constraint_layout);
        panicButton = findViewById(R.id.button_panic);
        bottomSheet = findViewById(R.id.bottom_view);
        rippleAnimation = findViewById(R.id.rippleBackgroundLayout);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        whereToButton = findViewById(R.id.whereToButton);
        // The cast holds only if the layout gives bottom_view a LockableBottomSheetBehavior; the
        // lockable type is needed for setDraggable in setBottomSheetFragment.
        sheetBehavior = (LockableBottomSheetBehavior) LockableBottomSheetBehavior.from(bottomSheet);
        syncMapCameraButton = findViewById(R.id.syncMapCameraButton);

        // The sheet stays hidden until setBottomSheetFragment puts a fragment into it.
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        // Every layout change of the sheet recomputes the bottom margin of the main area, so the
        // map and its buttons stay above whatever part of the sheet is showing.
        bottomSheet.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                setMainAreaBottomMarginBasedOnLayout());

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        navigationView.setNavigationItemSelectedListener(new OnNavigationItemSelectedListener());

        // Turning tracking back on hides this button and moves the camera to the current contents.
        syncMapCameraButton.setOnClickListener(v -> {
            setIsTrackingMapContents(true);
        });

        // The picked place is read from the result in onActivityResult, which then loads
        // directions and payment details.
        whereToButton.setOnClickListener(v -> {
            Intent intent = new Intent(this, LocationPickerActivity.class);
            startActivityForResult(intent, LOCATION_PICKER_REQUEST_CODE);
        });

        // Only the positive button opens the panic message screen; cancelling just dismisses the
        // dialog.
        panicButton.setOnClickListener(v ->
                    new AlertDialog.Builder(this)
                    .setCancelable(true)
                    .setTitle("Send Panic Alert")
                    .setMessage("Sending Panic Alert will notify your contacts that you are in danger.")
                    .setPositiveButton("Send Panic", (dialog, which) -> startActivity(new Intent(this, PanicMessageActivity.class)))
                    .setNegativeButton("Cancel", null)
                    .create()
                    .show());

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override public void onDrawerOpened(@NonNull View v) { /* empty */ }
            // Clears the highlight set in OnNavigationItemSelectedListener, so the drawer opens
            // with no item checked next time.
            @Override public void onDrawerClosed(@NonNull  View v) {
                if (selectedDrawerItem != null) {
                    selectedDrawerItem.setChecked(false);
                }
            }

            @Override public void onDrawerStateChanged(int newState) { /* empty */ }
            @Override public void onDrawerSlide(@NonNull View v, float slideOffset) { /* empty */ }
        });

        // getMapAsync is called here, at 278 and in finishSettingUpMapAndLocation; each call
        // queues its own callback for when the map is ready.
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(map -> {
                googleMap = map;

                // Fixed start position at neighborhood zoom until the rider's location is known.
                LatLng defaultPosition = new LatLng(35.2271, -80.8431);
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultPosition, ZoomLevel.NEIGHBORHOOD.getValue()));

                // The app hides the built-in location button, compass, rotation and toolbar, and
                // uses the sync button to recenter instead.
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                googleMap.getUiSettings().setCompassEnabled(false);
                googleMap.getUiSettings().setRotateGesturesEnabled(false);
                googleMap.getUiSettings().setMapToolbarEnabled(false);
                googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style));

                // Only gesture moves stop tracking; the camera's own animations from
                // syncMapCameraToMapContents start with other reasons, so they leave tracking on.
                googleMap.setOnCameraMoveStartedListener(reason -> {
                    if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                        setIsTrackingMapContents(false);
                    }
                });

                // The ripple is positioned from the rider's screen point, so it is repositioned on
                // every camera move to stay over the rider.
                googleMap.setOnCameraMoveListener(this::updateRippleMargins);

                // The drag listener covers every marker, but only the pickup marker is made
                // draggable, and only while trip options are shown. Dropping it stores the new
                // pickup and refreshes directions, and the directions observer then redraws the
                // route.
                googleMap.setOnMarkerDragListener(new SimpleOnMarkerDragListener() {
                    @Override public void onMarkerDragEnd(Marker marker) {
                        NewTripStore store = NewTripStore.getInstance();
                        if (marker != null) { store.updatePickup(marker.getPosition()); }
                        GoogleApis.getInstance().refreshDirections();
                    }
                });
            });
        }

        // onNewTripStoreClear is delivered here; onDestroy detaches it only if this screen is
        // still the registered listener.
        NewTripStore.getInstance().setListener(this);

        // Only the two results shown raise the upgrade alert, whose button opens the store page;
        // any other result is ignored. The callback returns null because its value is not used.
        BuildInfoUtil.checkMinimumBuildNumber(this, APP_UPDATE_REQUEST_CODE, result -> {
            switch (result) {
                case UPDATE_NOT_AVAILABLE:
                case IMMEDIATE_UPDATE_NOT_ALLOWED:
                    ContextUtil.alert(this,
                            "You're using an older version of Wave",
                            "Please upgrade to continue. " + result.name(),
                            ((dialogInterface, __) ->
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=com.cymevik.scoop")))));
                    break;
                default: break;
            }
            return null;
        });

        // With no signed-in user the login screen replaces the whole task, so Back cannot return
        // here; signing out from the drawer also ends up here.
        authStateListener = auth -> {
            if (auth.getCurrentUser() == null) {
                Intent intent = new Intent(this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        };

        // Firebase calls the listener once on registration as well, so a screen opened without a
        // user leaves at once.
        FirebaseAuth.getInstance().addAuthStateListener(authStateListener);

        // The observers below draw on the map, so they are registered only once it exists; a
        // screen destroyed before that leaves all handles null.
        mapFragment.getMapAsync(map -> {
            tripHandle = Database.getInstance().getTrips().getCurrentStatus().observe(diff -> {
                // The where-to button is shown exactly while there is no trip status, whatever the
                // other branches do.
                whereToButton.setVisibility(diff.getValue() == null ? View.VISIBLE : View.GONE);

                // Only respond if value has changed
                if (diff.getValue() == diff.getPreviousValue()) { return null; }

                // If there is no current active trip, reset the map and the bottom sheet
                if (diff.getValue() == null) {
                    // With no active trip every trip overlay is dropped; map.clear() then removes
                    // anything left, including route polylines and the driver marker.
                    showPanicButton(false);
                    showTripMarkers(null);
                    showRippleBackground(false);
                    setBottomSheetFragment(null);
                    map.clear();
                    return null;
                }

                // The status alone does not carry coordinates or payment data; if the trip itself
                // has not loaded yet, this emission does nothing.
                Trip trip = Database.getInstance().getTrips().getCurrentValue().getValue();
                if (trip == null) { return null; }

                switch (diff.getValue()) {
                    // While waiting for a driver the rider sees the ripple around their own
                    // location. If inviting drivers fails, a dialog explains it and the active
                    // trip is cleared.
                    case CREATED:
                        showTripMarkers(trip);
                        showPanicButton(false);
                        showRippleBackground(true);
                        setMapContents(new MapContents.MyLocation());
                        DataService.getInstance().setInvitedDrivers(trip, (__, error) -> {
                            if (error != null) {
                                new AlertDialog.Builder(this)
                                        .setTitle("Unable to find a driver")
                                        .setMessage("Please try again later")
                                        .setPositiveButton(getString(R.string.text_ok), null)
                                        .create().show();
                                DataService.getInstance().customerClearCurrentActiveTrip();
                            }
                        });
                        break;
                    // Both statuses use the ride fragment; because setBottomSheetFragment ignores
                    // a fragment of the same class, going from accepted to started does not
                    // rebuild it.
                    case ACCEPTED:
                    case STARTED:
                        showTripMarkers(trip);
                        showPanicButton(true);
                        setBottomSheetFragment(OnRideFragment.newInstance());
                        showRippleBackground(false);
                        break;
                    // The pickup and drop-off markers are removed and rating begins. If the trip
                    // has a payment intent it is captured, and the outcome is written to the
                    // current trip reference as whether the main charge was captured.
                    case COMPLETED:
                        showTripMarkers(null);
                        showPanicButton(false);
                        showRippleBackground(false);
                        setBottomSheetFragment(RateDriverFragment.newInstance());
                        if (trip.getStripePaymentIntentId() != null) {
                            StripeStore.getInstance().captureIntent(trip.getStripePaymentIntentId(), success -> {
                                Database.getInstance().getTrips().getCurrentReference().getValue()
                                        .setMainChargeWasCaptured(success);
                                return null;
                            });
                        }
                        break;
                    // A rider cancellation only drops the overlays here; the cancel path in
                    // onRideFragmentCancelTrip already handles the sheet and any fee.
                    case CANCELED_BY_RIDER:
                        showTripMarkers(null);
                        showPanicButton(false);
                        showRippleBackground(false);
                        break;
                    // Unlike a rider cancel, the rider is told with a dialog that the driver
                    // canceled.
                    case CANCELED_BY_DRIVER:
                        showTripMarkers(null);
                        showPanicButton(false);
                        showRippleBackground(false);
                        new AlertDialog.Builder(this)
                                .setTitle("The driver canceled the ride")
                                .setNegativeButton(R.string.text_ok, null)
                                .create().show();
                        break;
                    // The timeout alert offers a call to the support number as well as OK.
                    case TRIP_TIMED_OUT:
                        showTripMarkers(null);
                        showPanicButton(false);
                        showRippleBackground(false);
                        ContextUtil.alert(this,
                            getString(R.string.title_drivers_busy),
                            getString(R.string.message_drivers_busy, getResources().getString(R.string.support_phone_number)),
                            new Pair<>(R.string.text_ok, null),
                            null,
                            new Pair<>(R.string.text_call_now, (dialogInterface, i) -> ContextUtil.call(this, getString(R.string.support_phone_number))));
                        break;
                    default: break;
                }
                return null;
            });

            // Location changes recenter the camera only while tracking and framing the rider's
            // location, so a framed route or pickup is not pulled away as the rider moves.
            coordinatesHandle = LocationStore.getInstance().getCoordinates().observe(__ -> {
                if (getIsTrackingMapContents() && getMapContents() instanceof MapContents.MyLocation) {
                    syncMapCameraToMapContents();
                }
                return null;
            });

            // Each emission removes every polyline drawn before and stops and drops the animator,
            // so routes never stack.
            directionsHandle = GoogleApis.getInstance().getDirections().observe(directions -> {
                for (Polyline polyline : polylines) { polyline.remove(); }
                polylines.clear();
                if (polylineAnimator != null) { polylineAnimator.stop(); }
                polylineAnimator = null;

                // Return the camera to my location if there are no directions
                if (directions.getValue() == null) {
                    setMapContents(new MapContents.MyLocation());
                } else {

                    // Move camera before drawing the route
                    Trip trip = Database.getInstance().getTrips().getCurrentValue().getValue();
                    // With no placed trip, for example while drafting, the camera is left alone
                    // here; onActivityResult schedules its own framing steps.
                    if (trip != null) {
                        if (trip.getStatus() == TripStatus.CREATED) {
                            setMapContents(new MapContents.MyLocation());

                        } else if (trip.getStatus() == TripStatus.ACCEPTED) {
                            // If user asked for a ride, include driver coordinate and pickup coordinate
                            Driver driver = Database.getInstance().getDrivers().getCurrentValue().getValue();
                            // Any missing coordinate returns before the route is drawn, and
                            // because the old polylines were already removed, no route shows until
                            // the next emission.
                            if (driver == null) { return null; }

                            LatLng driverCoordinate = driver.getCoordinateLatLng();
                            if (driverCoordinate == null) { return null; }

                            LatLng pickupCoordinate = trip.getFromLatLng();
                            if (pickupCoordinate == null) { return null; }

                            // Framing the driver and pickup together, e.g. a driver a few streets
                            // north of a pickup, yields a box with those two points on its
                            // corners; syncMapCameraToMapContents pads and widens it.
                            LatLngBounds bounds = new LatLngBounds.Builder()
                                    .include(driverCoordinate)
                                    .include(pickupCoordinate).build();
                            setMapContents(new MapContents.Bounds(bounds));

                        } else if (trip.getStatus() == TripStatus.STARTED) {

                            // If user is already in ride, include user coordinate and destination coordinate
                            LatLng dropoffCoordinate = trip.getToLatLng();
                            if (dropoffCoordinate == null) { return null; }

                            // While riding, the rider's live position stands in for the pickup, so
                            // the box shrinks toward the drop-off as the trip goes on.
                            LatLng riderCoordinate = LocationStore.getInstance().getCoordinates().getValue();
                            if (riderCoordinate == null) { return null; }

                            LatLngBounds bounds = new LatLngBounds.Builder()
                                    .include(dropoffCoordinate)
                                    .include(riderCoordinate).build();
                            setMapContents(new MapContents.Bounds(bounds));
                        }

                    }

                    // Draw the route
                    DirectionsResponse.Route route = directions.getValue().routes.get(0);
                    // The width comes from ContextUtilKt.pixels for a value of 4 and applies to
                    // the plain polylines; the animated leg takes its look from PolylineAnimator.
                    float lineWidth = (float) ContextUtilKt.pixels(HomeActivity.this, 4d);

                    // Draw second leg as gray
                    if (route.legs.size() > 1) {
                        Polyline line = map.addPolyline(route.legs
                                .get(1)
                                .getPolylineOptions()
                                .color(ContextCompat.getColor(HomeActivity.this, R.color.lightGray))
                                .width(lineWidth)
                        );
                        polylines.add(line);
                    }

                    // Draw first leg as seafoam blue
                    if (route.legs.size() > 0) {
                        DirectionsResponse.Leg leg = route.legs.get(0);

                        // The leg is animated only while a new trip is being drafted; for a placed
                        // trip it is a single static polyline.
                        if (NewTripStore.getInstance().getNewTrip().getValue() != null) {
                            // The animator splits the leg into several polyline options; each
                            // piece is added to the map and the resulting polylines are handed to
                            // start so it can restyle them over time.
                            polylineAnimator = new PolylineAnimator(this, leg.getPolylineOptions(), R.color.seafoamBlue, R.color.white);
                            List<PolylineOptions> polylineOptions = polylineAnimator.getPolylineOptionsDivided();

                            ArrayList<Polyline> lines = new ArrayList<>();
                            for (PolylineOptions polylineOption : polylineOptions) {
                                Polyline line = map.addPolyline(polylineOption);
                                lines.add(line);
                            }
                            polylineAnimator.start(lines);

                            // The animated pieces go into the shared list so the next emission
                            // removes them along with any gray leg.
                            polylines.addAll(lines);
                        } else {
                            Polyline line = map.addPolyline(leg
                                    .getPolylineOptions()
                                    .color(ContextCompat.getColor(HomeActivity.this, R.color.seafoamBlue))
                                    .width(lineWidth)
                            );
                            polylines.add(line);
                        }
                    }
                }

                return null;
            });

            // The driver marker exists only while the trip is accepted or started and the driver
            // has a coordinate; in every other case it is removed and its field nulled.
            driverHandle = Database.getInstance().getDrivers().getCurrentValue().observe(driver -> {
                Trip trip = Database.getInstance().getTrips().getCurrentValue().getValue();
                TripStatus status = trip == null ? null : trip.getStatus();

                if (driver.getValue() == null || driver.getValue().getCoordinateLatLng() == null
                        || (status != TripStatus.ACCEPTED && status != TripStatus.STARTED)) {
                    if (driverMarker != null) {
                        driverMarker.remove();
                        driverMarker = null;
                    }
                } else {
                    // The marker is created once and then only moved, so repeated driver updates
                    // do not stack car icons.
                    if (driverMarker == null) {
                        MarkerOptions options = new MarkerOptions()
                                .position(driver.getValue().getCoordinateLatLng())
                                .title("Driver")
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.car1));
                        driverMarker = map.addMarker(options);
                    }

                    if (driverMarker != null) {
                        driverMarker.setPosition(driver.getValue().getCoordinateLatLng());
                    }
                }
                return null;
            });
        });
    }

    /**
     * Runs the permission check on every resume, so coming back from LocationPermissionsActivity
     * retries setup; the completion flag keeps setup from repeating.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkLocationPermissions();

        if (polylineAnimator != null) {
            // Any exception from restarting the animator is ignored, so a failure there does not
            // stop the screen from resuming.
            try { polylineAnimator.start(); } catch (Exception __) { /* empty */ }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops the route animation while the screen is not in front; onResume restarts it.
        if (polylineAnimator != null) {
            polylineAnimator.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the auth listener, the new-trip store's listener while it is still this screen,
        // and each observer that was registered once the map was ready.
        FirebaseAuth.getInstance().removeAuthStateListener(authStateListener);
        if (NewTripStore.getInstance().getListener() == this) { NewTripStore.getInstance().setListener(null); }
        if (tripHandle != null) {
            Database.getInstance().getTrips().getCurrentStatus().removeObserver(tripHandle);
        }
        if (driverHandle != null) {
            Database.getInstance().getDrivers().getCurrentValue().removeObserver(driverHandle);
        }
        if (coordinatesHandle != null) {
            LocationStore.getInstance().getCoordinates().removeObserver(coordinatesHandle);
        }
        if (directionsHandle != null) {
            GoogleApis.getInstance().getDirections().removeObserver(directionsHandle);
        }
    }

    /**
     * For a picked place, directions load behind a loading message. If that fails, the draft is
     * cleared with an alert; otherwise the Stripe session must be ready before trip options
     * appear. Once ready, the camera frames the route after 500 ms and zooms to the pickup 2250 ms
     * later, 2750 ms after setup, and the pickup becomes draggable then.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LOCATION_PICKER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            whereToButton.setVisibility(View.GONE);

            setBottomSheetFragment(MessageFragment.newInstance("Loading..."));
            GoogleApis.getInstance().refreshDirections((response, error) -> {
                if (response == null) {
                    NewTripStore.getInstance().clearTrip();
                    new AlertDialog.Builder(this)
                            .setTitle("Unable to get directions to that place")
                            .setMessage("Please try again later or with a different location")
                            .setPositiveButton(R.string.text_ok, null)
                            .create()
                            .show();

                    // The draft is cleared on both sides of the dialog, so the where-to button and
                    // empty sheet come back either way.
                    NewTripStore.getInstance().clearTrip();
                } else {
                    StripeStore.getInstance().checkSessionIsSetUp(getApplication(), isSetUp -> {
                        if (!isSetUp) {
                            ContextUtil.alert(this,
                                    "There was an error preparing the payment details for this ride",
                                    "Please try again later, or contact us for help",
                                    new Pair<>(R.string.text_ok, null),
                                    null,
                                    new Pair<>(R.string.text_call_now, (dialogInterface, i) -> ContextUtilKt.call(this, getString(R.string.support_phone_number))));

                            NewTripStore.getInstance().clearTrip();
                            return null;
                        }
                        
                        setBottomSheetFragment(TripOptionsFragment.newInstance());

                        Trip trip = NewTripStore.getInstance().getNewTrip().getValue();
                        if (trip != null) {
                            showTripMarkers(trip);

                            // Both delayed steps run on the main thread, since they move the
                            // camera and change markers.
                            Handler handler = new Handler(getMainLooper());
                            handler.postDelayed(() -> {
                                // Show route
                                setMapContents(new MapContents.Bounds(response.routes.get(0).getLatLngBounds()));

                                handler.postDelayed(() -> {
                                    // Change camera to focus in on blue from coordinate
                                    LatLng latLng = trip.getFromLatLng();
                                    if (latLng != null) {
                                        // The closeup zoom is the last camera target, so a pickup
                                        // drag starts from a zoomed-in view of the pickup.
                                        setMapContents(new MapContents.Coordinates(latLng, ZoomLevel.CLOSEUP));
                                    }

                                    // Allow pickup marker to be draggable
                                    if (pickupMarker != null) { pickupMarker.setDraggable(true); }
                                }, 2250);
                            }, 500);
                        }

                        return null;
                    });
                }

                return null;
            });
        }

        // Every result, whatever its request code, is offered to StripeStore, which decides
        // whether it was a payment and which kind; each kind has its own handler below.
        StripeStore.getInstance().onPaymentResult(requestCode, data, (paymentType, result) -> {
            if (paymentType instanceof StripeStore.PaymentType.Trip) {
                onConfirmMainCharge(result);
            } else if (paymentType instanceof StripeStore.PaymentType.Tip) {
                onConfirmTip(result);
            } else if (paymentType instanceof StripeStore.PaymentType.CustomTip) {
                onConfirmCustomTip(result);
            } else if (paymentType instanceof StripeStore.PaymentType.CancellationFee) {
                onConfirmCancellationFee();
            }
            return null;
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any action-bar item, including the menu icon set as the home button in onCreate, opens
        // the drawer before the default handling runs.
        drawerLayout.openDrawer(GravityCompat.START);
        return super.onOptionsItemSelected(item);
    }

    /**
     * A confirmed main charge goes on to save the trip; a canceled or failed charge returns the
     * rider to trip options with the ripple off so they can try again.
     */
    private void onConfirmMainCharge(StripeStore.ConfirmationResult result) {
        switch (result) {
            case SUCCEEDED: saveTrip(); break;
            case CANCELED:
                showRippleBackground(false);
                setBottomSheetFragment(TripOptionsFragment.newInstance());
                break;
            case FAILED:
                ContextUtil.alert(this,
                        "There was an error confirming the payment",
                        "Please check that you have sufficient funds");
                showRippleBackground(false);
                setBottomSheetFragment(TripOptionsFragment.newInstance());
                break;
            default: break;
        }
    }

    /**
     * Saving is two steps: the new trip is stored, then its key is set as the customer's current
     * ride. A failure at either step shows the same dialog and returns to trip options. A saved
     * trip without a key stops after the first step.
     */
    private void saveTrip() {
        NewTripStore.getInstance().save((success, trip) -> {
            if (!success) {
                new AlertDialog.Builder(this)
                        .setTitle("Sorry, there was an error requesting the ride.")
                        .setMessage("Please try again later")
                        .setPositiveButton(R.string.text_ok, null)
                        .create().show();

                showRippleBackground(false);
                setBottomSheetFragment(TripOptionsFragment.newInstance());
                return null;
            }

            if (trip.key != null) {
                Database.getInstance().getCustomers().getCurrent().getValue().setCurrentRide(trip.key, error -> {
                    if (error != null) {
                        new AlertDialog.Builder(this)
                                .setTitle("Sorry, there was an error requesting the ride.")
                                .setMessage("Please try again later")
                                .setPositiveButton(R.string.text_ok, null)
                                .create().show();

                        showRippleBackground(false);
                        setBottomSheetFragment(TripOptionsFragment.newInstance());
                    }
                    return null;
                });
            }

            return null;
        });
    }

    /**
     * A charged tip finishes the trip by clearing it; a canceled or failed charge returns to the
     * preset tip fragment so the rider can choose again.
     */
    private void onConfirmTip(StripeStore.ConfirmationResult result) {
        switch (result) {
            case SUCCEEDED: DataService.getInstance().customerClearCurrentActiveTrip(); break;
            case CANCELED: setBottomSheetFragment(TipFragment.newInstance()); break;
            case FAILED:
                new AlertDialog.Builder(this)
                        .setTitle("Error charging tip")
                        .setMessage("The tip may not have been charged to your account")
                        .setPositiveButton(R.string.text_ok, null)
                        .create().show();
                setBottomSheetFragment(TipFragment.newInstance());
                break;
            default: break;
        }
    }

    /**
     * Same as onConfirmTip, but a cancel or failure returns to the custom amount entry instead of
     * the presets.
     */
    private void onConfirmCustomTip(StripeStore.ConfirmationResult result) {
        switch (result) {
            case SUCCEEDED: DataService.getInstance().customerClearCurrentActiveTrip(); break;
            case CANCELED: setBottomSheetFragment(CustomTipFragment.newInstance()); break;
            case FAILED:
                new AlertDialog.Builder(this)
                        .setTitle("Error charging tip")
                        .setMessage("The tip may not have been charged to your account")
                        .setPositiveButton(R.string.text_ok, null)
                        .create().show();
                setBottomSheetFragment(CustomTipFragment.newInstance());
                break;
            default: break;
        }
    }

    /**
     * The fee outcome is not checked; the trip is cleared once the fee flow returns.
     */
    private void onConfirmCancellationFee() {
        DataService.getInstance().customerClearCurrentActiveTrip();
    }

    /**
     * Builds one camera update for the current contents. The rider's location uses neighborhood
     * zoom and does nothing until a fix exists. Coordinates use their own zoom. Bounds are widened
     * by GoogleMapsUtil.combineWithMinimumBounds and padded by 53 dp, e.g. 159 px at density 3.
     * Any exception from animating, such as a bounds update before the map is laid out, is logged
     * and the camera stays where it was.
     */
    private void syncMapCameraToMapContents() {
        CameraUpdate update = null;
        if (getMapContents() instanceof MapContents.MyLocation) {
            LatLng coordinate = LocationStore.getInstance().getCoordinates().getValue();
            if (coordinate != null) {
                update = CameraUpdateFactory.newLatLngZoom(coordinate, ZoomLevel.NEIGHBORHOOD.getValue());
            }
        } else if (getMapContents() instanceof MapContents.Coordinates) {
            float zoom = ((MapContents.Coordinates) getMapContents()).getZoomLevel().getValue();
            update = CameraUpdateFactory.newLatLngZoom(((MapContents.Coordinates) getMapContents()).getCoordinates(), zoom);
        } else if (getMapContents() instanceof MapContents.Bounds) {
            final int PADDING = (int) (53 * getResources().getDisplayMetrics().density);
            LatLngBounds bounds = GoogleMapsUtil.combineWithMinimumBounds(((MapContents.Bounds) getMapContents()).getBounds());
            update = CameraUpdateFactory.newLatLngBounds(bounds, PADDING);
        }

        if (update == null) {
            return;
        }

        try {
            googleMap.animateCamera(update);
        } catch (Exception e) {
            Log.e(TAG, "Error animating camera", e);
        }
    }

    /**
     * A null trip removes both markers. A trip needs both coordinates before anything is drawn;
     * missing markers are created, then both are moved to the trip's current points, so a changed
     * pickup or drop-off is reflected. If either coordinate is missing, the markers are left as
     * they were.
     */
    private void showTripMarkers(Trip trip) {
        if (trip == null) {
            if (pickupMarker != null) {
                pickupMarker.remove();
                pickupMarker = null;
            }
            if (dropOffMarker != null) {
                dropOffMarker.remove();
                dropOffMarker = null;
            }
        } else if (trip.getFromLatLng() != null && trip.getToLatLng() != null) {
            if (pickupMarker == null) {
                LatLng coordinate = trip.getFromLatLng() != null 
                        ? trip.getFromLatLng() 
                        : LocationStore.getInstance().getCoordinates().getValue();
                if (coordinate == null) { return; }
                
                MarkerOptions options = new MarkerOptions()
                        .position(coordinate)
                        .title("Pickup")
                        .snippet(trip.getFromAddress())
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker));
                pickupMarker = googleMap.addMarker(options);
            }
            if (dropOffMarker == null) {
                MarkerOptions options = new MarkerOptions()
                        .position(trip.getToLatLng())
                        .title("Drop-off")
                        .snippet(trip.getToAddress())
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker));
                dropOffMarker = googleMap.addMarker(options);
            }
            if (pickupMarker != null) {
                pickupMarker.setPosition(trip.getFromLatLng());
            }
            if (dropOffMarker != null) {
                dropOffMarker.setPosition(trip.getToLatLng());
            }
        }
    }

    private void showPanicButton(boolean show) {
        panicButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The sheet holds at most one fragment, tagged BOTTOM_SHEET. A new fragment of the same class
     * as the current one is ignored. So repeated statuses do not reset it, but a second
     * MessageFragment with other text is not shown either. Commits run at once and allow state
     * loss, so async callbacks can swap fragments even after state is saved. Expandable fragments
     * start collapsed and draggable, others fully expanded and locked. Null hides the sheet and
     * clears the margin.
     */
    private <F extends Fragment> void setBottomSheetFragment(F fragment) {
        // If the new fragment is the same type as the current fragment, do nothing
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment currentFragment = fragmentManager.findFragmentByTag("BOTTOM_SHEET");

        Class<? extends Fragment> currentType = currentFragment == null ? null : currentFragment.getClass();
        Class<? extends Fragment> newType = fragment == null ? null : fragment.getClass();
        if (currentType == newType) { return; }

        if (currentFragment != null) {
            fragmentManager.beginTransaction().remove(currentFragment).commitNowAllowingStateLoss();
        }

        if (fragment != null) {
            bottomSheet.setVisibility(View.VISIBLE);
            fragmentManager.beginTransaction().add(R.id.bottom_view, fragment, "BOTTOM_SHEET").commitNowAllowingStateLoss();

            if (fragment instanceof ExpandableBottomSheetFragment) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                sheetBehavior.setDraggable(true);
            } else {
                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                sheetBehavior.setDraggable(false);
            }

        } else {
            bottomSheet.setVisibility(View.GONE);
            setMainAreaBottomMargin(0);
        }
    }

    /**
     * The space reserved under the main area is the peek height for an expandable fragment, since
     * only that much shows when collapsed, and the full sheet height otherwise. For example, a 600
     * px sheet holding a plain fragment gives a 600 px margin.
     */
    private void setMainAreaBottomMarginBasedOnLayout() {
        // Get the size of the bottom sheet
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("BOTTOM_SHEET");
        int size = fragment instanceof ExpandableBottomSheetFragment
                ? sheetBehavior.getPeekHeight()
                : bottomSheet.getHeight();

        // If its the same, don't bother
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainAreaConstraintLayout.getLayoutParams();
        // The early return matters because setting the margin triggers another layout, which calls
        // this again through the sheet's listener.
        if (size == layoutParams.bottomMargin) { return; }

        // Set the margins to the height of the child
        setMainAreaBottomMargin(size);
    }

    /**
     * The new params are applied on a posted runnable so the change lands after the layout pass
     * that triggered it; the cast requires a RelativeLayout parent.
     */
    private void setMainAreaBottomMargin(int margin) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainAreaConstraintLayout.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, margin);
        mainAreaConstraintLayout.post(() -> mainAreaConstraintLayout.setLayoutParams(layoutParams));
    }

    /**
     * Showing positions the ripple before the animation starts, so it does not appear at a stale
     * spot.
     */
    public void showRippleBackground(boolean show) {
        if (show) {
            rippleAnimation.setVisibility(View.VISIBLE);
            updateRippleMargins();
            rippleAnimation.startRippleAnimation();
        } else {
            rippleAnimation.setVisibility(View.GONE);
            rippleAnimation.stopRippleAnimation();
        }
    }

    /**
     * Centers the ripple on the rider by offsetting its top-left corner by half of 350 dp. At
     * density 2 that is 700 px wide with a 350 px offset, so a rider at screen point (540, 900)
     * gives left 190 and top 550. The centering holds only if the view is drawn at that size.
     */
    private void updateRippleMargins() {
        // Only dynamically update if ripple animation is visible
        if (rippleAnimation.getVisibility() != View.VISIBLE) { return; }

        // Only dynamically update if current location is known
        LatLng coordinate = LocationStore.getInstance().getCoordinates().getValue();
        if (coordinate == null) { return; }

        // Convert the current location to screen position
        Projection projection = googleMap.getProjection();
        Point location = projection.toScreenLocation(coordinate);

        // Set the view margins based on that location
        final int RIPPLE_DIAMETER = (int) (350 * getResources().getDisplayMetrics().density);
        int margin = Math.round(RIPPLE_DIAMETER / 2f);

        int topMargin = location.y - margin;
        int leftMargin = location.x - margin;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rippleAnimation.getLayoutParams();
        layoutParams.setMargins(
                leftMargin,
                topMargin,
                0,
                0
        );
        rippleAnimation.setLayoutParams(layoutParams);
    }

    /**
     * Without sufficient permissions the rider is sent to the permissions screen; onResume checks
     * again on return.
     */
    private void checkLocationPermissions() {
        if (LocationStore.getInstance().hasSufficientPermissions(this)) {
            finishSettingUpMapAndLocation();
        } else {
            startActivity(new Intent(this, LocationPermissionsActivity.class));
        }
    }

    /**
     * Turns on the map's location layer, frames the rider and starts location updates, which feed
     * the coordinates observer registered in onCreate.
     */
    private void finishSettingUpMapAndLocation() {
        if (locationSetupIsComplete) { return; }
        locationSetupIsComplete = true;

        mapFragment.getMapAsync(map -> {
            map.setMyLocationEnabled(true);
            setMapContents(new MapContents.MyLocation());
            LocationStore.getInstance().requestLocationUpdates(this);
        });
    }

    /**
     * Resets the drafting UI: the where-to button returns, the sheet empties, the trip markers go
     * and the stored directions are cleared.
     */
    @Override
    public void onNewTripStoreClear() {
        whereToButton.setVisibility(View.VISIBLE);
        setBottomSheetFragment(null);
        showTripMarkers(null);
        GoogleApis.getInstance().clearDirections();
    }

    /**
     * The chosen item stays checked until the drawer closes. Each item opens its screen, except
     * sign-out and report-problem.
     */
    class OnNavigationItemSelectedListener implements NavigationView.OnNavigationItemSelectedListener {
        @Override public boolean onNavigationItemSelected(MenuItem menuItem) {
            selectedDrawerItem = menuItem;
            menuItem.setChecked(true);
            switch (menuItem.getItemId()) {
                case R.id.menu_item_trips:
                    startActivity(new Intent(HomeActivity.this, TripsActivity.class));
                    break;
                case R.id.menu_item_panic_button:
                    startActivity(new Intent(HomeActivity.this, EmergencyContactsActivity.class));
                    break;
                case R.id.menu_item_help:
                    startActivity(new Intent(HomeActivity.this, HelpActivity.class));
                    break;
                case R.id.menu_item_settings:
                    startActivity(new Intent(HomeActivity.this, SettingsActivity.class));
                    break;
                case R.id.menu_item_sign_out:
                    // Signing out also fires the auth listener, which sends the rider to the login
                    // screen.
                    FirebaseAuth.getInstance().signOut();
                    finish();
                    break;
                case R.id.menu_item_about:
                    startActivity(new Intent(HomeActivity.this, AboutActivity.class));
                    break;
                case R.id.menu_report_problem:
                    // The bug reporter opens only after the drawer has fully closed, and the
                    // listener removes itself so it fires once.
                    drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
                        @Override public void onDrawerOpened(@NonNull View drawerView) { /* empty */ }
                        @Override public void onDrawerClosed(@NonNull View v) {
                            drawerLayout.removeDrawerListener(this);
                            Instabug.show();
                        }
                        @Override public void onDrawerStateChanged(int newState) { /* empty */ }
                        @Override public void onDrawerSlide(@NonNull View v, float slideOffset) { /* empty */ }
                    });
                    drawerLayout.closeDrawers();
                    break;
                case R.id.menu_item_become_a_driver:
                    Uri driverPortal = Uri.parse("https://drivers.rideshare.example/");
                    Intent intent = new Intent(Intent.ACTION_VIEW, driverPortal);
                    // The portal opens only if some app can handle the link; otherwise a toast
                    // gives the address to visit.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    } else {
                        Toast.makeText(HomeActivity.this, "Please go to drivers.rideshare.example. Thanks!", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
            // Every item closes the drawer, which in turn unchecks the chosen item.
            drawerLayout.closeDrawers();
            return true;
        }
    }

    @Override
    public void onRideOptionsFragmentOpenPayment() {
        startActivity(new Intent(this, PaymentOptionsActivity.class));
    }

    /**
     * Locks the pickup marker, frames the rider and shows the searching state, then asks the
     * controls check whether rides can be requested. If not, the alert uses the control's title
     * and message when one came back, else the busy text, and the rider returns to trip options. A
     * free trip, estimate 0, is saved without any payment step. Otherwise a trip payment intent is
     * created, and its confirmation reaches onConfirmMainCharge through onActivityResult.
     */
    @Override
    public void onRideOptionsFragmentDone() {
        if (pickupMarker != null) { pickupMarker.setDraggable(false); }
        setMapContents(new MapContents.MyLocation());
        setBottomSheetFragment(MessageFragment.newInstance("Finding your ride"));
        showRippleBackground(true);

        Database.getInstance().getControls().check((success, control) -> {
            if (!success) {
                ContextUtil.alert(this,
                        control != null ? control.getTitle() : getString(R.string.title_drivers_busy),
                        control != null ? control.getMessage() : getString(R.string.message_drivers_busy, getResources().getString(R.string.support_phone_number)),
                        new Pair<>(R.string.text_ok, null),
                        null,
                        new Pair<>(R.string.text_call_now, (dialogInterface, i) -> ContextUtil.call(this, getString(R.string.support_phone_number))));

                showRippleBackground(false);
                setBottomSheetFragment(TripOptionsFragment.newInstance());
                return null;
            }

            if (NewTripStore.getInstance().getNewTrip().getValue().getEstimate() == 0) {
                // Don't show trip payment if the trip is free
                saveTrip();
            } else {
                StripeStore.getInstance().createTripIntent(this, intentCreated -> {
                    if (!intentCreated) {
                        new AlertDialog.Builder(this)
                                .setTitle("There was an error charging your card")
                                .setMessage("Please check that you have sufficient funds")
                                .setPositiveButton(R.string.text_ok, null)
                                .create().show();
                        showRippleBackground(false);
                        setBottomSheetFragment(TripOptionsFragment.newInstance());
                    }

                    return null;
                });
            }
            return null;
        });
    }

    @Override
    public void onRideOptionsFragmentCancel() {
        if (pickupMarker != null) { pickupMarker.setDraggable(false); }
        NewTripStore.getInstance().clearTrip();
    }

    @Override
    public void onRideFragmentShowMessages() {
        setBottomSheetFragment(ChatFragment.newInstance());
    }

    /**
     * The trip is canceled first. If canceling fails, the ride screen comes back with its payment
     * intent untouched. Otherwise the intent is canceled as abandoned, and the fee step runs
     * whatever that request returns.
     */
    @Override
    public void onRideFragmentCancelTrip() {
        setBottomSheetFragment(ProgressBarFragment.newInstance("Canceling ride"));

        // Read before the cancel request so the intent and fee steps work from the trip as it was
        // when canceling began.
        Trip placedTrip = Database.getInstance().getTrips().getCurrentValue().getValue();

        DataService.getInstance().customerCancelTrip((__, error) -> {
            if (error != null) {
                setBottomSheetFragment(OnRideFragment.newInstance());
                return;
            }

            if (placedTrip != null && placedTrip.getStripePaymentIntentId() != null) {
                // The cancellation's own outcome is ignored; the fee step runs either way.
                Backend.getInstance().getApi().getStripe().getPaymentIntents().child(placedTrip.getStripePaymentIntentId(), PaymentIntent.class).getCancel().request(PaymentIntentCancellationReason.ABANDONED, (__2, ___) -> {
                    finishCancelingTrip(placedTrip);
                    return null;
                });
            } else {
                finishCancelingTrip(placedTrip);
            }
        });
    }

    /**
     * A null fee clears the trip at once; otherwise the fee is charged and
     * onConfirmCancellationFee clears it.
     */
    private void finishCancelingTrip(Trip placedTrip) {
        Integer cancellationFee = PricingService.cancellationFeeFor(placedTrip);

        if (cancellationFee != null) {
            // The callback's result is ignored; the fee confirmation reaches
            // onConfirmCancellationFee through onActivityResult.
            StripeStore.getInstance().createCancellationIntent(this, cancellationFee, placedTrip, __ -> null);
        } else {
            DataService.getInstance().customerClearCurrentActiveTrip();
        }
    }

    @Override
    public void onChatFragmentBack() {
        setBottomSheetFragment(OnRideFragment.newInstance());
    }

    @Override
    public void onRateDriverFragmentCancel() {
        showTipFragment();
    }

    @Override
    public void onRateDriverFragmentVote(boolean liked) {
        // The vote is stored before tip options appear.
        DataService.getInstance().setRating(liked);
        showTipFragment();
    }

    /**
     * A trip estimated at zero gets the custom amount entry straight away, since any percentage of
     * zero would be zero.
     */
    private void showTipFragment() {
        if (Database.getInstance().getTrips().getEstimateIsZero()) {
            setBottomSheetFragment(CustomTipFragment.newInstance());
        } else {
            setBottomSheetFragment(TipFragment.newInstance());
        }
    }

    @Override
    public void onTipFragmentCustomTip() {
        setBottomSheetFragment(CustomTipFragment.newInstance());
    }

    @Override
    public void onTipFragmentChargeTip(Double tipPercentage) {
        // The progress message goes up first, so it also shows while a skipped tip clears the
        // trip.
        setBottomSheetFragment(ProgressBarFragment.newInstance("Adding tip"));

        if (tipPercentage == null) {
            DataService.getInstance().customerClearCurrentActiveTrip();
            return;
        }

        Trip trip = Database.getInstance().getTrips().getCurrentValue().getValue();

        if (trip == null || trip.getEstimate() == null) {
            setBottomSheetFragment(TipFragment.newInstance());
            return;
        }

        int tipAmountInCents = Math.round((float) (trip.getEstimate() * tipPercentage) * 100f);
        StripeStore.getInstance().createTipIntent(this, tipAmountInCents, trip, success -> {
            // If there was an error get the customer to try again
            if (!success) {
                setBottomSheetFragment(TipFragment.newInstance());
                new AlertDialog.Builder(this)
                        .setTitle("Error charging tip")
                        .setMessage("The tip may not have been charged to your account")
                        .setPositiveButton(R.string.text_ok, null)
                        .create().show();
            }
            return null;
        });
    }

    @Override
    public void onCustomTipFragmentBack() {
        setBottomSheetFragment(TipFragment.newInstance());
    }

    @Override
    public void onCustomTipFragmentCharge(Integer amountInCents) {
        if (amountInCents == 0) {
            DataService.getInstance().customerClearCurrentActiveTrip();
            return;
        }

        Trip trip = Database.getInstance().getTrips().getCurrentValue().getValue();
        if (trip == null) { return; }

        setBottomSheetFragment(ProgressBarFragment.newInstance("Adding tip"));
        StripeStore.getInstance().createCustomTipIntent(this, amountInCents, trip, success -> {
            // If there was an error get the customer to try again
            if (!success) {
                setBottomSheetFragment(CustomTipFragment.newInstance());
                new AlertDialog.Builder(this)
                        .setTitle("Error charging tip")
                        .setMessage("The tip may not have been charged to your account")
                        .setPositiveButton(R.string.text_ok, null)
                        .create().show();
            }
            return null;
        });
    }
}
