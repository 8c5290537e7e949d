/*
 * Drives the daily update screen through the AppTestSupport helpers: each test signs in, usually
 * supplies a fix, launches LocationTrackingActivity, then picks a status, types the work text and
 * taps save. Rows are checked with count queries on evm_location and vehicle. A save goes through
 * a confirmation dialog that confirm accepts, while a status that means leaving the destination
 * opens a bottom sheet for vehicle and driver that saves on submit. The main looper is idled after
 * each selection and click so queued listener work has run before any assertion.
 */
package ser.dhanu.sec.evmtracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ser.dhanu.sec.evmtracking.activity.LocationTrackingActivity;

public class DailyUpdateTest extends AppTestSupport {

    /**
     * Signs in with a fix at 34.08, 74.79 whose third argument, false, marks it as not mock, so
     * saves pass the GPS check; the saved LAT and LNG come from this fix.
     */
    private LocationTrackingActivity open() {
        signedIn();
        giveFix(fix(34.08, 74.79, false));
        return launch(LocationTrackingActivity.class);
    }

    /**
     * Spinner selection listeners run through the main looper, so it is idled here; without that
     * the chosen status, or the vehicle sheet it opens, would not yet be applied.
     */
    private void chooseStatus(LocationTrackingActivity a, int position) {
        ((Spinner) a.findViewById(R.id.spnStatus)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void save(LocationTrackingActivity a, String work) {
        ((EditText) a.findViewById(R.id.txtLocation)).setText(work);
        a.findViewById(R.id.btnSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dailyUpdateIsSavedWithItsStatusAndFix() throws Exception {
        LocationTrackingActivity a = open();
        chooseStatus(a, 4);
        save(a, "Crossing Banihal");
        // dialogText gives the title and message joined by a bar; nothing is written until the
        // dialog is confirmed.
        assertEquals("Confirm Save|Are you sure you want to save this location tracking entry?", dialogText(latestDialog()));
        confirm();

        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // A successful save empties the work field, ready for the next entry.
        assertEquals("", ((EditText) a.findViewById(R.id.txtLocation)).getText().toString());
        // Spinner position 4 is stored as FROM_AD '5', the position plus one, with TO_AD '0' and
        // uploaded '0' for a row not yet sent.
        assertEquals(1, count("select count(*) from evm_location where STATE_CODE='U08' and DISTRICT_ID='0802'"
                + " and LOCATION_NAME='Crossing Banihal' and LAT='34.08' and LNG='74.79' and FROM_AD='5'"
                + " and TO_AD='0' and user_id='evm101' and uploaded='0'"));
    }

    @Test
    public void eachStatusSetsItsCode() throws Exception {
        LocationTrackingActivity a = open();
        // Walks each position from 5 down to 0, each with its own work text so the count for that
        // text sees only its own row; position p must give FROM_AD p+1, so 0 gives '1' and 5 gives
        // '6'.
        for (int status = 5; status >= 0; status--) {
            chooseStatus(a, status);
            save(a, "status " + status);
            confirm();
            assertEquals(1, count("select count(*) from evm_location where LOCATION_NAME=? and FROM_AD=?",
                    "status " + status, String.valueOf(status + 1)));
        }
    }

    @Test
    public void workTextAndFixAreRequired() throws Exception {
        // No fix is given here, so a save with work text still reaches the GPS check.
        signedIn();
        LocationTrackingActivity a = launch(LocationTrackingActivity.class);
        // Empty work text is caught first and shown as an error on the field's wrapper.
        save(a, "");
        assertEquals("Please, Enter ur work !!",
                String.valueOf(((TextInputLayout) a.findViewById(R.id.LocationWrapper)).getError()));
        save(a, "Loading");
        assertEquals("Valid GPS location required. Disable fake GPS if enabled.", ShadowToast.getTextOfLatestToast());
        // Neither failure opens the confirmation dialog, and no row is written.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, count("select count(*) from evm_location"));
    }

    private Dialog vehicleSheet() {
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog);
        assertTrue(sheet.isShowing());
        return sheet;
    }

    /**
     * Fills the four sheet fields and taps submit without idling the looper; the assertions after
     * it show the submit saves within the click itself.
     */
    private void submit(Dialog sheet, String truck, String driver, String mobile, String licence) {
        ((EditText) sheet.findViewById(R.id.txtTruckNo)).setText(truck);
        ((EditText) sheet.findViewById(R.id.txtDriverName)).setText(driver);
        ((EditText) sheet.findViewById(R.id.txtMobileNo)).setText(mobile);
        ((EditText) sheet.findViewById(R.id.txtLicenceNo)).setText(licence);
        sheet.findViewById(R.id.btnSubmit).performClick();
    }

    @Test
    public void departingTheDestinationAsksForTheVehicleAndDriver() throws Exception {
        LocationTrackingActivity a = open();
        // Position 2 is stored as FROM_AD '3' and, on selection alone, opens the vehicle sheet.
        chooseStatus(a, 2);
        Dialog sheet = vehicleSheet();
        submit(sheet, "JK01AB1234", "Ram Lal", "9876543210", "JK-DL-77");

        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // After a save the sheet's fields are cleared, checked here on the truck number.
        assertEquals("", ((EditText) sheet.findViewById(R.id.txtTruckNo)).getText().toString());
        assertEquals(1, count("select count(*) from vehicle where TRUCK_NO='JK01AB1234' and DRIVER_NAME='Ram Lal'"
                + " and MOBILE_NO='9876543210' and LICENCE_NO='JK-DL-77' and FROM_AD='3' and STATE_CODE='U08'"
                + " and DISTRICT_ID='0802' and user_id='evm101' and uploaded='0'"));
    }

    @Test
    public void eachVehicleFieldIsRequired() throws Exception {
        LocationTrackingActivity a = open();
        ((RadioButton) ((RadioGroup) a.findViewById(R.id.rgTo)).getChildAt(0)).setChecked(true);
        Dialog sheet = vehicleSheet();
        // Each row blanks one of truck, driver, mobile and licence in turn and gives the message
        // that the wrapper at the same index in wrappers must show.
        String[][] cases = {
                {"", "D", "M", "L", "Please, Enter Truck No !!"},
                {"T", "", "M", "L", "Please, Enter Driver Name !!"},
                {"T", "D", "", "L", "Please, Enter Mobile No !!"},
                {"T", "D", "M", "", "Please, Enter Licence No !!"},
        };
        int[] wrappers = {R.id.TruckNoWrapper, R.id.DriverNameWrapper, R.id.MobileNoWrapper, R.id.LicenceNoWrapper};
        for (int i = 0; i < cases.length; i++) {
            submit(sheet, cases[i][0], cases[i][1], cases[i][2], cases[i][3]);
            assertEquals(cases[i][4], String.valueOf(((TextInputLayout) sheet.findViewById(wrappers[i])).getError()));
        }
        assertEquals(0, count("select count(*) from vehicle"));
        // The sheet's own save button is held to the same checks: the truck wrapper still has an
        // error and no vehicle row appears.
        sheet.findViewById(R.id.btnSave).performClick();
        assertNotNull(((TextInputLayout) sheet.findViewById(R.id.TruckNoWrapper)).getError());
        assertEquals(0, count("select count(*) from vehicle"));
    }
}
