/*
 * Records how many voting-machine units were received for a chosen state and district, checks the
 * typed counts against targets from the local database, and stores the entry locally only when a
 * non-mock location fix is held. Choosing a state fills the district spinner, and choosing a
 * district loads four targets into both the labels and the session. Save reads those session
 * targets back, checks each field in a fixed order, then checks the latitude and longitude that
 * the location callback keeps. Location updates start in onCreate and onResume and stop in onPause
 * and onDestroy, and a settings dialog may be raised whose answer comes back under request code
 * 101.
 */
package ser.dhanu.sec.evmtracking.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import ser.dhanu.sec.evmtracking.EVMApp;
import ser.dhanu.sec.evmtracking.R;
import ser.dhanu.sec.evmtracking.utility.Constants;
import ser.dhanu.sec.evmtracking.utility.FusedLocationUtil;
import ser.dhanu.sec.evmtracking.utility.textValueString;
import ser.dhanu.sec.evmtracking.webservice.callWebService;

public class EVMReceivedActivity1 extends AppCompatActivity {
    /**
     * Each wrapper shows the error text for its field; Save clears all of them before checking
     * again, so only the first failing field shows an error.
     */
    TextInputLayout RemarkWrapper,buWrapper,cuWrapper,ECILbuWrapper,ECILcuWrapper;
    EditText txtRemark,txtRecievingDate;
    EditText txtBUReceived,txtCUReceived,txtECILBUReceived,txtECILCUReceived;
    Spinner spnReceivedFrom,spnState,spnCompany,spnEVMModel;
    Button btnSave;
    private FusedLocationUtil fusedLocationUtil;


    /**
     * Shared state for the save step: StateCode and DistNo come from the spinner listeners,
     * Company stays empty and EVMModel stays "S3" until their spinners report a selection, and Lat
     * and Lng stay null until the first valid fix and are set to empty on mock detection.
     */
    String StateCode,DistNo,BlockNo,Company="",EVMModel="S3",
            ECILBUReceived,ECILCUReceived,BUReceived="-1",CUReceived="-1",ReceivedDate,Remark,ReceivedFrom,Lat, Lng;

    TextView tvECILBU,tvECILCU,tvBELBU,tvBELCU;


    AppCompatImageView close_btn;

    Spinner spnDist;

    ImageButton imgDate;

    ProgressBar pbar;

    TextView lblLatLng;


    /**
     * Set by checkProviderAvail each time it runs, together with the three provider flags below.
     */
    private LocationManager mLocationManager;
    // flag for GPS status
    private boolean isGpsEnabled = false;
    // flag for network status
    private boolean isNetworkEnabled = false;
    // flag for provider (GPS OR Network) availability
    private boolean isBestProviderAvail=false;

    /**
     * Passed into FusedLocationUtil.handleMockLocationUi and replaced by its return value; it is
     * reset to false on a valid fix and in onResume.
     */
    private boolean isMockWarningShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constants.setSystemBarColor(this);
        // The layout must be set before any findViewById call below, or those lookups find no
        // views.
        setContentView(R.layout.activity_evm_recieved1);

        close_btn = findViewById(R.id.close_btn);
        btnSave = findViewById(R.id.btnSave);

        tvBELBU = findViewById(R.id.tvBELBU);
        tvBELCU = findViewById(R.id.tvBELCU);
        tvECILBU = findViewById(R.id.tvECILBU);
        tvECILCU = findViewById(R.id.tvECILCU);

        spnReceivedFrom = findViewById(R.id.spnReceivedFrom);
        spnDist = findViewById(R.id.spnDistrict);
        spnState = findViewById(R.id.spnState);
        spnCompany = findViewById(R.id.spnCompany);
        spnEVMModel = findViewById(R.id.spnEVMModel);

        pbar = findViewById(R.id.pbar);

        lblLatLng = findViewById(R.id.lblLatLng);

        RemarkWrapper = findViewById(R.id.RemarkWrapper);
        buWrapper = findViewById(R.id.buWrapper);
        cuWrapper = findViewById(R.id.cuWrapper);
        ECILbuWrapper = findViewById(R.id.ECILbuWrapper);
        ECILcuWrapper = findViewById(R.id.ECILcuWrapper);
        // Assigned here even though the field is declared after onCreate, which Java allows for
        // instance fields.
        recievingDateWrapper = findViewById(R.id.recievingDateWrapper);

        imgDate = findViewById(R.id.imgDate);

