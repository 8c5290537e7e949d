/*
 * Records how many BU and CU units of each kind a district received. It checks those counts
 * against per-district targets and stores the entry, with a GPS fix, in the local database.
 * Opening the screen fills the state spinner; picking a state fills the districts; picking a
 * district loads the targets into the session and loads any existing record for that state,
 * district and user. Save reads the form, checks each count against the session targets, needs a
 * receiving date and a live location, asks for confirmation, then inserts a new row or updates the
 * pending one. A record flagged as synced locks the Save button, and location updates run while
 * the screen is in the foreground.
 */
package ser.dhanu.sec.evmtracking.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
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

public class EVMReceivedActivity extends AppCompatActivity {

    private static final String TAG = "EVMReceivedActivity";
    /**
     * Passed to startResolutionForResult in setSettingAlert; onActivityResult matches on it to
     * restart location updates after the user enables location.
     */
    private static final int REQUEST_CHECK_SETTINGS = 101;
    /**
     * Only permission results carrying this code are acted on in onRequestPermissionsResult.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1001;

    /**
     * Set by checkProviderAvail. isBestProviderAvail is true only when both the GPS and network
     * providers are enabled.
     */
    private LocationManager mLocationManager;
    private boolean isGpsEnabled = false;
    private boolean isNetworkEnabled = false;
    private boolean isBestProviderAvail = false;
    /**
     * Holds the value returned by FusedLocationUtil.handleMockLocationUi and passes it back on the
     * next mock callback. It is reset to false on every valid fix and on each resume.
     */
    private boolean isMockWarningShown = false;
    /**
     * Set once and never cleared in this class, so the permission request is made at most once per
     * activity instance.
     */
    private boolean isPermissionPrompted = false;
    /**
     * Set by checkAndLoadExistingRecord. It picks the update path over the insert path in
     * saveOrUpdateEvmReceived and sets the confirm dialog wording.
     */
    private boolean isPendingRecordExisting = false;
    /**
     * True when the loaded row's sync flag is "1". Save is then refused, and a new location fix
     * does not re-enable the button.
     */
    private boolean isCurrentRecordSynced = false;
    /**
     * Set as soon as checkAndLoadExistingRecord has both codes. It stops onResume from reloading
     * and overwriting what the user has typed.
     */
    private boolean isRecordLoaded = false;

    AppCompatImageView close_btn;
    Button btnSave;

    TextView
            tvBELBU,
            tvBELCU,
            tvECILBU,
            tvECILCU;

    Spinner
            spnReceivedFrom,
            spnDist,
            spnState,
            spnCompany,
            spnEVMModel;

    ProgressBar
            pbar;
    TextView lblLatLng;

    TextInputLayout
            RemarkWrapper,
            buWrapper,cuWrapper,
            ECILbuWrapper,ECILcuWrapper,
            recievingDateWrapper;

    ImageButton imgDate;

    EditText
            txtRemark,
            txtBUReceived,
            txtCUReceived,
            txtECILBUReceived,
            txtECILCUReceived,
            txtRecievingDate;

    /**
     * The form snapshot that the save methods write. The spinner listeners keep Company, EVMModel,
     * ReceivedFrom, StateCode and DistNo current. The text values are copied only when Save is
     * tapped. Lat and Lng stay null until the first valid fix and are emptied when a mock location
     * is detected.
     */
    String
            StateCode,
            DistNo,
            Company = "",
            EVMModel = "S3",
            BUReceived,
            CUReceived,
            ECILBUReceived,
            ECILCUReceived,
            ReceivedDate,
            Lat,
            Lng,
            Remark,
            ReceivedFrom;

    private FusedLocationUtil fusedLocationUtil;
    private FusedLocationUtil.LocationCallback locationCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constants.setSystemBarColor(this);
        setContentView(R.layout.activity_evm_recieved);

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
        recievingDateWrapper = findViewById(R.id.recievingDateWrapper);
        imgDate = findViewById(R.id.imgDate);

