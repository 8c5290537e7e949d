/*
 * Supplies validated device locations to a LocationCallback, preferring the Play Services fused
 * provider and falling back to the platform LocationManager. The constructor only creates the
 * fused client and primes the callback with the last fused fix. startLocationUpdate restarts from
 * a clean state: it arms a 4 s fallback timer, asks for one current fix and registers periodic
 * fused updates, and any fused failure or delay also registers GPS and network listeners. Every
 * source funnels into dispatchLocation, which filters mock and bad fixes, marks a valid delivery
 * and cancels the timer; stopLocationUpdate tears all sources down. Static helpers drive
 * permission, background-location, battery-optimization and mock-GPS dialogs, using static flags
 * so some prompts appear at most once while the class stays loaded.
 */
package ser.dhanu.sec.evmtracking.utility;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Granularity;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import ser.dhanu.sec.evmtracking.R;

/**
 * Implements LocationListener so one instance can register with LocationManager for both GPS and
 * network, and a single removeUpdates(this) unregisters both.
 */
public class FusedLocationUtil implements LocationListener {

    public static final String TAG = FusedLocationUtil.class.getSimpleName();
    /**
     * Request code for the foreground permission request; the activity's permission-result handler
     * must compare against it.
     */
    public static final int LOCATION_PERMISSION_REQUEST_CODE = 1001;

    /**
     * Static, so shared by every instance; set when the dialog is shown and never cleared here,
     * which limits each dialog to one showing while the class stays loaded.
     */
    private static boolean backgroundLocationPromptedThisSession = false;
    private static boolean batteryPromptedThisSession = false;

    /**
     * When this is an Activity, success listeners are bound to it and deliveries stop once it is
     * finishing or destroyed.
     */
    private final Context mContext;
    private final LocationCallback mLocationCallback;
    /**
     * Null when Play Services is unavailable or client creation threw; startLocationUpdate tries
     * to create it again.
     */
    private FusedLocationProviderClient mFusedLocationClient;
    private final LocationManager mLocationManager;
    /**
     * Kept so stopLocationUpdate removes exactly the registration made by the last start; replaced
     * on every start.
     */
    private com.google.android.gms.location.LocationCallback internalLocationCallback;
    /**
     * Cancelled by stopLocationUpdate so a single-fix request still in flight is abandoned after
     * stopping.
     */
    private CancellationTokenSource currentLocCancellationToken;

    /**
     * Main-thread handler that runs the fallback timer and the permission-missing notice.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    
    /**
     * Volatile because task listeners and handler callbacks read it; reset on each start and set
     * only by dispatchLocation after a fix passes every check.
     */
    private volatile boolean hasDeliveredValidLocation = false;
    /**
     * Starts false, so the constructor's last-location priming can deliver before any start;
     * stopLocationUpdate sets it and startLocationUpdate clears it.
     */
    private volatile boolean isStopped = false;

    /** Start Android LocationManager fallback after this delay if no fused fix arrived. */
    private static final long FALLBACK_DELAY_MS = 4_000;
    /**
     * Desired fused interval; FASTEST_INTERVAL_MS below is the fused minimum interval and also the
     * LocationManager minTime, paired with a 0 m minimum distance.
     */
    private static final long UPDATE_INTERVAL_MS = 5_000;
    private static final long FASTEST_INTERVAL_MS = 2_000;

    /**
     * Prevents double registration, since fallback can be triggered by the timer, either failure
     * listener or the missing-client path in one start.
     */
    private boolean isFallbackStarted = false;

    /**
     * Posted 4000 ms after each start; the checks make it a no-op when a valid fix already arrived
     * or updates were stopped before it ran.
     */
    private final Runnable fallbackRunnable = new Runnable() {
        @Override
        public void run() {
            if (isStopped || hasDeliveredValidLocation) {
                return;
            }
            Log.w(TAG, "Fused location delayed; starting LocationManager fallback.");
            startFallbackLocationUpdates();
        }
    };