        txtRemark = findViewById(R.id.txtRemark);
        txtBUReceived = findViewById(R.id.txtBUReceived);
        txtCUReceived = findViewById(R.id.txtCUReceived);
        txtECILBUReceived = findViewById(R.id.txtECILBUReceived);
        txtECILCUReceived = findViewById(R.id.txtECILCUReceived);
        txtRecievingDate = findViewById(R.id.txtRecievingDate);

        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // One listener serves both the calendar icon and the date field, so tapping either opens
        // the same picker.
        View.OnClickListener dateClickListener = view -> showDatePickerDialog();
        imgDate.setOnClickListener(dateClickListener);
        txtRecievingDate.setOnClickListener(dateClickListener);


        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Values are read from the fields at click time, so whatever is on screen when
                // Save is pressed is what gets checked and stored.
                BUReceived = txtBUReceived.getText().toString();
                CUReceived = txtCUReceived.getText().toString();
                ECILBUReceived = txtECILBUReceived.getText().toString();
                ECILCUReceived = txtECILCUReceived.getText().toString();
                ReceivedDate = txtRecievingDate.getText().toString();
                Remark = txtRemark.getText().toString();

                // Clearing first keeps an old error from staying on a field that is now valid.
                buWrapper.setError(null);
                cuWrapper.setError(null);
                ECILbuWrapper.setError(null);
                ECILcuWrapper.setError(null);
                recievingDateWrapper.setError(null);