        txtRemark = findViewById(R.id.txtRemark);
        txtBUReceived = findViewById(R.id.txtBUReceived);
        txtCUReceived = findViewById(R.id.txtCUReceived);
        txtECILBUReceived = findViewById(R.id.txtECILBUReceived);
        txtECILCUReceived = findViewById(R.id.txtECILCUReceived);
        txtRecievingDate = findViewById(R.id.txtRecievingDate);

        // Closes the screen without saving anything typed.
        close_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

        // A single listener serves both the calendar icon and the date field, so both open the
        // same restricted picker.
        View.OnClickListener dateClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog();
            }
        };
        imgDate.setOnClickListener(dateClickListener);
        txtRecievingDate.setOnClickListener(dateClickListener);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Captured at tap time. saveOrUpdateEvmReceived runs later, after confirmation,
                // and reads these fields, not the views.
                BUReceived = txtBUReceived.getText().toString();
                CUReceived = txtCUReceived.getText().toString();
                ECILBUReceived = txtECILBUReceived.getText().toString();
                ECILCUReceived = txtECILCUReceived.getText().toString();
                ReceivedDate = txtRecievingDate.getText().toString();
                Remark = txtRemark.getText().toString();

                // Clears earlier errors so that only the first failing field, in the order checked
                // below, shows a message.
                buWrapper.setError(null);
                cuWrapper.setError(null);
                ECILbuWrapper.setError(null);
                ECILcuWrapper.setError(null);
                recievingDateWrapper.setError(null);

                // Validation
                if (ECILBUReceived.isEmpty()) {
                    ECILbuWrapper.setError("Please,Enter ECIL BU Received !!");
                    ECILbuWrapper.requestFocus();
                    return;
                }

                //  GET TARGET FROM SESSION
                int targetECILBU = parseIntSafe(EVMApp.getSession().getECILBU());
                int receivedECILBU = parseIntSafe(ECILBUReceived);

                if (receivedECILBU > targetECILBU) {
                    ECILbuWrapper.setError("ECIL BU Received Can Not More Than Target !!");
                    ECILbuWrapper.requestFocus();
                    return;
                }

                if (ECILCUReceived.isEmpty()) {
                    ECILcuWrapper.setError("Please,Enter ECIL CU Received !!");
                    ECILcuWrapper.requestFocus();
                    return;
                }

                // Same rule for ECIL CU: the field must be non-empty and its value must not exceed
                // the session target.
                int targetECILCU = parseIntSafe(EVMApp.getSession().getECILCU());
                int receivedECILCU = parseIntSafe(ECILCUReceived);

                if (receivedECILCU > targetECILCU) {
                    ECILcuWrapper.setError("ECIL CU Received Can Not More Than Target !!");
                    ECILcuWrapper.requestFocus();
                    return;
                }

                if (BUReceived.isEmpty()) {
                    buWrapper.setError("Please,Enter Totalizer Received !!");
                    buWrapper.requestFocus();
                    return;
                }

                // The BU field is checked against the BEL BU target held in the session.
                int targetBELBU = parseIntSafe(EVMApp.getSession().getBELBU());
                int receivedBELBU = parseIntSafe(BUReceived);

                if (receivedBELBU > targetBELBU) {
                    buWrapper.setError("Totalizer Received Can Not More Than Target !!");
                    buWrapper.requestFocus();
                    return;
                }

                if (CUReceived.isEmpty()) {
                    cuWrapper.setError("Please,Enter SDMM Received !!");
                    cuWrapper.requestFocus();
                    return;
                }

                // The CU field is checked against the BEL CU target held in the session.
                int targetBELCU = parseIntSafe(EVMApp.getSession().getBELCU());
                int receivedBELCU = parseIntSafe(CUReceived);

                if (receivedBELCU > targetBELCU) {
                    cuWrapper.setError("SDMM Received Can Not More Than Target !!");
                    cuWrapper.requestFocus();
                    return;
                }

                // Date validation
                if (ReceivedDate.isEmpty()) {
                    recievingDateWrapper.setError("Please, Enter Receiving Date !!");
                    recievingDateWrapper.requestFocus();
                    return;
                }

                // A record already synced to the server cannot be saved again, even if the button
                // was re-enabled.
                if (isCurrentRecordSynced) {
                    Toast.makeText(EVMReceivedActivity.this,
                            "Record already synced.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Lat and Lng are empty before the first fix and after a mock location is
                // detected. Either case blocks the save.
                if (TextUtils.isEmpty(Lat) || TextUtils.isEmpty(Lng)) {
                    Toast.makeText(EVMReceivedActivity.this,
                            "Valid GPS location required. Disable fake GPS if enabled.", Toast.LENGTH_LONG).show();
                    return;
                }

                // The wording follows whether a pending row exists. Nothing is written unless the
                // user confirms, and the Runnable then calls saveOrUpdateEvmReceived.
                String confirmTitle = isPendingRecordExisting ? "Confirm Update" : "Confirm Save";
                String confirmMessage = isPendingRecordExisting
                        ? "Are you sure you want to update this pending EVM receipt?"
                        : "Are you sure you want to save this EVM receipt?";
                String confirmText = isPendingRecordExisting ? "Update" : "Save";
                Constants.showConfirmDialog(EVMReceivedActivity.this, confirmTitle, confirmMessage, confirmText,
                        new Runnable() {
                            @Override
                            public void run() {
                                saveOrUpdateEvmReceived();
                            }
                        });
            }
        });

        // These selection listeners copy the chosen item's text into the matching field. They also
        // fire when selectSpinnerValue changes a selection while a record is loaded.
        spnReceivedFrom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ReceivedFrom = parent.getItemAtPosition(position).toString();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spnCompany.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Company = parent.getItemAtPosition(position).toString();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        spnEVMModel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                EVMModel=parent.getItemAtPosition(position).toString();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Picking a state reloads the district spinner. Setting that adapter leads to a district
        // selection, so targets and the existing record follow any change of state.
        spnState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                StateCode = ((textValueString) spnState.getItemAtPosition(position)).getValue();
                fillDT();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Targets are refreshed before the record lookup, so validation uses this district's
        // targets, not the previous district's.
        spnDist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                DistNo = ((textValueString)spnDist.getItemAtPosition(position)).getValue();
                fillBUCU();
                checkAndLoadExistingRecord();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // initial data load
        fillST();
        checkProviderAvail();
        getCurrentUserLocation();
    }

    //OPEN DATE PICKER
    private void showDatePickerDialog() {
        // The picker opens on the current day.
        final Calendar cldr = Calendar.getInstance();
        int day = cldr.get(Calendar.DAY_OF_MONTH);
        int month = cldr.get(Calendar.MONTH);
        int year = cldr.get(Calendar.YEAR);

        DatePickerDialog picker = new DatePickerDialog(EVMReceivedActivity.this,
                R.style.datepicker,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        // Calendar months are 0-based, hence the +1. Day 5 with monthOfYear 2
                        // gives "05/03/" followed by the year. The text is stored exactly as
                        // shown.
                        txtRecievingDate.setText(
                                String.format("%02d", dayOfMonth) + "/" +
                                        String.format("%02d", (monthOfYear + 1)) + "/" +
                                        year);
                        recievingDateWrapper.setError(null);
                    }
                }, year, month, day);

        // ===== DATE RANGE: 2 days back up to today =====
        Calendar minCal = Calendar.getInstance();
        Calendar maxCal = Calendar.getInstance();

        minCal.add(Calendar.DAY_OF_MONTH, -2); // 2 days before today
        maxCal.add(Calendar.DAY_OF_MONTH, 0);  // today

        Date minDate = minCal.getTime();
        Date maxDate = maxCal.getTime();

        // Both bounds go back to local midnight: the time of day is the local time (UTC plus the
        // zone's offset) modulo one day. Only today and the two days before it can be picked.
        long minLocal = minDate.getTime() + TimeZone.getDefault().getOffset(minDate.getTime());
        long maxLocal = maxDate.getTime() + TimeZone.getDefault().getOffset(maxDate.getTime());
        // Worked example: in a zone at UTC+05:30, a local time of 10:00 gives minLocal %
        // DAY_IN_MILLIS = 36,000,000 ms. Subtracting that 10 hours lands on local 00:00 of that
        // day.
        picker.getDatePicker().setMinDate(minDate.getTime() - (minLocal % DateUtils.DAY_IN_MILLIS));
        picker.getDatePicker().setMaxDate(maxDate.getTime() - (maxLocal % DateUtils.DAY_IN_MILLIS));

        // The dialog's buttons are created by show(), so they are styled after this call; the null
        // checks cover the case where a button is absent.
        picker.show();

        // ===== TEXT COLOR =====
        Button positiveBtn = picker.getButton(DialogInterface.BUTTON_POSITIVE);
        Button negativeBtn = picker.getButton(DialogInterface.BUTTON_NEGATIVE);

        if (positiveBtn != null)
            positiveBtn.setTextColor(getResources().getColor(R.color.colorPrimary));

        if (negativeBtn != null)
            negativeBtn.setTextColor(getResources().getColor(R.color.text_secondary));
    }
    /**
     * Blank or null input gives 0, and unparsable text gives Integer.MAX_VALUE. For a received
     * count, that makes non-numbers fail the "not more than target" test. For a target, it means
     * any received count passes.
     */
    private int parseIntSafe(String value) {
        if (value == null || value.trim().isEmpty()) {
            return 0;
        }

        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }
    /**
     * Builds the callback and starts updates. It is called from onCreate, onResume, after the
     * settings dialog is accepted, and after permission is granted.
     */
    private void getCurrentUserLocation() {
        locationCallback = new FusedLocationUtil.LocationCallback() {
            @Override
            public void onHandleNewLocation(Location location) {
                // Fixes can arrive while the activity is closing, and touching its views then is
                // skipped.
                if (isFinishing() || isDestroyed()) {
                    return;
                }

                // Invalid fixes are dropped. The previous Lat and Lng, if any, stay in place.
                if (!FusedLocationUtil.isValidLocation(location)) {
                    return;
                }

                // A valid fix clears the mock state so a later mock location warns again. It
                // re-enables Save unless the loaded record is synced.
                isMockWarningShown = false;
                btnSave.setEnabled(!isCurrentRecordSynced);

                lblLatLng.setText("Lat: " + location.getLatitude() + ", Lng: " + location.getLongitude());
                lblLatLng.setTextColor(getResources().getColor(R.color.status_success));
                View statusBanner = findViewById(R.id.gpsStatusBanner);
                if (statusBanner != null) {
                    statusBanner.setBackgroundResource(R.drawable.bg_gps_ready);
                }

                // Stored as strings, and these are the values passed to the insert or update.
                Lat = String.valueOf(location.getLatitude());
                Lng = String.valueOf(location.getLongitude());
                pbar.setVisibility(View.GONE);
            }

            @Override
            public void onMockLocationDetected() {
                // Emptying the coordinates makes the Save check for a GPS location fail until a
                // valid fix arrives.
                Lat = "";
                Lng = "";
                isMockWarningShown = FusedLocationUtil.handleMockLocationUi(
                        EVMReceivedActivity.this,
                        lblLatLng,
                        findViewById(R.id.gpsStatusBanner),
                        btnSave,
                        pbar,
                        isMockWarningShown
                );
            }

            @Override
            public void onLocationPermissionMissing() {
                // Guarded by isPermissionPrompted, so repeated callbacks do not stack permission
                // requests.
                if (!isPermissionPrompted) {
                    isPermissionPrompted = true;
                    FusedLocationUtil.requestLocationPermission(EVMReceivedActivity.this);
                }
            }
        };

        // The utility is created once and reused. Each call only restarts its updates.
        if (fusedLocationUtil == null) {
            fusedLocationUtil = new FusedLocationUtil(this, locationCallback);
        }
        fusedLocationUtil.startLocationUpdate();
    }

    /**
     * Fills the states from the local database. The first selection starts the district cascade.
     */
    public void fillST() {
        Constants.fillSpinnerTextValueString(spnState, EVMApp.getDbHelper().getState(), this);
    }

    /**
     * Uses the current StateCode, so it must run after the state listener has set it.
     */
    public void fillDT() {
        Constants.fillSpinnerTextValueString(spnDist, EVMApp.getDbHelper().getDistrict(StateCode), this);
    }

    /**
     * Reads the target row for the current state and district. Columns 0 to 3 map to BEL BU, BEL
     * CU, ECIL BU and ECIL CU.
     */
    private void fillBUCU() {
        //GET BUCU DATA IN DATABASE
        Cursor c = EVMApp.getDbHelper().getBUCU(StateCode, DistNo);
        // Only the first row is used. If there is no row, the labels and session targets keep
        // whatever values they already held.
        if (c.moveToFirst()) {
            tvBELBU.setText("T-" + c.getString(0));
            tvBELCU.setText("T-" + c.getString(1));
            tvECILBU.setText("T-" + c.getString(2));
            tvECILCU.setText("T-" + c.getString(3));

            // These session values are the targets that the Save validation reads.
            EVMApp.getSession().setBELBU(c.getString(0));
            EVMApp.getSession().setBELCU(c.getString(1));
            EVMApp.getSession().setECILBU(c.getString(2));
            EVMApp.getSession().setECILCU(c.getString(3));
        }
        c.close();

    }

    /**
     * Writes the snapshot taken at Save time, plus the session user and the device UUID.
     */
    private void saveOrUpdateEvmReceived() {
        String userId = EVMApp.getSession().getUserID();
        String deviceId = Constants.getDeviceUUID(this);

        // A pending (unsynced) row for this state, district and user is updated in place instead
        // of adding a second row.
        if (isPendingRecordExisting) {
            int updateResult = EVMApp.getDbHelper().updatePendingEVMReceived(
                    StateCode,
                    DistNo,
                    userId,
                    Company,
                    EVMModel,
                    BUReceived,
                    CUReceived,
                    ECILBUReceived,
                    ECILCUReceived,
                    ReceivedDate,
                    Lat,
                    Lng,
                    ReceivedFrom,
                    deviceId,
                    Remark);

            // "Updated" appears only if the update changed rows. The record is re-read either way
            // so the form and button match the database.
            if (updateResult > 0) {
                Toast.makeText(EVMReceivedActivity.this, "Updated", Toast.LENGTH_LONG).show();
            }
            checkAndLoadExistingRecord();
        } else {
            EVMApp.getDbHelper().insertEVMReceived(
                    StateCode,
                    DistNo,
                    Company,
                    EVMModel,
                    BUReceived,
                    CUReceived,
                    ECILBUReceived,
                    ECILCUReceived,
                    ReceivedDate,
                    Lat,
                    Lng,
                    ReceivedFrom,
                    deviceId,
                    Remark);
            Toast.makeText(EVMReceivedActivity.this, "Saved", Toast.LENGTH_LONG).show();
            // Re-reading after the insert sets the flags and button label from the stored row.
            checkAndLoadExistingRecord();
        }
    }

    /**
     * Needs both StateCode and DistNo, which are unset until the spinner cascade has run. Runs on
     * district change, after a save, and on resume until a record has been loaded.
     */
    private void checkAndLoadExistingRecord() {
        if (TextUtils.isEmpty(StateCode) || TextUtils.isEmpty(DistNo)) {
            return;
        }
        // Set before the query, so an empty result or an exception also counts as loaded and
        // onResume will not retry.
        isRecordLoaded = true;

        String userId = EVMApp.getSession().getUserID();
        Cursor cursor = null;
        try {
            cursor = EVMApp.getDbHelper().getEVMReceivedByStateDistUser(StateCode, DistNo, userId);
            // Only the first matching row is read. Columns 1 to 10 hold company, model, the four
            // counts, date, source, remark and the sync flag; column 0 is not read.
            if (cursor != null && cursor.moveToFirst()) {
                String company = cursor.getString(1);
                String evmModel = cursor.getString(2);
                String receivedBu = cursor.getString(3);
                String receivedCu = cursor.getString(4);
                String receivedEcilBu = cursor.getString(5);
                String receivedEcilCu = cursor.getString(6);
                String receivedDate = cursor.getString(7);
                String receivedFrom = cursor.getString(8);
                String remark = cursor.getString(9);
                String synctoserver = cursor.getString(10);

                // Spinners are matched by case-insensitive text. A value not present in a spinner
                // leaves its selection unchanged.
                selectSpinnerValue(spnCompany, company);
                selectSpinnerValue(spnEVMModel, evmModel);
                selectSpinnerValue(spnReceivedFrom, receivedFrom);

                // Null columns are shown as empty fields, not as the text "null".
                txtBUReceived.setText(receivedBu != null ? receivedBu : "");
                txtCUReceived.setText(receivedCu != null ? receivedCu : "");
                txtECILBUReceived.setText(receivedEcilBu != null ? receivedEcilBu : "");
                txtECILCUReceived.setText(receivedEcilCu != null ? receivedEcilCu : "");
                txtRecievingDate.setText(receivedDate != null ? receivedDate : "");
                txtRemark.setText(remark != null ? remark : "");

                // Only a sync flag of exactly "1" counts as synced. Any other value, including
                // null, is treated as pending.
                if ("1".equals(synctoserver)) {
                    isCurrentRecordSynced = true;
                    isPendingRecordExisting = false;
                    btnSave.setText("Synced");
                    btnSave.setEnabled(false);
                } else {
                    isCurrentRecordSynced = false;
                    isPendingRecordExisting = true;
                    btnSave.setText("Update");
                    // Update is enabled only once a location fix is available. Otherwise
                    // onHandleNewLocation enables it later.
                    btnSave.setEnabled(!TextUtils.isEmpty(Lat) && !TextUtils.isEmpty(Lng));
                }
            } else {
                // No record for this state, district and user: the text fields are cleared and the
                // insert path is used. Spinner selections are kept.
                isCurrentRecordSynced = false;
                isPendingRecordExisting = false;
                setEmpty();
                btnSave.setText("Save EVM Receipt");
                btnSave.setEnabled(!TextUtils.isEmpty(Lat) && !TextUtils.isEmpty(Lng));
            }
        } catch (Exception e) {
            // On failure the flags and form keep their previous state, and only a log entry is
            // written.
            Log.e(TAG, "Error checking existing EVM received record", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Selects the first item whose text equals the value, ignoring case. Null or empty values and
     * spinners without an adapter are ignored.
     */
    private void selectSpinnerValue(Spinner spinner, String value) {
        if (spinner == null || TextUtils.isEmpty(value) || spinner.getAdapter() == null) {
            return;
        }
        for (int i = 0; i < spinner.getCount(); i++) {
            Object item = spinner.getItemAtPosition(i);
            if (item != null && value.equalsIgnoreCase(item.toString())) {
                spinner.setSelection(i);
                return;
            }
        }
    }

    /**
     * The mock warning is reset before location updates restart. The record is loaded here only
     * if the district cascade has not loaded it yet; once loaded, a later resume (after a dialog
     * or another app) keeps what the user has typed.
     */
    @Override
    protected void onResume() {
        isMockWarningShown = false;
        if (!isRecordLoaded) checkAndLoadExistingRecord();
        getCurrentUserLocation();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Updates stop while the activity is not visible. onResume restarts them through
        // getCurrentUserLocation.
        if (fusedLocationUtil != null) {
            fusedLocationUtil.stopLocationUpdate();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops updates again in case the activity is destroyed without a prior pause completing
        // that step.
        if (fusedLocationUtil != null) {
            fusedLocationUtil.stopLocationUpdate();
        }
        super.onDestroy();
    }

    private class SendEVMReceivedAsync extends AsyncTask<Integer, Integer, Integer> {

        callWebService cws = new callWebService();
        String rslt;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            btnSave.setEnabled(false);
            EVMApp.getInstance().progressON(EVMReceivedActivity.this, "Uploading");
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

            cws = null;
            if (result == 1) {
                Toast.makeText(EVMReceivedActivity.this, "Uploaded Successfully !!", Toast.LENGTH_LONG).show();
                setEmpty();
            } else {
                Toast.makeText(EVMReceivedActivity.this, "Not Uploaded .Try again !!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void fillState() {
        ArrayList<String> arrayList = new ArrayList<String>();
        try {
            JSONArray stateJsonArray = new JSONArray(Constants.loadJSONFromAsset(this,"State.json"));

            for (int i = 0; i < stateJsonArray.length(); i++) {
                if (stateJsonArray.getJSONObject(i).getString("StateID").equals(EVMApp.getSession().getVisitedState()))
                    arrayList.add(stateJsonArray.getJSONObject(i).getString("StateNameEn"));
            }

        } catch (Exception e2) {
            e2.printStackTrace();
        }
        ArrayAdapter<String> stateAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, arrayList);
        spnState.setAdapter(stateAdapter);
    }

    private void fillDist() {
        ArrayList<String> arrayList = new ArrayList<String>();
        try {
            JSONArray stateJsonArray = new JSONArray(Constants.loadJSONFromAsset(this,"Districts.json"));

            for (int i = 0; i < stateJsonArray.length(); i++) {
                JSONObject jsonObject = stateJsonArray.getJSONObject(i);
                if (jsonObject.getString("StateID").equals(StateCode) && jsonObject.getString("DistrictID").equals(EVMApp.getSession().getVisitedDist())) {
                    arrayList.add(stateJsonArray.getJSONObject(i).getString("DistrictNameEn"));
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        ArrayAdapter<String> distNoAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, arrayList);
        spnDist.setAdapter(distNoAdapter);
    }

    /**
     * Clears only the text fields. Spinner selections and the location are left as they are.
     */
    private void setEmpty() {
        txtBUReceived.setText("");
        txtCUReceived.setText("");
        txtECILBUReceived.setText("");
        txtECILCUReceived.setText("");
        txtRecievingDate.setText("");
        txtRemark.setText("");
    }

    /**
     * Refreshes the provider flags. If either GPS or network is off, it starts the settings check,
     * which may show the system dialog. Returns false when the location service is unavailable.
     */
    public boolean checkProviderAvail() {
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (mLocationManager == null) {
            return false;
        }
        isGpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        isNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (isNetworkEnabled && isGpsEnabled) {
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
        // A high-accuracy request with a 10 s interval and a 1 s fastest interval. It is used only
        // to ask the settings client whether location settings meet it, not to receive fixes.
        LocationRequest mLocationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setInterval(10 * 1000).setFastestInterval(1 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(this).checkLocationSettings(builder.build());

        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(Task<LocationSettingsResponse> task) {
                try {
                    task.getResult(ApiException.class);
                    // All location settings are satisfied.
                } catch (ApiException exception) {
                    // Only RESOLUTION_REQUIRED opens a dialog. Any other status ends here
                    // silently.
                    switch (exception.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Location settings are not satisfied. But could be fixed by showing the user a dialog
                            try {
                                // Cast to a resolvable exception
                                ResolvableApiException resolvable = (ResolvableApiException) exception;
                                // Show the dialog by calling startResolutionForResult(), and check the result in onActivityResult()
                                resolvable.startResolutionForResult(EVMReceivedActivity.this, REQUEST_CHECK_SETTINGS);
                            } catch (IntentSender.SendIntentException e) {
                                // Ignore the error
                            } catch (ClassCastException e) {
                                // Ignore, should be an impossible error
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // states is null when the result carries no Intent.
        final LocationSettingsStates states = (data != null) ? LocationSettingsStates.fromIntent(data) : null;
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // All required changes were successfully made
                        if (states != null)
                            Toast.makeText(this, "" + states.isLocationPresent(), Toast.LENGTH_SHORT).show();
                        // After the user turns location on in the dialog, updates are restarted so
                        // a fix can fill Lat and Lng.
                        getCurrentUserLocation();
                        break;
                    // Declining leaves location off. Save stays blocked by the missing Lat and Lng
                    // until a fix arrives.
                    case Activity.RESULT_CANCELED:
                        // The user was asked to change settings, but chose not to
                        Toast.makeText(this, "Canceled", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // One granted entry is enough to restart updates.
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    getCurrentUserLocation();
                    return;
                }
            }
            // Reached when nothing was granted, including an empty result array from a cancelled
            // request.
            Toast.makeText(this, "Location permission is required to capture GPS coordinates.", Toast.LENGTH_LONG).show();
        }
    }
}