    /**
     * Does not start updates. Without any location permission it returns after client creation,
     * skipping the last-location priming that needs permission.
     */
    public FusedLocationUtil(Context context, LocationCallback locationCallback) {
        this.mContext = context;
        this.mLocationCallback = locationCallback;
        this.mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

        // Initialize FusedLocationProviderClient only when Play Services is available
        if (isPlayServicesAvailable()) {
            try {
                mFusedLocationClient = LocationServices.getFusedLocationProviderClient(mContext);
            } catch (Exception e) {
                Log.w(TAG, "Failed to initialize FusedLocationProviderClient", e);
                mFusedLocationClient = null;
            }
        }

        if (!hasLocationPermission()) {
            return;
        }

        // Try to prime the callback from the last known fused location
        if (mFusedLocationClient != null) {
            try {
                com.google.android.gms.tasks.Task<Location> lastLocTask = mFusedLocationClient.getLastLocation();
                OnSuccessListener<Location> successListener = new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // A mock last fix is dropped silently here, whereas dispatchLocation would
                        // report it through onMockLocationDetected.
                        if (location != null && !isMockLocation(location)) {
                            dispatchLocation(location);
                        }
                    }
                };
                // The Activity-scoped overload detaches the listener when the activity stops, so
                // priming does not fire into a stopped screen.
                if (mContext instanceof Activity) {
                    lastLocTask.addOnSuccessListener((Activity) mContext, successListener);
                } else {
                    lastLocTask.addOnSuccessListener(successListener);
                }
                lastLocTask.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w(TAG, "Failed to read last fused location", e);
                    }
                });
            } catch (Exception e) {
                Log.w(TAG, "getLastLocation threw exception", e);
            }
        }
    }

    private boolean hasFinePermission() {
        return ActivityCompat.checkSelfPermission(mContext,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasCoarsePermission() {
        return ActivityCompat.checkSelfPermission(mContext,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasLocationPermission() {
        return hasFinePermission() || hasCoarsePermission();
    }

    private boolean isPlayServicesAvailable() {
        try {
            com.google.android.gms.common.GoogleApiAvailability gaa = com.google.android.gms.common.GoogleApiAvailability.getInstance();
            int result = gaa.isGooglePlayServicesAvailable(mContext);
            return result == com.google.android.gms.common.ConnectionResult.SUCCESS;
        } catch (Exception e) {
            Log.w(TAG, "GoogleApiAvailability check failed", e);
            return false;
        }
    }

    /**
     * Without permission it only posts onLocationPermissionMissing to the main thread and leaves
     * all state untouched; otherwise it performs a full restart.
     */
    public synchronized void startLocationUpdate() {
        if (!hasLocationPermission()) {
            if (mLocationCallback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mLocationCallback != null) {
                            mLocationCallback.onLocationPermissionMissing();
                        }
                    }
                });
            }
            return;
        }

        // Stopping first keeps repeated starts from stacking fused callbacks or LocationManager
        // registrations. It sets isStopped, so the next line must clear it or every later fix
        // would be dropped.
        stopLocationUpdate(); // Cleanup existing callbacks

        isStopped = false;
        hasDeliveredValidLocation = false;

        // Armed before any fused request so it also covers a slow getCurrentLocation. For example,
        // with no valid fix by 4000 ms the fallback listeners start alongside the fused updates,
        // and both then feed dispatchLocation.
        mainHandler.postDelayed(fallbackRunnable, FALLBACK_DELAY_MS);

        // Retries client creation for the case where Play Services became usable after
        // construction.
        if (mFusedLocationClient == null && isPlayServicesAvailable()) {
            try {
                mFusedLocationClient = LocationServices.getFusedLocationProviderClient(mContext);
            } catch (Exception e) {
                Log.w(TAG, "Unable to initialize FusedLocationProviderClient", e);
            }
        }

        // With no usable fused client, the platform listeners start at once instead of waiting for
        // the timer, which is still pending but finds isFallbackStarted set.
        if (mFusedLocationClient == null || !isPlayServicesAvailable()) {
            Log.w(TAG, "Google Play Services unavailable; using LocationManager fallback.");
            startFallbackLocationUpdates();
            return;
        }

        // Fine permission gets high accuracy; coarse-only gets balanced power. Permission-level
        // granularity makes coarse-only callers receive approximate fixes.
        int priority = hasFinePermission()
                ? Priority.PRIORITY_HIGH_ACCURACY
                : Priority.PRIORITY_BALANCED_POWER_ACCURACY;

        // 5000 ms desired interval, 2000 ms minimum, and no wait for an accurate first fix, so the
        // first result is delivered promptly.
        LocationRequest locationRequest = new LocationRequest.Builder(priority, UPDATE_INTERVAL_MS)
                .setMinUpdateIntervalMillis(FASTEST_INTERVAL_MS)
                .setGranularity(Granularity.GRANULARITY_PERMISSION_LEVEL)
                .setWaitForAccurateLocation(false)
                .build();

        // Request an immediate fresh single fix
        try {
            // A fresh token per start, so cancelling in stop affects only this start's request.
            currentLocCancellationToken = new CancellationTokenSource();
            mFusedLocationClient.getCurrentLocation(priority, currentLocCancellationToken.getToken())
                    .addOnSuccessListener(new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // The location may be null, which dispatchLocation ignores; a null
                            // result does not start fallback, and the timer covers that case.
                            if (!isStopped) {
                                dispatchLocation(location);
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.w(TAG, "getCurrentLocation failed, triggering fallback", e);
                            // A failed single fix starts fallback only if nothing valid has been
                            // delivered yet.
                            if (!isStopped && !hasDeliveredValidLocation) {
                                startFallbackLocationUpdates();
                            }
                        }
                    });
        } catch (Exception e) {
            // A synchronous throw here does not start fallback; the periodic request below still
            // runs.
            Log.w(TAG, "getCurrentLocation exception", e);
        }

        // Set up fused callback
        internalLocationCallback = new com.google.android.gms.location.LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                super.onLocationResult(locationResult);
                
                if (isStopped) return;
                
                // If Activity is destroyed or finishing, stop updates
                if (mContext instanceof Activity) {
                    // Tears down fused and fallback updates entirely, not just skipping this batch
                    // as dispatchLocation would.
                    Activity act = (Activity) mContext;
                    if (act.isFinishing() || act.isDestroyed()) {
                        stopLocationUpdate();
                        return;
                    }
                }

                // A batch can hold several fixes; each goes through dispatchLocation separately,
                // in the list's order.
                for (Location location : locationResult.getLocations()) {
                    dispatchLocation(location);
                }
            }
        };

        try {
            // Updates arrive on the main looper. An asynchronous failure starts fallback unless
            // stopped, and a synchronous throw starts it unconditionally, though the method itself
            // then returns if stopped.
            mFusedLocationClient.requestLocationUpdates(locationRequest, internalLocationCallback, Looper.getMainLooper())
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.w(TAG, "Fused requestLocationUpdates failed; using LocationManager fallback", e);
                            if (!isStopped) {
                                startFallbackLocationUpdates();
                            }
                        }
                    });
        } catch (Exception e) {
            Log.w(TAG, "requestLocationUpdates threw exception; using LocationManager fallback", e);
            startFallbackLocationUpdates();
        }
    }

    /**
     * Shares the instance lock with start and stop. The flag is set before registering, so even if
     * both providers fail to register it stays set until stopFallbackLocationUpdates clears it.
     */
    private synchronized void startFallbackLocationUpdates() {
        if (isStopped || isFallbackStarted || mLocationManager == null || !hasLocationPermission()) {
            return;
        }
        isFallbackStarted = true;

        try {
            // GPS is used only with fine permission; its last known fix is dispatched immediately,
            // then updates are requested on the main looper.
            if (hasFinePermission() && mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Location lastGps = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (lastGps != null && !isMockLocation(lastGps)) {
                    dispatchLocation(lastGps);
                }
                mLocationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        FASTEST_INTERVAL_MS,
                        0f,
                        this,
                        Looper.getMainLooper()
                );
            }
        } catch (Exception e) {
            Log.w(TAG, "Fallback GPS_PROVIDER registration failed", e);
        }

        try {
            // Registered independently of GPS, so with both providers enabled the same listener
            // receives fixes from each.
            if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                Location lastNet = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (lastNet != null && !isMockLocation(lastNet)) {
                    dispatchLocation(lastNet);
                }
                mLocationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,
                        FASTEST_INTERVAL_MS,
                        0f,
                        this,
                        Looper.getMainLooper()
                );
            }
        } catch (Exception e) {
            Log.w(TAG, "Fallback NETWORK_PROVIDER registration failed", e);
        }
    }

    /**
     * Clears the flag even when nothing was registered, so the next start can register again.
     */
    private synchronized void stopFallbackLocationUpdates() {
        if (mLocationManager != null && isFallbackStarted) {
            try {
                mLocationManager.removeUpdates(this);
            } catch (Exception e) {
                Log.w(TAG, "Error removing LocationManager updates", e);
            }
        }
        isFallbackStarted = false;
    }

    /**
     * isStopped is set first so callbacks that are already queued drop their fixes. It then
     * cancels the timer and the single-fix request and removes fused and platform updates; calling
     * it again is harmless, and startLocationUpdate can follow.
     */
    public synchronized void stopLocationUpdate() {
        isStopped = true;
        mainHandler.removeCallbacks(fallbackRunnable);
        if (currentLocCancellationToken != null) {
            try {
                currentLocCancellationToken.cancel();
            } catch (Exception ignored) {}
            currentLocCancellationToken = null;
        }
        if (mFusedLocationClient != null && internalLocationCallback != null) {
            try {
                mFusedLocationClient.removeLocationUpdates(internalLocationCallback);
            } catch (Exception e) {
                Log.w(TAG, "Error removing FusedLocation updates", e);
            }
            internalLocationCallback = null;
        }
        stopFallbackLocationUpdates();
    }

    /**
     * Rejects mock/faked locations and filters out invalid or zero coordinates.
     */
    private void dispatchLocation(Location location) {
        // Gate for every source. Order: null, missing callback or stopped; dead activity; mock,
        // reported via the callback; invalid coordinates, dropped silently. Only a fix passing all
        // of these is delivered.
        if (location == null || mLocationCallback == null || isStopped) return;

        // Skip delivery when the activity is finishing or destroyed
        if (mContext instanceof Activity) {
            Activity act = (Activity) mContext;
            if (act.isFinishing() || act.isDestroyed()) {
                return;
            }
        }

        // Checked before isValidLocation, which also rejects mocks but silently; this order makes
        // sure the callback hears about a mock fix.
        if (isMockLocation(location)) {
            Log.w(TAG, "Mock/spoofed location rejected.");
            mLocationCallback.onMockLocationDetected();
            return;
        }

        if (!isValidLocation(location)) {
            Log.w(TAG, "Invalid location coordinates rejected.");
            return;
        }

        // Valid location: mark as delivered and cancel the pending fallback start
        hasDeliveredValidLocation = true;
        // Cancels the pending fallback start, so once a fused fix is accepted within 4 s the
        // platform listeners never register.
        mainHandler.removeCallbacks(fallbackRunnable);

        mLocationCallback.onHandleNewLocation(location);
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        // Entry point for GPS and network fixes from the fallback registration.
        dispatchLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onProviderEnabled(@NonNull String provider) {}

    @Override
    public void onProviderDisabled(@NonNull String provider) {}

    /**
     * Null counts as not mock. API 31+ uses isMock(), older versions isFromMockProvider(); either
     * way the "mockLocation" extras flag is checked as well.
     */
    public static boolean isMockLocation(Location location) {
        if (location == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (location.isMock()) {
                return true;
            }
        } else if (location.isFromMockProvider()) {
            return true;
        }
        Bundle extras = location.getExtras();
        return extras != null && extras.getBoolean("mockLocation", false);
    }

    /**
     * Rejects null, mock, NaN or infinite coordinates, out-of-range values such as latitude 91 or
     * longitude -181, and negative accuracy; a fix without accuracy is accepted.
     */
    public static boolean isValidLocation(Location location) {
        if (location == null || isMockLocation(location)) {
            return false;
        }
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        if (Double.isNaN(lat) || Double.isInfinite(lat) || Double.isNaN(lng) || Double.isInfinite(lng)) {
            return false;
        }
        if (lat < -90 || lat > 90 || lng < -180 || lng > 180) {
            return false;
        }
        // Both values must be tiny to reject: lat 0.00005 with lng -0.00002 fails, while lat
        // 0.00005 with lng 77.2 passes.
        if (Math.abs(lat) < 0.0001 && Math.abs(lng) < 0.0001) {
            return false;
        }
        // Reject negative accuracy values
        if (location.hasAccuracy() && location.getAccuracy() < 0) return false;
        return true;
    }

    /**
     * Receives validated locations and location-related events.
     */
    public interface LocationCallback {
        /**
         * Receives only fixes that passed every check in dispatchLocation.
         */
        void onHandleNewLocation(Location location);
        /**
         * The defaults do nothing, so implementers may handle only new locations.
         */
        default void onMockLocationDetected() {}
        /**
         * Posted to the main thread by startLocationUpdate when neither location permission is
         * granted.
         */
        default void onLocationPermissionMissing() {}
    }

    // --- UI Helpers ---

    public static boolean handleMockLocationUi(Activity activity, TextView lblLatLng, View gpsBanner, 
                                               Button btnSave, ProgressBar pbar, boolean alreadyWarned) {
        // Returns the warned flag for the caller to store and pass back, so the alert shows once.
        // With a missing or closing activity it returns the input unchanged and touches no views.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return alreadyWarned;

        // Every view argument may be null. Saving is disabled and the progress bar shown; the
        // result is always true after this point.
        if (btnSave != null) btnSave.setEnabled(false);
        if (lblLatLng != null) {
            lblLatLng.setText("Mock / Fake GPS detected. Disable to continue.");
            lblLatLng.setTextColor(ContextCompat.getColor(activity, R.color.status_danger));
        }
        if (gpsBanner != null) {
            gpsBanner.setBackgroundResource(R.drawable.bg_gps_waiting);
        }
        if (pbar != null) pbar.setVisibility(View.VISIBLE);

        if (!alreadyWarned) {
            showMockLocationAlert(activity);
        }
        return true;
    }

    public static void requestLocationPermission(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
        // On API 33+ the notification permission is requested together with location under the
        // same request code 1001.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.POST_NOTIFICATIONS
            }, LOCATION_PERMISSION_REQUEST_CODE);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            }, LOCATION_PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Distinct from 1001 so the result handler can tell a background-location answer from a
     * foreground one.
     */
    public static final int BACKGROUND_LOCATION_PERMISSION_REQUEST_CODE = 1002;

    /**
     * Advances one step per call. Without any foreground permission it requests it and returns; on
     * API 29+ a first-time missing background permission shows its dialog and returns; otherwise
     * it may show the battery-optimization dialog. Calling it again later moves on to the next
     * step.
     */
    public static void ensureBackgroundSyncReadiness(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;

        boolean hasFine = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean hasCoarse = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        if (!hasFine && !hasCoarse) {
            requestLocationPermission(activity);
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            boolean hasBackground = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
            if (!hasBackground && !backgroundLocationPromptedThisSession) {
                // Set before showing, so repeated calls such as from each resume do not stack
                // dialogs even after the user picks Later.
                backgroundLocationPromptedThisSession = true;
                new AlertDialog.Builder(activity)
                        .setTitle("Allow Background Location")
                        .setMessage("To send hourly movement updates even when the app is closed, please select 'Allow all the time' for Location permission.")
                        .setPositiveButton("Allow", new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(android.content.DialogInterface dialog, int which) {
                                // Asks only for background location, under code 1002.
                                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, BACKGROUND_LOCATION_PERMISSION_REQUEST_CODE);
                            }
                        })
                        .setNegativeButton("Later", new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(android.content.DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                return;
            }
        }

        if (!batteryPromptedThisSession) {
            PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
            // If the PowerManager is null the flag stays false, so a later call can try again.
            if (pm != null && !pm.isIgnoringBatteryOptimizations(activity.getPackageName())) {
                batteryPromptedThisSession = true;
                new AlertDialog.Builder(activity)
                        .setTitle("Allow Unrestricted Background Sync")
                        .setMessage("Please disable battery optimization for EVM Tracking so hourly updates continue reliably when the app is closed.")
                        .setPositiveButton("Allow", new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(android.content.DialogInterface dialog, int which) {
                                try {
                                    // Asks for an exemption for this package; if no activity
                                    // handles the intent, it opens the general optimization list
                                    // instead, and a second failure is ignored.
                                    Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                                    intent.setData(Uri.parse("package:" + activity.getPackageName()));
                                    activity.startActivity(intent);
                                } catch (Exception e) {
                                    try {
                                        activity.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
                                    } catch (Exception ignored) {}
                                }
                            }
                        })
                        .setNegativeButton("Later", new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(android.content.DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        }
    }

    public static void showMockLocationAlert(Activity activity) {
        // Not cancelable, so the user must choose a button. Open Settings tries developer options
        // first, then the main settings screen.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
        new AlertDialog.Builder(activity)
                .setTitle("Fake GPS Detected")
                .setMessage("Mock or spoofed location is not allowed. Please disable Mock Location / "
                        + "Fake GPS apps in Developer Options to record your real location.")
                .setCancelable(false)
                .setPositiveButton("Open Settings", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        try {
                            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                        } catch (Exception e) {
                            try {
                                activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
                            } catch (Exception ignored) {}
                        }
                    }
                })
                .setNegativeButton("Close", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Alias for {@link #startLocationUpdate()}.
     */
    protected void startLocationUpdates() {
        // Delegates directly, so both names share the same restart behaviour.
        startLocationUpdate();
    }
}