                // Checks run in this order and stop at the first failure: ECIL BU, ECIL CU,
                // Totalizer, SDMM, date, location. For example, an ECIL BU count of "5" against a
                // session target of "3" fails here because 5 > 3, and no later field is checked.
                if (ECILBUReceived.isEmpty()) {
                    ECILbuWrapper.setError("Please,Enter ECIL BU Received !!");
                    ECILbuWrapper.requestFocus();
                } else if (parseIntSafe(ECILBUReceived) >parseIntSafe(EVMApp.getSession().getECILBU())){
                    ECILbuWrapper.setError("ECIL BU Received Can Not More Than Target !!");
                    ECILbuWrapper.requestFocus();
                }else if (ECILCUReceived.isEmpty()){
                    ECILcuWrapper.setError("Please,Enter ECIL CU Received !!");
                    ECILcuWrapper.requestFocus();
                }else if (parseIntSafe(ECILCUReceived) >parseIntSafe(EVMApp.getSession().getECILCU())){
                    ECILcuWrapper.setError("ECIL CU Received Can Not More Than Target !!");
                    ECILcuWrapper.requestFocus();
                }else if (BUReceived.isEmpty()){
                    buWrapper.setError("Please,Enter Totalizer Received !!");
                    buWrapper.requestFocus();
                }else if (parseIntSafe(BUReceived) >parseIntSafe(EVMApp.getSession().getBELBU())){
                    buWrapper.setError("Totalizer Received Can Not More Than Target !!");
                    buWrapper.requestFocus();
                }else if (CUReceived.isEmpty()){
                    cuWrapper.setError("Please,Enter SDMM Received !!");
                    cuWrapper.requestFocus();
                }else if (parseIntSafe(CUReceived) >parseIntSafe(EVMApp.getSession().getBELCU())){
                    cuWrapper.setError("SDMM Received Can Not More Than Target !!");
                    cuWrapper.requestFocus();
                }else if (ReceivedDate.isEmpty()){
                    recievingDateWrapper.setError("Please, Enter Receiving Date !!");
                    recievingDateWrapper.requestFocus();
                } else if (TextUtils.isEmpty(Lat) || TextUtils.isEmpty(Lng)) {
                    Toast.makeText(EVMReceivedActivity1.this, "Valid GPS location required. Disable fake GPS if enabled.", Toast.LENGTH_LONG).show();
                }
                else {
                    // The entry is written only to the local database, together with the device
                    // UUID; nothing is sent over the network from this handler.
                    EVMApp.getDbHelper().insertEVMReceived(StateCode, DistNo, Company,
                            EVMModel, BUReceived, CUReceived, ECILBUReceived, ECILCUReceived,
                            ReceivedDate,Lat, Lng, ReceivedFrom, Constants.getDeviceUUID(EVMReceivedActivity1.this),
                            Remark);
                    Toast.makeText(EVMReceivedActivity1.this, "Saved", Toast.LENGTH_LONG).show();
                    // Only the text fields are cleared; spinners, targets and location stay, so
                    // another entry for the same district can follow straight away.
                    setEmpty();
                }
            }
        });


        spnReceivedFrom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Stores the display text of the chosen item, not its position.
                ReceivedFrom = adapterView.getItemAtPosition(i).toString();


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        spnCompany.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Kept as display text and passed to the insert unchanged.
                Company = adapterView.getItemAtPosition(i).toString();


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spnEVMModel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                EVMModel = adapterView.getItemAtPosition(i).toString();


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        spnState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // State items are textValueString objects, and their value rather than their shown
                // text becomes StateCode; the district list is then rebuilt for that code.
                StateCode = ((textValueString) spnState.getItemAtPosition(position)).getValue();
                fillDT();


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spnDist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // DistNo together with StateCode forms the key that fillBUCU uses to look up
                // targets.
                DistNo = ((textValueString) spnDist.getItemAtPosition(position)).getValue();
                fillBUCU();


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Filling the state spinner starts the chain of state, then district, then target loading
        // through the listeners above.
        fillST();


        // The returned flag is not used here; the call matters for the settings dialog it may
        // raise.
        checkProviderAvail();

        // Starts updates at once so a fix can arrive while the form is filled in; onResume calls
        // this again.
        getCurrentUserLocation();


    }
    TextInputLayout recievingDateWrapper;

    /**
     * Opens the picker on today's date and limits the choice to the range from two days back up to
     * today.
     */
    private void showDatePickerDialog() {
        Calendar cldr = Calendar.getInstance();
        int day = cldr.get(Calendar.DAY_OF_MONTH);
        int month = cldr.get(Calendar.MONTH);
        int year = cldr.get(Calendar.YEAR);

        DatePickerDialog picker = new DatePickerDialog(this, R.style.datepicker,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, so 1 is added; for example, day 5 with month
                        // index 2 gives "05/03/" followed by the year. The result is dd/MM/yyyy
                        // with zero padding.
                        String selectedDate = String.format("%02d", dayOfMonth) + "/" + String.format("%02d", (monthOfYear + 1)) + "/" + year;
                        txtRecievingDate.setText(selectedDate);
                        recievingDateWrapper.setError(null);
                    }
                }, year, month, day);


        // Get the Android device current date
        Calendar calendar = Calendar.getInstance();
        Calendar calendar1 = Calendar.getInstance();
        // A negative count moves the minimum back; 0 leaves the maximum on the current day.
        int pastDays = -2;  // number of past days
        int futureDays = 0; // number of future days
        calendar.add(Calendar.DAY_OF_MONTH, pastDays);
        calendar1.add(Calendar.DAY_OF_MONTH, futureDays);

        Date newDate = calendar.getTime();
        Date newDateMax = calendar1.getTime();

        // Set the minimum and maximum selectable dates, truncated to whole local days
        long minOffset = TimeZone.getDefault().getOffset(newDate.getTime());
        long maxOffset = TimeZone.getDefault().getOffset(newDateMax.getTime());
        picker.getDatePicker().setMinDate(((newDate.getTime() + minOffset) / DateUtils.DAY_IN_MILLIS) * DateUtils.DAY_IN_MILLIS - minOffset);
        picker.getDatePicker().setMaxDate(((newDateMax.getTime() + maxOffset) / DateUtils.DAY_IN_MILLIS) * DateUtils.DAY_IN_MILLIS - maxOffset);
        // The dialog buttons exist only after show(), which is why they are looked up afterwards
        // and checked for null.
        picker.show();

        // Get the positive and negative buttons from the DatePickerDialog
        Button positiveBtn = picker.getButton(DatePickerDialog.BUTTON_POSITIVE);
        Button negativeBtn = picker.getButton(DatePickerDialog.BUTTON_NEGATIVE);

