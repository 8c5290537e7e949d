/*
 * Records where an item is at each step of a trip. The user picks a state and district from the
 * local database, picks a trip status and types a location name, and the entry is saved with the
 * latest GPS fix. Fixes arrive through a FusedLocationUtil callback that fills Lat and Lng, and
 * these two fields decide whether a save is allowed. The status spinner sets the From_AD code, and
 * some choices open a bottom sheet whose truck details are saved as a separate row. Location
 * updates start in onCreate and onResume and stop in onPause and onDestroy. A failed settings
 * check can open a system dialog, and when that dialog succeeds, updates restart.
 */
package ser.dhanu.sec.evmtracking.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ser.dhanu.sec.evmtracking.EVMApp;
import ser.dhanu.sec.evmtracking.R;
import ser.dhanu.sec.evmtracking.utility.Constants;
import ser.dhanu.sec.evmtracking.utility.FusedLocationUtil;
import ser.dhanu.sec.evmtracking.utility.textValueString;
import ser.dhanu.sec.evmtracking.webservice.callWebService;

/**
 * All listeners and callbacks below share this activity's fields. The selected codes, the trip
 * status code and the last fix are read at save time, not when they are chosen.
 */
public class LocationTrackingActivity extends AppCompatActivity {

    /**
     * Set each time the sheet is shown and reset to null by its dismiss listener. A non-null value
     * that is showing blocks a second sheet.
     */
    private BottomSheetDialog mBottomSheetDialog;

    private LocationManager mLocationManager;
    /**
     * These three flags are written only by checkProviderAvail.
     */
    private boolean isGpsEnabled = false;
    private boolean isNetworkEnabled = false;
    private boolean isBestProviderAvail = false;

    RadioGroup rgFrom,rgTo;
    Spinner spnStatus;

    ProgressBar pbar;
    /**
     * Both are null until the first valid fix and are set to "" when a mock location is reported.
     * The save button needs both to be non-empty.
     */
    String Lat, Lng;
    private TextView lblLatLng;
    Button btnSave;
    EditText txtLocation;
    TextInputLayout LocationWrapper;
    private FusedLocationUtil fusedLocationUtil;
    private FusedLocationUtil.LocationCallback locationCallback;
    /**
     * Passed into and returned from FusedLocationUtil.handleMockLocationUi. It is reset on a valid
     * fix and on resume, so the warning can be shown again.
     */
    private boolean isMockWarningShown = false;
    /**
     * Makes sure the permission request is sent at most once per activity instance, even though
     * the callback can report a missing permission many times.
     */
    private boolean isPermissionPrompted = false;
    String LocationName;
    AppCompatImageView close_btn;
    Spinner spnBlock, spnDist, spnState;
    String BlockNo, DistNo, StateCode;
    private View bottom_sheet;
    private BottomSheetBehavior mBehavior;
    EditText txtTruckNo,txtDriverName,txtMobileNo,txtLicenceNo;
    TextInputLayout TruckNoWrapper,DriverNameWrapper,MobileNoWrapper,LicenceNoWrapper;
    String TruckNo, DriverName, MobileNo, LicenceNo;
    LinearLayout llTruckDetails;
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Stored with every location and vehicle row. The default "1" matches "Depart From Origin".
     * To_AD is never reassigned in this class, so it stays "0".
     */
    String From_AD = "1",To_AD = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constants.setSystemBarColor(this);
        setContentView(R.layout.activity_location_tracking);

        close_btn = findViewById(R.id.close_btn);
        btnSave = findViewById(R.id.btnSave);
        spnBlock = findViewById(R.id.spnBlock);
        spnDist = findViewById(R.id.spnDistrict);
        spnState = findViewById(R.id.spnState);
        lblLatLng = findViewById(R.id.lblLatLng);
        LocationWrapper = findViewById(R.id.LocationWrapper);
        txtLocation = findViewById(R.id.txtLocation);
        pbar = findViewById(R.id.pbar);

        bottom_sheet = findViewById(R.id.bottom_sheet);
        // Controls the sheet that is built into the layout. showBottomSheetDialog collapses it
        // before opening the modal truck sheet.
        mBehavior = BottomSheetBehavior.from(bottom_sheet);

        rgFrom = findViewById(R.id.rgFrom);
        rgTo = findViewById(R.id.rgTo);
        spnStatus = findViewById(R.id.spnStatus);

