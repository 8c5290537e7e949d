/*
 * Main dashboard shown after login: it sends a user without a session back to login, shows the
 * officer ID with three pending-upload counts, and links to the app's other screens. While the
 * user is logged in, onCreate schedules the periodic daily sync, checks that GPS and network
 * location are both on, and starts background-sync permission setup. onCreate and onResume each
 * start an update check that compares the server's version with BuildConfig.VERSION_NAME.
 * Location-settings prompts send their result back through onActivityResult using request code
 * 101. Logout stops the sync, wipes the local database and session fields, and returns to
 * LoginActivity.
 */
package ser.dhanu.sec.evmtracking;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.Granularity;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.Priority;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import org.json.JSONArray;
import org.json.JSONObject;

import ser.dhanu.sec.evmtracking.activity.EVMReceivedActivity;
import ser.dhanu.sec.evmtracking.activity.HomeActivity;
import ser.dhanu.sec.evmtracking.activity.LocationTrackingActivity;
import ser.dhanu.sec.evmtracking.activity.LoginActivity;
import ser.dhanu.sec.evmtracking.activity.SyncActivity;
import ser.dhanu.sec.evmtracking.activity.TravelMapActivity;
import ser.dhanu.sec.evmtracking.utility.Constants;
import ser.dhanu.sec.evmtracking.utility.FusedLocationUtil;
import ser.dhanu.sec.evmtracking.webservice.callWebService;
import ser.dhanu.sec.evmtracking.worker.DailyUpdateSyncWorker;

public class MainActivity extends AppCompatActivity {
    private TextView user;
    private TextView tvDashDailyCount;
    private TextView tvDashEvmCount;
    private TextView tvDashDriverCount;
    private TextView tvAppVersion;
    private ImageView logout;
    /**
     * Holds the resource version string set in onCreate; CheckUpdateAsync has its own field with
     * the same name that holds the server's version instead.
     */
    String version;
    private LocationManager mLocationManager;
    /**
     * Set by checkProviderAvail; isBestProviderAvail is true only when both provider flags are
     * true.
     */
    private boolean isGpsEnabled = false;
    private boolean isNetworkEnabled = false;
    private boolean isBestProviderAvail = false;
    /**
     * Keeps the current update prompt so a later check can see it is still showing and skip
     * building another.
     */
    private AlertDialog updateDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constants.setSystemBarColor(this);
        setContentView(R.layout.activity_main);

        // Read app version from resources
        version = getString(R.string.version);

