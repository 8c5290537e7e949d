/*
 * Exercises the EVM receipt form in EVMReceivedActivity and its quick-entry variant
 * EVMReceivedActivity1. Each form shows the district's targets for ECIL BU, ECIL CU, Totalizer and
 * SDMM, checks each typed count for presence and against its target, requires a receiving date and
 * a non-mock fix, and only then writes to evm_received. The main form asks for confirmation and
 * keeps one pending receipt, turning later saves into updates and locking it once synced; the
 * quick form inserts a new row on each save with no dialog.
 */
package ser.dhanu.sec.evmtracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;


import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import ser.dhanu.sec.evmtracking.activity.EVMReceivedActivity;
import ser.dhanu.sec.evmtracking.activity.EVMReceivedActivity1;

public class EvmReceiptTest extends AppTestSupport {

    /** Types ECIL BU, ECIL CU, Totalizer, SDMM and the date, then taps save. */
    private void fill(Activity a, String ecilBu, String ecilCu, String totalizer, String sdmm, String date) {
        ((EditText) a.findViewById(R.id.txtECILBUReceived)).setText(ecilBu);
        ((EditText) a.findViewById(R.id.txtECILCUReceived)).setText(ecilCu);
        ((EditText) a.findViewById(R.id.txtBUReceived)).setText(totalizer);
        ((EditText) a.findViewById(R.id.txtCUReceived)).setText(sdmm);
        ((EditText) a.findViewById(R.id.txtRecievingDate)).setText(date);
        a.findViewById(R.id.btnSave).performClick();
        // Idling lets the work queued by the save click, such as the confirmation dialog, finish
        // before callers assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the error the given TextInputLayout shows, or null when that field passed its check.
     */
    private CharSequence error(Activity a, int wrapper) {
        return ((TextInputLayout) a.findViewById(wrapper)).getError();
    }

    /**
     * Signs in and supplies a non-mock fix before launch, so the form starts with a location and
     * save enabled.
     */
    private EVMReceivedActivity openReceipt() {
        signedIn();
        giveFix(fix(34.08, 74.79, false));
        return launch(EVMReceivedActivity.class);
    }

    @Test
    public void receiptIsSavedAgainstTheDistrictTargetsAfterConfirming() throws Exception {
        EVMReceivedActivity a = openReceipt();
        // The first state by name is chosen, then its district, whose targets show and are kept.
        assertEquals("Jammu & Kashmir", ((android.widget.Spinner) a.findViewById(R.id.spnState)).getSelectedItem().toString());
        assertEquals("Srinagar", ((android.widget.Spinner) a.findViewById(R.id.spnDistrict)).getSelectedItem().toString());
        // Targets are shown with a T- prefix: ECIL BU 20, ECIL CU 15 and the BEL BU label 3.
        assertEquals("T-20", text(a, R.id.tvECILBU));
        assertEquals("T-15", text(a, R.id.tvECILCU));
        assertEquals("T-3", text(a, R.id.tvBELBU));
        // The fix given before launch is shown in the location label.
        assertTrue(text(a, R.id.lblLatLng).contains("34.08"));

        a.findViewById(R.id.imgDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // The picker's range must begin before yesterday and end no later than now, so a future
        // date cannot be chosen.
        assertTrue(picker.getDatePicker().getMinDate() < yesterday.getTimeInMillis());
        assertTrue(picker.getDatePicker().getMaxDate() <= System.currentTimeMillis());
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String date = text(a, R.id.txtRecievingDate);
        // The field holds day/month/year with two-digit day and month; the month adds one because
        // Calendar months start at zero.
        assertEquals(String.format("%02d/%02d/%d", yesterday.get(Calendar.DAY_OF_MONTH),
                yesterday.get(Calendar.MONTH) + 1, yesterday.get(Calendar.YEAR)), date);

        // 12, 10, 2 and 3 are each within the targets 20, 15, 3 and 3.
        fill(a, "12", "10", "2", "3", date);
        assertEquals("Confirm Save|Are you sure you want to save this EVM receipt?", dialogText(latestDialog()));
        confirm();

        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // Totalizer is stored as BU_RECEIVED and SDMM as CU_RECEIVED, and the model S3 is stored
        // with the row.
        assertEquals(1, count("select count(*) from evm_received where STATE_CODE='U08' and DISTRICT_ID='0802'"
                + " and user_id='evm101' and ECIL_BU_RECEIVED='12' and ECIL_CU_RECEIVED='10' and BU_RECEIVED='2'"
                + " and CU_RECEIVED='3' and MODEL='S3' and LAT='34.08' and uploaded='0' and RECEIVED_DATE=?", date));
        // After the first save the button reads Update, since later saves edit this pending row.
        assertEquals("Update", ((Button) a.findViewById(R.id.btnSave)).getText().toString());
    }

    @Test
    public void eachEmptyFieldAndEachCountOverTargetIsMarked() throws Exception {
        EVMReceivedActivity a = openReceipt();
        // Targets of Srinagar: ECIL BU 20, ECIL CU 15, Totalizer 3, SDMM 3.
        Object[][] cases = {
                {"", "1", "1", "1", "01/01/2026", R.id.ECILbuWrapper, "Please,Enter ECIL BU Received !!"},
                {"21", "1", "1", "1", "01/01/2026", R.id.ECILbuWrapper, "ECIL BU Received Can Not More Than Target !!"},
                {"1", "", "1", "1", "01/01/2026", R.id.ECILcuWrapper, "Please,Enter ECIL CU Received !!"},
                {"1", "16", "1", "1", "01/01/2026", R.id.ECILcuWrapper, "ECIL CU Received Can Not More Than Target !!"},
                {"1", "1", "", "1", "01/01/2026", R.id.buWrapper, "Please,Enter Totalizer Received !!"},
                {"1", "1", "4", "1", "01/01/2026", R.id.buWrapper, "Totalizer Received Can Not More Than Target !!"},
                {"1", "1", "1", "", "01/01/2026", R.id.cuWrapper, "Please,Enter SDMM Received !!"},
                {"1", "1", "1", "4", "01/01/2026", R.id.cuWrapper, "SDMM Received Can Not More Than Target !!"},
                {"1", "1", "1", "1", "", R.id.recievingDateWrapper, "Please, Enter Receiving Date !!"},
                {"x", "1", "1", "1", "01/01/2026", R.id.ECILbuWrapper, "ECIL BU Received Can Not More Than Target !!"},
        };
        // Each case leaves one field empty or one count one above its target and names the wrapper
        // that must show the message; a non-number such as 'x' is reported as over target too.
        // Dialogs are reset per case so assertNull proves this fill opened none.
        for (Object[] c : cases) {
            ShadowDialog.reset();
            fill(a, (String) c[0], (String) c[1], (String) c[2], (String) c[3], (String) c[4]);
            assertEquals(c[6], String.valueOf(error(a, (Integer) c[5])));
            assertNull(ShadowDialog.getLatestDialog());
        }
        // Counts equal to their targets pass, so the confirmation opens; it is not accepted, so no
        // row is written.
        fill(a, "20", "15", "3", "3", "01/01/2026");
        assertNull(error(a, R.id.ECILbuWrapper));
        assertEquals("Confirm Save|Are you sure you want to save this EVM receipt?", dialogText(latestDialog()));
        assertEquals(0, count("select count(*) from evm_received"));
    }

    @Test
    public void typedValuesOutlastAPauseAndResume() throws Exception {
        signedIn();
        giveFix(fix(34.08, 74.79, false));
        // A controller is needed to pause and resume the same activity instance.
        ActivityController<EVMReceivedActivity> receipt = launchController(EVMReceivedActivity.class);
        EVMReceivedActivity a = receipt.get();
        ((EditText) a.findViewById(R.id.txtECILBUReceived)).setText("12");
        ((EditText) a.findViewById(R.id.txtRecievingDate)).setText("01/01/2026");
        // A settings or permission dialog, or a trip to another app, pauses the form.
        receipt.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Both typed values survive, so resuming must not reload the form over them.
        assertEquals("12", text(a, R.id.txtECILBUReceived));
        assertEquals("01/01/2026", text(a, R.id.txtRecievingDate));
    }

    @Test
    public void noSaveWithoutAFix() throws Exception {
        signedIn();
        // Launched without a fix, so save stops at the GPS check even with valid counts.
        EVMReceivedActivity a = launch(EVMReceivedActivity.class);
        fill(a, "1", "1", "1", "1", "01/01/2026");
        assertEquals("Valid GPS location required. Disable fake GPS if enabled.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("select count(*) from evm_received"));
    }

    @Test
    public void aMockFixIsRefused() throws Exception {
        EVMReceivedActivity a = openReceipt();
        // A fix flagged as mock arrives after launch through the shadow location manager.
        shadowOf(locationManager()).simulateLocation(fix(34.5, 74.5, true));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Mock / Fake GPS detected. Disable to continue.", text(a, R.id.lblLatLng));
        assertTrue(dialogText(latestDialog()).startsWith("Fake GPS Detected|"));
        // Save is disabled while the mock fix stands, and filling the form writes nothing.
        assertFalse(a.findViewById(R.id.btnSave).isEnabled());
        fill(a, "1", "1", "1", "1", "01/01/2026");
        assertEquals(0, count("select count(*) from evm_received"));
    }

    @Test
    public void aPendingReceiptIsUpdatedNotDuplicated() throws Exception {
        EVMReceivedActivity a = openReceipt();
        // Counts 5, 5, 1 and 1 stay within target; confirming stores the first pending receipt.
        fill(a, "5", "5", "1", "1", "01/01/2026");
        confirm();
        fill(a, "7", "6", "2", "2", "02/01/2026");
        // With a pending receipt the same button asks to update instead of save.
        assertEquals("Confirm Update|Are you sure you want to update this pending EVM receipt?", dialogText(latestDialog()));
        confirm();

        assertEquals("Updated", ShadowToast.getTextOfLatestToast());
        // Still one row, now holding the second set of values.
        assertEquals(1, count("select count(*) from evm_received"));
        assertEquals(1, count("select count(*) from evm_received where ECIL_BU_RECEIVED='7' and RECEIVED_DATE='02/01/2026'"));
    }

    @Test
    public void aSyncedReceiptIsLocked() throws Exception {
        signedIn();
        // One receipt is inserted and then passed to update with its id, after which the form
        // treats it as synced.
        long id = EVMApp.getDbHelper().insertEVMReceived("U08", "0802", "ECIL", "S3", "1", "1", "4", "4",
                "01/01/2026", "34.0", "74.0", "DEO", "dev", "");
        EVMApp.getDbHelper().update(String.valueOf(id), "evm_received");
        giveFix(fix(34.08, 74.79, false));
        EVMReceivedActivity a = launch(EVMReceivedActivity.class);

        Button save = a.findViewById(R.id.btnSave);
        assertEquals("Synced", save.getText().toString());
        assertFalse(save.isEnabled());
        // The stored ECIL BU count, 4, is loaded into the form even though it cannot be saved
        // again.
        assertEquals("4", text(a, R.id.txtECILBUReceived));
    }

    @Test
    public void quickReceiptInsertsEachEntryWithTheSameChecks() throws Exception {
        signedIn();
        giveFix(fix(34.08, 74.79, false));
        // The quick form shows the same targets as the main one.
        EVMReceivedActivity1 a = launch(EVMReceivedActivity1.class);
        assertEquals("T-20", text(a, R.id.tvECILBU));

        // ECIL BU is checked before the empty Totalizer and SDMM, so 21 over the target 20 is the
        // error shown.
        fill(a, "21", "1", "", "", "01/01/2026");
        assertEquals("ECIL BU Received Can Not More Than Target !!", String.valueOf(error(a, R.id.ECILbuWrapper)));
        // With ECIL BU and CU within target, the empty Totalizer is reported next.
        fill(a, "3", "2", "", "1", "01/01/2026");
        assertEquals("Please,Enter Totalizer Received !!", String.valueOf(error(a, R.id.buWrapper)));
        // SDMM 4 exceeds its target 3.
        fill(a, "3", "2", "1", "4", "01/01/2026");
        assertEquals("SDMM Received Can Not More Than Target !!", String.valueOf(error(a, R.id.cuWrapper)));
        fill(a, "3", "2", "1", "1", "");
        assertEquals("Please, Enter Receiving Date !!", String.valueOf(error(a, R.id.recievingDateWrapper)));

        // A valid entry saves at once with no confirmation and clears the form.
        fill(a, "3", "2", "1", "1", "01/01/2026");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(a, R.id.txtECILBUReceived));
        fill(a, "4", "2", "1", "1", "01/01/2026");
        // The second valid entry adds a row rather than updating the first, giving two for this
        // district and user.
        assertEquals(2, count("select count(*) from evm_received where DISTRICT_ID='0802' and user_id='evm101'"));
    }
}