        // Every index falls to the default branch, so a choice in this group changes no state.
        rgFrom.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                switch(group.indexOfChild(findViewById(checkedId)))
                {
                    default:
                        break;
                }
            }
        });

        // Only the first option opens the truck-details sheet. A cleared group gives checkedId -1,
        // findViewById returns null, and indexOfChild then gives -1, which matches neither case.
        rgTo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                switch(group.indexOfChild(findViewById(checkedId)))
                {
                    case 0:
                        showBottomSheetDialog();
                        break;
                    case 1:
                        break;

                }
            }
        });

        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order: location name, then GPS, then a confirmation dialog.
                // Only the first failing check is reported.
                LocationName = txtLocation.getText().toString();
                if (LocationName.isEmpty()) {
                    LocationWrapper.setError("Please, Enter ur work !!");
                    LocationWrapper.requestFocus();
                }else if (TextUtils.isEmpty(Lat) || TextUtils.isEmpty(Lng)) {
                    Toast.makeText(LocationTrackingActivity.this, 
                        "Valid GPS location required. Disable fake GPS if enabled.", Toast.LENGTH_LONG).show();
                } else {
                    Constants.showConfirmDialog(LocationTrackingActivity.this,
                        "Confirm Save",
                        "Are you sure you want to save this location tracking entry?",
                        "Save",
                        () -> {
                            // The row is written only when the user confirms. It uses the state
                            // and district codes and the status code selected at that moment, plus
                            // the device UUID.
                            EVMApp.getDbHelper().insertEVMLocation(StateCode, DistNo, LocationName,
                                Lat, Lng,From_AD,To_AD, Constants.getDeviceUUID(LocationTrackingActivity.this));
                            Toast.makeText(LocationTrackingActivity.this, "Saved", Toast.LENGTH_LONG).show();
                            // Only the location name is cleared. The selections, the status and
                            // the coordinates carry over to the next entry.
                            setEmpty();
                        });
                }
            }
        });

        spnState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Spinner items are textValueString objects, and getValue gives the stored code.
                // Each state change reloads the district list for that code.
                StateCode = ((textValueString) spnState.getItemAtPosition(i)).getValue();
                fillDT();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spnDist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                DistNo = ((textValueString) spnDist.getItemAtPosition(i)).getValue();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spnBlock.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String select_item = parent.getItemAtPosition(position).toString();
                // The block code is looked up from the item's display text, not from a value
                // object.
                BlockNo = Constants.getBlockCode(select_item, LocationTrackingActivity.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spnStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Matches the exact status text, ignoring case, and sets codes "1" to "6". For
                // example, "Returned To Origin" sets "4". Text that matches none of these keeps
                // the previous code. Code "3" also opens the truck-details sheet.
                String select_item = parent.getItemAtPosition(position).toString();
              if (select_item.equalsIgnoreCase("Depart From Origin")) {
                From_AD="1";
              }else if (select_item.equalsIgnoreCase("Reached To Destination")) { 
                From_AD="2";
              } else if (select_item.equalsIgnoreCase("Depart From Destination")) {
                From_AD="3";
                showBottomSheetDialog();
              }else if (select_item.equalsIgnoreCase("Returned To Origin")) {
                From_AD="4";
              }else if (select_item.equalsIgnoreCase("On The Way To Reach Destination")) {
                From_AD="5";
              }else if (select_item.equalsIgnoreCase("On The Way To Reach Origin")) {
                From_AD="6";
              }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

                // Fills the state spinner from the database. The state listener then sets
                // StateCode and fills the districts.
                fillST();

        // onResume runs after onCreate and calls getCurrentUserLocation again, so
        // startLocationUpdate runs twice when the activity opens.
        checkProviderAvail();
        getCurrentUserLocation();
    }

    /**
     * A new callback is built on every call, but FusedLocationUtil is created only once, with the
     * first callback. Later calls restart updates through that first object. It reads the same
     * activity fields, so it behaves the same.
     */
    private void getCurrentUserLocation() {
        locationCallback = new FusedLocationUtil.LocationCallback() {
            @Override
            public void onHandleNewLocation(Location location) {
                // Drops fixes that arrive while the activity is closing, and fixes that
                // FusedLocationUtil.isValidLocation rejects, so a bad fix never replaces a good
                // one.
                if (isFinishing() || isDestroyed() || !FusedLocationUtil.isValidLocation(location)) {
                    return;
                }
                // Clearing the flag here lets a later mock detection show its warning again.
                isMockWarningShown = false;
                lblLatLng.setText("Lat: " + location.getLatitude() + ", Lng: " + location.getLongitude());
                lblLatLng.setTextColor(getResources().getColor(R.color.status_success));
                View gpsBanner = findViewById(R.id.gpsStatusBanner);
                if (gpsBanner != null) {
                    gpsBanner.setBackgroundResource(R.drawable.bg_gps_ready);
                }

                // Stored as decimal text, for example 12.9716 becomes "12.9716", which is the form
                // insertEVMLocation receives.
                Lat = String.valueOf(location.getLatitude());
                Lng = String.valueOf(location.getLongitude());

                // The first valid fix hides the progress bar and enables saving.
                pbar.setVisibility(View.GONE);
                btnSave.setEnabled(true);
            }

            @Override
            public void onMockLocationDetected() {
                // Emptying the coordinates makes the save check fail until a real fix arrives.
                Lat = "";
                Lng = "";
                isMockWarningShown = FusedLocationUtil.handleMockLocationUi(
                        LocationTrackingActivity.this, lblLatLng, findViewById(R.id.gpsStatusBanner),
                        btnSave, pbar, isMockWarningShown);
            }

            @Override
            public void onLocationPermissionMissing() {
                // The flag is never reset, so a denied request is not repeated automatically.
                // onRequestPermissionsResult handles the answer.
                if (!isPermissionPrompted) {
                    isPermissionPrompted = true;
                    FusedLocationUtil.requestLocationPermission(LocationTrackingActivity.this);
                }
            }
        };
        if (fusedLocationUtil == null) {
            fusedLocationUtil = new FusedLocationUtil(this, locationCallback);
        }
        fusedLocationUtil.startLocationUpdate();
    }

    @Override
    protected void onResume() {
        // Reset so that a mock location still active after a return to the screen is reported
        // again.
        isMockWarningShown = false;
        getCurrentUserLocation();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Updates stop while the activity is not visible. onResume starts them again.
        if (fusedLocationUtil != null) {
            fusedLocationUtil.stopLocationUpdate();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (fusedLocationUtil != null) {
            fusedLocationUtil.stopLocationUpdate();
        }
        // An open dialog is dismissed so that its window does not outlive the activity.
        if (mBottomSheetDialog != null && mBottomSheetDialog.isShowing()) {
            mBottomSheetDialog.dismiss();
        }
        super.onDestroy();
    }

    public void fillST() {
        Constants.fillSpinnerTextValueString(spnState, EVMApp.getDbHelper().getState(),this);
    }

    public void fillDT() {
        // Depends on StateCode, which the state listener sets just before calling this.
        Constants.fillSpinnerTextValueString(spnDist, EVMApp.getDbHelper().getDistrict(StateCode),this);
    }
    /**
     * Reads State.json from assets and keeps the English names of entries whose StateID equals the
     * session's visited state. A parse error stops the loop, but the adapter is still set with the
     * names collected so far.
     */
    private void fillState() {
        ArrayList<String> categories = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(Constants.loadJSONFromAsset(LocationTrackingActivity.this, "State.json"));
            for (int i = 0; i < jsonArray.length(); i++) {
                if (jsonArray.getJSONObject(i).getString("StateID").equals(EVMApp.getSession().getVisitedState())) {
                    categories.add(jsonArray.getJSONObject(i).getString("StateNameEn"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(LocationTrackingActivity.this, android.R.layout.simple_spinner_dropdown_item, categories);
        spnState.setAdapter(dataAdapter1);
    }

    /**
     * Keeps Districts.json entries that match both the current StateCode and the session's visited
     * district. As in fillState, a failure still sets the list collected before it.
     */
    private void fillDist() {
        ArrayList<String> categories = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(Constants.loadJSONFromAsset(LocationTrackingActivity.this, "Districts.json"));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.getString("StateID").equals(StateCode) &&
                        jsonObject.getString("DistrictID").equals(EVMApp.getSession().getVisitedDist())) {
                    categories.add(jsonArray.getJSONObject(i).getString("DistrictNameEn"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(LocationTrackingActivity.this, android.R.layout.simple_spinner_dropdown_item, categories);
        spnDist.setAdapter(dataAdapter1);
    }

    private void setEmpty() {
        txtLocation.setText("");
    }

    /**
     * Returns true only when both the GPS and network providers are on. For example, GPS on and
     * network off gives false and starts the settings check. A null LocationManager returns false
     * without any prompt.
     */
    public boolean checkProviderAvail() {
        mLocationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);

        if (mLocationManager == null)
            return false;

        isGpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        isNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (isNetworkEnabled && isGpsEnabled) {
            isBestProviderAvail = true;
            Log.d("", "isBestProviderAvail" + isBestProviderAvail);
        } else {
            isBestProviderAvail = false;
            Log.d("", "isBestProviderAvail" + isBestProviderAvail);
            setSettingAlert();
        }

        return isBestProviderAvail;
    }

    public void setSettingAlert() {
        LocationRequest mLocationRequest;
        // A high-accuracy request with a 10 s interval and a 1 s fastest interval. It is used only
        // to ask the settings client whether the device settings satisfy it.
        mLocationRequest = LocationRequest
                .create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(10 * 1000)
                .setFastestInterval(1 * 1000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);

        Task<LocationSettingsResponse> task =
                LocationServices.getSettingsClient(this).checkLocationSettings(builder.build());

        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(@NonNull Task<LocationSettingsResponse> task) {

                try {
                    // getResult throws ApiException when the settings do not satisfy the request.
                    // On success nothing further happens.
                    task.getResult(ApiException.class);

                } catch (ApiException ex) {
                    switch (ex.getStatusCode()) {
                        // Opens the system dialog that lets the user turn location on. Request
                        // code 101 returns to onActivityResult. If sending fails, or if the
                        // exception is not resolvable, no dialog appears and no message is shown.
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                            try {
                                ResolvableApiException resolvableApiException =
                                        (ResolvableApiException) ex;
                                resolvableApiException.startResolutionForResult(LocationTrackingActivity.this, 101);
                            } catch (IntentSender.SendIntentException e) {

                            } catch (ClassCastException e) {

                            }
                            break;

                        // Settings cannot be changed from here, so the check ends silently.
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            break;
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // State details are read only when the result carries an intent. Otherwise state stays
        // null and its toast is skipped.
        LocationSettingsStates state = null;

        if (data != null) {
            state = LocationSettingsStates.fromIntent(data);
        }

        switch (requestCode) {
            // 101 is the code used by startResolutionForResult in setSettingAlert.
            case 101:

                switch (resultCode) {

                    case Activity.RESULT_OK:

                        if (state != null) {
                            // Shows "true" or "false" for isLocationPresent.
                            Toast.makeText(this, "" + state.isLocationPresent(), Toast.LENGTH_SHORT).show();
                        }

                        // Location was just enabled, so updates are restarted to pick up a fix.
                        getCurrentUserLocation();

                        break;

                    case Activity.RESULT_CANCELED:

                        Toast.makeText(this, "Canceled", Toast.LENGTH_SHORT).show();

                        break;

                }

                break;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the location request code is handled here. A permission result with any other code
        // triggers no restart.
        if (requestCode == FusedLocationUtil.LOCATION_PERMISSION_REQUEST_CODE) {
            // One granted entry is enough to restart updates. For example, coarse granted with
            // fine denied still restarts them.
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    getCurrentUserLocation();
                    return;
                }
            }
            // Reached only when no entry was granted, including an empty grantResults array.
            Toast.makeText(this, "Location permission is required to capture GPS coordinates.", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Shows the truck-details sheet only if the activity is alive and no sheet is showing. The
     * built-in sheet is collapsed first if it is expanded.
     */
    private void showBottomSheetDialog() {
        if (isFinishing() || isDestroyed()) return;
        if (mBottomSheetDialog != null && mBottomSheetDialog.isShowing()) return;
        if (mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
            mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        // A new view is inflated on each call, and the input fields are rebound to it. The
        // handlers below therefore always read the sheet that is currently shown.
        View view = getLayoutInflater().inflate(R.layout.bottomsheet_truckdetails, null);

        TruckNoWrapper = view.findViewById(R.id.TruckNoWrapper);
        DriverNameWrapper = view.findViewById(R.id.DriverNameWrapper);
        MobileNoWrapper = view.findViewById(R.id.MobileNoWrapper);
        LicenceNoWrapper = view.findViewById(R.id.LicenceNoWrapper);
        txtTruckNo = view.findViewById(R.id.txtTruckNo);
        txtDriverName = view.findViewById(R.id.txtDriverName);
        txtMobileNo = view.findViewById(R.id.txtMobileNo);
        txtLicenceNo = view.findViewById(R.id.txtLicenceNo);
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After dismiss, the dismiss listener sets the field to null, which allows the
                // sheet to be opened again.
                mBottomSheetDialog.dismiss();
            }
        });

        // The four fields are checked in order, and the first empty one gets the error and focus.
        // A valid submit inserts a vehicle row with the current codes and device UUID, then clears
        // the fields. The sheet stays open for another entry.
        view.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TruckNo = txtTruckNo.getText().toString();
                DriverName = txtDriverName.getText().toString();
                MobileNo = txtMobileNo.getText().toString();
                LicenceNo = txtLicenceNo.getText().toString();
                if (TruckNo.isEmpty()) {
                    TruckNoWrapper.setError("Please, Enter Truck No !!");
                    TruckNoWrapper.requestFocus();
                } else if (DriverName.isEmpty()) {
                    DriverNameWrapper.setError("Please, Enter Driver Name !!");
                    DriverNameWrapper.requestFocus();
                } else if (MobileNo.isEmpty()) {
                    MobileNoWrapper.setError("Please, Enter Mobile No !!");
                    MobileNoWrapper.requestFocus();
                } else if (LicenceNo.isEmpty()) {
                    LicenceNoWrapper.setError("Please, Enter Licence No !!");
                    LicenceNoWrapper.requestFocus();
                } else {
                    EVMApp.getDbHelper().insertVehicleDetails(StateCode, DistNo, TruckNo,
                            DriverName, MobileNo, LicenceNo,From_AD,To_AD, Constants.getDeviceUUID(LocationTrackingActivity.this));
                    Toast.makeText(LocationTrackingActivity.this, "Saved", Toast.LENGTH_LONG).show();
                    txtTruckNo.setText("");
                    txtDriverName.setText("");
                    txtMobileNo.setText("");
                    txtLicenceNo.setText("");
                }
            }
        });

        // R.id.btnSave is resolved inside the sheet's view, so this is a different button from the
        // activity's btnSave field. Its handler does the same validation and insert as btnSubmit.
        view.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TruckNo = txtTruckNo.getText().toString();
                DriverName = txtDriverName.getText().toString();
                MobileNo = txtMobileNo.getText().toString();
                LicenceNo = txtLicenceNo.getText().toString();
                if (TruckNo.isEmpty()) {
                    TruckNoWrapper.setError("Please, Enter Truck No !!");
                    TruckNoWrapper.requestFocus();
                } else if (DriverName.isEmpty()) {
                    DriverNameWrapper.setError("Please, Enter Driver Name !!");
                    DriverNameWrapper.requestFocus();
                } else if (MobileNo.isEmpty()) {
                    MobileNoWrapper.setError("Please, Enter Mobile No !!");
                    MobileNoWrapper.requestFocus();
                } else if (LicenceNo.isEmpty()) {
                    LicenceNoWrapper.setError("Please, Enter Licence No !!");
                    LicenceNoWrapper.requestFocus();
                } else {
                    EVMApp.getDbHelper().insertVehicleDetails(StateCode, DistNo, TruckNo,
                            DriverName, MobileNo, LicenceNo,From_AD,To_AD, Constants.getDeviceUUID(LocationTrackingActivity.this));
                    Toast.makeText(LocationTrackingActivity.this, "Saved", Toast.LENGTH_LONG).show();
                    txtTruckNo.setText("");
                    txtDriverName.setText("");
                    txtMobileNo.setText("");
                    txtLicenceNo.setText("");
                }
            }
        });

        // A new dialog is built each time. The previous one was dismissed or never shown, as the
        // guards above ensure.
        mBottomSheetDialog = new BottomSheetDialog(this);
        mBottomSheetDialog.setContentView(view);
        if (mBottomSheetDialog.getWindow() != null) {
            mBottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        mBottomSheetDialog.show();
        // The listener is attached after show and sets the field back to null on any dismissal,
        // whether by close, swipe or onDestroy.
        mBottomSheetDialog.setOnDismissListener(dialog -> mBottomSheetDialog = null);
    }

    /**
     * Runs an upload on a background thread. The result 1 means success, and any other value gives
     * a retry message. The save button is disabled for the whole run.
     */
    private class SendLocationAsync extends AsyncTask<Integer, Integer, Integer> {
        callWebService cws = new callWebService();
        String rslt;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            btnSave.setEnabled(false);
            EVMApp.getInstance().progressON(LocationTrackingActivity.this, "Uploading");
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // cnt becomes 1 only when rslt is exactly the single character "1". Any other text,
            // including the empty string assigned just below, leaves it 0. A failed parse is
            // caught and also leaves 0.
            int cnt = 0;
            try {
                rslt = "";
                if (rslt.length() == 1) {
                    if (Integer.parseInt(rslt) == 1)
                        cnt = 1;
                }
            } catch (Exception ex) {
            }
            return cnt;
        }

        @Override
        protected void onPostExecute(Integer result) {
            EVMApp.getInstance().progressOFF();
            // Re-enables the save button disabled in onPreExecute, whatever the result.
            btnSave.setEnabled(true);
            cws = null;
            if (result == 1) {
                Toast.makeText(LocationTrackingActivity.this, "Uploaded Successfully !!", Toast.LENGTH_LONG).show();
                // Only a successful upload clears the location name. After a failure the entry is
                // kept so the user can try again.
                setEmpty();
            } else {
                Toast.makeText(LocationTrackingActivity.this, "Not Uploaded .Try again !!", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