        // With these defaults, a fresh install reads firstStart as true and appVersion as the
        // resource version string.
        SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
        boolean firstStart = prefs.getBoolean("initialStart", true);
        String appVersion = prefs.getString("appVersion", version);
        user = findViewById(R.id.user);
        tvDashDailyCount = findViewById(R.id.tvDashDailyCount);
        tvDashEvmCount = findViewById(R.id.tvDashEvmCount);
        tvDashDriverCount = findViewById(R.id.tvDashDriverCount);
        tvAppVersion = findViewById(R.id.tvAppVersion);
        logout = findViewById(R.id.logout);
        // The listener is attached before the session check, but when the check fails the activity
        // finishes right away.
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutConfirmation();
            }
        });

        // Without a session, logoutUser still clears any stored data and opens LoginActivity; the
        // return skips the sync scheduling, location checks and update check that need a logged-in
        // user.
        if (!EVMApp.getSession().isLoggedIn()) {
            logoutUser();
            return;
        }
        DailyUpdateSyncWorker.schedulePeriodicSync(getApplicationContext());
        setUser();
        // If either location provider is off, this starts the asynchronous settings prompt.
        checkProviderAvail();

        // Request background location + notification if background sync is enabled
        // Must be done after login since sync only runs for logged-in users
        FusedLocationUtil.ensureBackgroundSyncReadiness(this);

        if (Constants.isInternetAvailable(getApplicationContext())) {
            new CheckUpdateAsync().execute(1, 1, 1);
        }
    }

    /**
     * The prompt cannot be cancelled, so only OK closes it. The preferences are written as soon as
     * it is shown, not when it is dismissed, and appVersion is stored as BuildConfig.VERSION_NAME
     * rather than the resource string.
     */
    private void showChanges() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.changelogTitle)
                .setMessage(R.string.changelog)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create().show();

        SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
        SharedPreferences.Editor edt = prefs.edit();
        edt.putBoolean("initialStart", false);
        edt.putString("appVersion", BuildConfig.VERSION_NAME);
        edt.apply();


    }

    /**
     * Falls back to "Officer" when the stored ID is null or empty, then refreshes the pending
     * counters.
     */
    private void setUser() {
        String userID = EVMApp.getSession().getUserID();
        user.setText((userID != null && !userID.isEmpty()) ? userID : "Officer");
        updatePendingSummary();
    }

    /**
     * Fills the three counters from columns 0, 1 and 2 of the first cursor row. If the query
     * returns no rows, the counters keep their previous text. Any exception is ignored so the
     * dashboard still opens, and the cursor is closed in finally on every path.
     */
    private void updatePendingSummary() {
        Cursor c = null;
        try {
            // A missing session gives an empty officer ID rather than a NullPointerException.
            String officerId = EVMApp.getSession() != null ? EVMApp.getSession().getUserID() : "";
            c = EVMApp.getDbHelper().getNoOfPendingUpload(officerId);
            if (c != null && c.moveToFirst()) {
                if (tvDashDailyCount != null) tvDashDailyCount.setText(c.getString(0));
                if (tvDashEvmCount != null) tvDashEvmCount.setText(c.getString(1));
                if (tvDashDriverCount != null) tvDashDriverCount.setText(c.getString(2));
            }
        } catch (Exception e) {
            // Silently handle errors
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate as well, so on a first launch the counters are loaded twice.
        setUser(); // Refresh data when returning to MainActivity

        if (Constants.isInternetAvailable(getApplicationContext())) {
            new CheckUpdateAsync().execute(1, 1, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Re-running the readiness check after either location permission result lets the
        // permission steps go on one at a time, for example foreground location first and
        // background location next.
        if (requestCode == FusedLocationUtil.LOCATION_PERMISSION_REQUEST_CODE ||
            requestCode == FusedLocationUtil.BACKGROUND_LOCATION_PERMISSION_REQUEST_CODE) {
            FusedLocationUtil.ensureBackgroundSyncReadiness(this);
        }
    }


    // To navigate to HomeActivity
    public void intentStreamVideo(View View) {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
    }

    // To navigate to LocationTrackingActivity
    public void intentViewStream(View View) {
        Intent intent = new Intent(this, LocationTrackingActivity.class);
        startActivity(intent);
    }

    // To navigate to EVMReceivedActivity
    public void intentSettings(View View) {
        Intent intent = new Intent(this, EVMReceivedActivity.class);
        startActivity(intent);
    }

    // To navigate to SyncActivity
    public void intentHowToUse(View View) {
        Intent intent = new Intent(this, SyncActivity.class);
        startActivity(intent);
    }

    // To navigate to Travel Map
    public void intentTravelMap(View View) {
        Intent intent = new Intent(this, TravelMapActivity.class);
        startActivity(intent);
    }

    /**
     * Show logout confirmation dialog
     */
    private void showLogoutConfirmation() {
        new AlertDialog.Builder(this)
                .setTitle("Logout")
                .setMessage("Are you sure you want to logout?")
                .setPositiveButton("Yes, Logout", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        logoutUser();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * The Integer parameters passed to execute are never read; the result is 1 when the server
     * returned at least one record and 0 otherwise.
     */
    private class CheckUpdateAsync extends AsyncTask<Integer, Integer, Integer> {
        String version, updateUrl, updateChanges;
        callWebService cws = new callWebService();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            int cnt = 0;
            try {
                // Runs off the main thread because it is a network call.
                String rslt = cws.CheckUpdate();
                Log.d("rslt", String.valueOf(rslt));
                if (rslt != null && !rslt.trim().isEmpty()) {
                    // Only the first object in the array is used, and missing keys become empty
                    // strings. Malformed JSON is caught below and leaves cnt at 0, so no prompt
                    // appears.
                    JSONArray jsonArray = new JSONArray(rslt);
                    if (jsonArray.length() > 0) {
                        JSONObject obj = jsonArray.getJSONObject(0);
                        version = obj.optString("VERSION", "");
                        updateUrl = obj.optString("URL", "");
                        updateChanges = obj.optString("CHANGES", "");
                        cnt = 1;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return cnt;
        }

        protected void onPostExecute(Integer result) {
            cws = null;
            // The task can finish after the user has left this screen, and showing a dialog on a
            // finished activity's window would throw.
            if (MainActivity.this.isFinishing() || MainActivity.this.isDestroyed()) {
                return;
            }
            // Any difference from VERSION_NAME triggers the prompt, whether the server value is
            // older or newer. For example, "2.1" and "1.9" both prompt against "2.0"; only an
            // exact "2.0" stays silent. onCreate and onResume each start a check, so a prompt
            // already on screen is not stacked with a second one.
            if (result > 0 && version != null && !version.isEmpty() &&
                    !version.equals(BuildConfig.VERSION_NAME) &&
                    (updateDialog == null || !updateDialog.isShowing())) {
                updateDialog = new AlertDialog.Builder(MainActivity.this).create();
                updateDialog.setTitle("v" + version + " update available!");
                updateDialog.setMessage(updateChanges != null ? updateChanges : "");
                // An AlertDialog button closes the dialog when pressed. So if the URL is empty or
                // "#", pressing Update closes the prompt without opening anything, and the next
                // onResume check shows it again.
                updateDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Update",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // The check for null comes first so the equals calls cannot
                                    // throw. A URL that no app can open throws inside
                                    // startActivity and is ignored.
                                    if (updateUrl != null && !updateUrl.equals("#") && !updateUrl.isEmpty()) {
                                        Intent i = new Intent(Intent.ACTION_VIEW,
                                                Uri.parse(updateUrl));
                                        startActivity(i);
                                    }
                                } catch (Exception e) {
                                    // Handle error silently
                                }
                            }
                        });
                updateDialog.setCancelable(false);
                updateDialog.show();
            }
        }
    }

    /**
     * The periodic sync is cancelled before the database is deleted, so no sync runs on data that
     * has been wiped.
     */
    private void logoutUser() {
        if (EVMApp.getInstance() != null) {
            EVMApp.getInstance().cancelDailyUpdateSync();
        }
        // Every session field is then reset to an empty string or false, so the next login starts
        // with no user, district, state or unit values left over.
        EVMApp.getDbHelper().delete();
        EVMApp.getSession().setLogin(false);
        EVMApp.getSession().setUserID("");
        EVMApp.getSession().setPassword("");
        EVMApp.getSession().setDist("");
        EVMApp.getSession().setState("");
        EVMApp.getSession().setVisitedState("");
        EVMApp.getSession().setVisitedDist("");
        EVMApp.getSession().setBELBU("");
        EVMApp.getSession().setBELCU("");
        EVMApp.getSession().setECILBU("");
        EVMApp.getSession().setECILCU("");

        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        // Finishing the activity means the back button from the login screen cannot return to this
        // dashboard.
        finish();
    }

    /**
     * Both GPS and network location must be on. For example, GPS on and network off gives false
     * and starts the settings prompt. With no LocationManager it returns false without prompting.
     */
    public boolean checkProviderAvail() {
        mLocationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        if (mLocationManager == null)
            return false;
        isGpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        isNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (isGpsEnabled && isNetworkEnabled) {
            isBestProviderAvail = true;
            Log.d("", "isBestProviderAvail" + isBestProviderAvail);
        } else if (!isGpsEnabled || !isNetworkEnabled) {
            isBestProviderAvail = false;
            Log.d("", "isBestProviderAvail" + isBestProviderAvail);
            setSettingAlert();
        }
        return isBestProviderAvail;
    }

    public void setSettingAlert() {
        // This code must match the literal 101 in onActivityResult, where the resolution result
        // arrives.
        final int REQUEST_CHECK_SETTINGS = 101;
        // Asks for high-accuracy updates every 5000 ms and waits for an accurate fix, so the
        // settings check tests the strictest location mode.
        LocationRequest mLocationRequest = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 5000)
                .setGranularity(Granularity.GRANULARITY_PERMISSION_LEVEL)
                .setWaitForAccurateLocation(true)
                .build();

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);

        SettingsClient settingsClient = LocationServices.getSettingsClient(this);
        Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(builder.build());

        // The check runs asynchronously. When the settings are already met, getResult returns
        // normally and nothing happens. Status codes other than RESOLUTION_REQUIRED are ignored
        // silently.
        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                try {
                    task.getResult(ApiException.class);
                } catch (ApiException exception) {
                    switch (exception.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Location settings are not satisfied. But this can be fixed
                            // by showing the user a dialog.
                            // Show the dialog by calling startResolutionForResult() here.
                            try {
                                ResolvableApiException resolvable = (ResolvableApiException) exception;
                                // Opens the system dialog asking the user to turn location on; the
                                // user's choice comes back through onActivityResult.
                                resolvable.startResolutionForResult(MainActivity.this, REQUEST_CHECK_SETTINGS);
                            } catch (IntentSender.SendIntentException e) {
                                // Do not do anything about it.
                            } catch (ClassCastException e) {
                                // Do not do anything about it.
                            }
                            break;
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result Intent can be null, for example on cancel, so states is null then and the
        // RESULT_OK branch skips its toast.
        final LocationSettingsStates states = data != null
                ? LocationSettingsStates.fromIntent(data)
                : null;
        switch (requestCode) {
            case 101: //REQUEST_CHECK_SETTINGS
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        if (states != null) {
                            // Shows "true" or "false" depending on whether a location provider is
                            // present.
                            Toast.makeText(this, states.isLocationPresent() + "", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case Activity.RESULT_CANCELED:
                        Toast.makeText(this, "Canceled", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

}