// Set the text color of the buttons
        if (positiveBtn != null) {
            positiveBtn.setTextColor(getResources().getColor(R.color.colorPrimary)); // Change OK text color
        }
        if (negativeBtn != null) {
            negativeBtn.setTextColor(getResources().getColor(R.color.text_secondary)); // Change Cancel text color
        }
    }

    /**
     * Returns 0 for null or blank text, the trimmed parsed value otherwise, and Integer.MAX_VALUE
     * when parsing fails. For example, " 12 " gives 12, while "1e3" or a number too large for int
     * gives Integer.MAX_VALUE.
     */
    private int parseIntSafe(String value) {
        if (value == null || value.trim().isEmpty()) return 0;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Kept in a field; a new instance is built on each call to getCurrentUserLocation.
     */
    private FusedLocationUtil.LocationCallback locationCallback;
    private void getCurrentUserLocation() {
        locationCallback = new FusedLocationUtil.LocationCallback() {
            @Override
            public void onHandleNewLocation(Location location) {

                // Fixes can arrive while the activity is closing, so the views are left alone in
                // that case.
                if (isFinishing() || isDestroyed()) return;

                // Only a fix that passes isValidLocation enables Save and replaces Lat and Lng;
                // any other non-mock fix is ignored and the earlier values stay.
                if (FusedLocationUtil.isValidLocation(location)) {
                    isMockWarningShown = false;

                    // Unlock Submission UI
                    btnSave.setEnabled(true);

                    // The label shows the raw double values; Lat and Lng below hold the same
                    // numbers as strings.
                    lblLatLng.setText("Lat: " + location.getLatitude() + ", Lng: " + location.getLongitude());
                    lblLatLng.setTextColor(getResources().getColor(R.color.status_success));

                    View gpsBanner = findViewById(R.id.gpsStatusBanner);
                    if (gpsBanner != null) {
                        gpsBanner.setBackgroundResource(R.drawable.bg_gps_ready);
                    }

                    Lat = String.valueOf(location.getLatitude());
                    Lng = String.valueOf(location.getLongitude());
                    pbar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onMockLocationDetected() {
                // Emptying both values makes the Save check fail until a new valid fix arrives.
                Lat = "";
                Lng = "";
                // Use centralized UI handler
                isMockWarningShown = FusedLocationUtil.handleMockLocationUi(
                        EVMReceivedActivity1.this,
                        lblLatLng,
                        findViewById(R.id.gpsStatusBanner),
                        btnSave,
                        pbar,
                        isMockWarningShown);
            }
        };

        // The utility is built only once per activity instance and reused; each call restarts
        // updates on it.
        if (fusedLocationUtil == null) {
            fusedLocationUtil = new FusedLocationUtil(this, locationCallback);
        }
        fusedLocationUtil.startLocationUpdate();
    }

    public void fillST() {

        // States come from the local database through the shared spinner helper.
        Constants.fillSpinnerTextValueString(spnState, EVMApp.getDbHelper().getState(), EVMReceivedActivity1.this);

    }

    public void fillDT() {
        // Districts are filtered by the current StateCode, so this must run after StateCode is
        // set.
        Constants.fillSpinnerTextValueString(spnDist, EVMApp.getDbHelper().getDistrict(StateCode), EVMReceivedActivity1.this);

    }

    private void fillBUCU() {

        // Cursor columns 0 to 3 are BEL BU, BEL CU, ECIL BU and ECIL CU. If no row is returned,
        // the labels and session keep the previous district's values; the cursor is closed either
        // way.
        Cursor c = EVMApp.getDbHelper().getBUCU(StateCode, DistNo);
        if (c.moveToFirst()) {
            tvBELBU.setText("T-"+c.getString(0));
            tvBELCU.setText("T-"+c.getString(1));
            tvECILBU.setText("T-"+c.getString(2));
            tvECILCU.setText("T-"+c.getString(3));

            // These session values are what the Save checks compare against.
            EVMApp.getSession().setBELBU(c.getString(0));
            EVMApp.getSession().setBELCU(c.getString(1));
            EVMApp.getSession().setECILBU(c.getString(2));
            EVMApp.getSession().setECILCU(c.getString(3));
        }
        c.close();


    }

    @Override
    protected void onResume() {
        // Resetting the flag lets the mock warning show again after the screen comes back.
        isMockWarningShown = false;
        getCurrentUserLocation();
        super.onResume();
    }
    @Override
    protected void onPause() {
        // Updates are stopped whenever the screen is not in front and restarted in onResume.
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
        super.onDestroy();
    }
    private void fillState() {
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONArray mainObj = new JSONArray(Constants.loadJSONFromAsset(this,"State.json"));
            for (int i = 0; i < mainObj.length(); i++) {

                if ((mainObj.getJSONObject(i).getString("StateID")).equals(EVMApp.getSession().getVisitedState())){
                    list.add(mainObj.getJSONObject(i).getString("StateNameEn"));
                }


            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayAdapter<String> adp = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, list);


        spnState.setAdapter(adp);
    }
    private void fillDist() {
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONArray mainObj = new JSONArray(Constants.loadJSONFromAsset(this,"Districts.json"));
            for (int i = 0; i < mainObj.length(); i++) {

                JSONObject districtJson = mainObj.getJSONObject(i);
                if (districtJson.getString("StateID").equals(StateCode)
                        &&districtJson.getString("DistrictID").equals(EVMApp.getSession().getVisitedDist())) {
                    list.add(mainObj.getJSONObject(i).getString("DistrictNameEn"));
                }


            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayAdapter<String> adp = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, list);


        spnDist.setAdapter(adp);
    }

    private void setEmpty() {
        // Clears only the typed fields; validation errors were already cleared at the start of the
        // Save click.
        txtBUReceived.setText("");
        txtCUReceived.setText("");
        txtECILBUReceived.setText("");
        txtECILCUReceived.setText("");
        txtRecievingDate.setText("");
        txtRemark.setText("");
    }





    private class SendEVMReceivedAsync extends AsyncTask<Integer, Integer, Integer> {
        String rslt;
        callWebService cws = new callWebService();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            btnSave.setEnabled(false);
            EVMApp.getInstance().progressON(EVMReceivedActivity1.this, "Uploading");
        }

        @Override
        protected Integer doInBackground(Integer... params) {

            int cnt = 0;
            try {
                rslt = "";
                if (rslt.length() == 1 && Integer.parseInt(rslt) == 1) {
                    cnt = 1;
                }

            } catch (Exception e) {
            }
            return cnt;
        }


        @Override
        protected void onPostExecute(Integer result) {
            EVMApp.getInstance().progressOFF();
            btnSave.setEnabled(true);
            cws=null;
            if (result==1){
                Toast.makeText(EVMReceivedActivity1.this,"Uploaded Successfully !!",Toast.LENGTH_LONG).show();
                setEmpty();
            }else{
                Toast.makeText(EVMReceivedActivity1.this,"Not Uploaded .Try again !!",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sets isBestProviderAvail to true only when both the GPS and network providers are on;
     * otherwise it sets it to false and asks the settings client to check location settings. It
     * returns false at once if there is no location service.
     */
    public boolean checkProviderAvail(){
        mLocationManager = (LocationManager)
                getSystemService(Context.LOCATION_SERVICE);
        if (mLocationManager == null)
            return false;

        // getting GPS status
        isGpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // getting network status
        isNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (isNetworkEnabled && isGpsEnabled) {
            isBestProviderAvail=true;
            Log.d("","isBestProviderAvail"+isBestProviderAvail);
        } else if (!isGpsEnabled || !isNetworkEnabled) {
            isBestProviderAvail = false;
            Log.d("","isBestProviderAvail"+isBestProviderAvail);
            setSettingAlert();
        }
        return this.isBestProviderAvail;
    }

    public void setSettingAlert(){

        // This request is used only to ask whether the device settings would support high-accuracy
        // updates every 10 seconds, or as fast as every second; it does not start any updates
        // itself.
        LocationRequest mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(10 * 1000)
                .setFastestInterval(1000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);

        Task<LocationSettingsResponse> result =
                LocationServices.getSettingsClient(this).checkLocationSettings(builder.build());
        result.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(Task<LocationSettingsResponse> task) {



                try {
                    // getResult throws ApiException when the settings do not meet the request,
                    // which moves control to the catch.
                    task.getResult(ApiException.class);
                    // All location settings are satisfied. The client can initialize location
                    // requests here.
                } catch (ApiException exception) {
                    switch (exception.getStatusCode()) {
                        // Only RESOLUTION_REQUIRED leads to a dialog; every other status code is
                        // ignored.
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Location settings are not satisfied. But could be fixed by showing the
                            // user a dialog.
                            try {
                                // Cast to a resolvable exception.
                                ResolvableApiException resolvable = (ResolvableApiException) exception;
                                // Show the dialog by calling startResolutionForResult(),
                                // and check the result in onActivityResult().
                                resolvable.startResolutionForResult(
                                        EVMReceivedActivity1.this,
                                        101);
                            } catch (IntentSender.SendIntentException e) {
                                // Ignore the error.
                            } catch (ClassCastException e) {
                                // Ignore, should be an impossible error.
                            }
                            // The dialog's answer comes back through onActivityResult with the
                            // same request code, 101.
                            break;
                        default:
                            break;
                    }
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data can be null, for example when the dialog is dismissed, so states is left null in
        // that case.
        final LocationSettingsStates states = data != null ? LocationSettingsStates.fromIntent(data) : null;

        switch (requestCode) {
            // Matches the request code passed to startResolutionForResult in setSettingAlert.
            case 101:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // All required changes were successfully made
                        if (states != null)
                            Toast.makeText(this, states.isLocationPresent() + "", Toast.LENGTH_SHORT).show();
                        // On success the toast shows "true" or "false" for whether location is
                        // present, and only when states was read.
                        break;
                    case Activity.RESULT_CANCELED:
                        // The user was asked to change settings, but chose not to
                        Toast.makeText(this, "Canceled", Toast.LENGTH_SHORT).show();
                        // The user declined the settings change, so only a notice is shown and
                        // location updates are not restarted here.
                        break;
                    default:
                        break;
                }
                break;
        }
    }


}
