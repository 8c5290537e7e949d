/*
 * Drives SyncActivity's upload against the local SOAP service. It then compares what the service
 * recorded, the three pending counters and the uploaded flags in the evm_location, evm_received
 * and vehicle tables. One case stops the service partway through, and one deletes a driver through
 * the list's menu.
 */
package ser.dhanu.sec.evmtracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import ser.dhanu.sec.evmtracking.activity.SyncActivity;
import ser.dhanu.sec.evmtracking.database.DatabaseHelper;
import ser.dhanu.sec.evmtracking.utility.Constants;

public class UploadTest extends AppTestSupport {

    /**
     * Presses Save and idles the main looper until the button is enabled again, which these tests
     * take as the end of an upload run.
     */
    private SyncActivity uploadAll(SyncActivity a) throws Exception {
        a.findViewById(R.id.btnSave).performClick();
        waitUntil(() -> a.findViewById(R.id.btnSave).isEnabled());
        return a;
    }

    @Test
    public void uploadSendsEveryPendingRecordAndMarksItUploaded() throws Exception {
        signedIn();
        DatabaseHelper db = EVMApp.getDbHelper();
        db.insertEVMLocation("U08", "0802", "Loading", "34.08", "74.79", "1", "0", "dev-1");
        db.insertEVMReceived("U08", "0802", "ECIL", "S3", "2", "3", "12", "9", "01/01/2026", "34.0", "74.0",
                "Manufacturer", "dev-1", "ok");
        db.insertVehicleDetails("U08", "0802", "JK01", "Ram", "98", "L1", "3", "0", "dev-1");
        SyncActivity a = launch(SyncActivity.class);
        // Each counter holds one table's pending rows; the driver delete case shows that txtUnsync
        // is the vehicle count.
        assertEquals("1", text(a, R.id.txtTotalEmp));
        assertEquals("1", text(a, R.id.txtTAttendance));
        assertEquals("1", text(a, R.id.txtUnsync));

        uploadAll(a);

        assertEquals("3 record(s) uploaded successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals("0", text(a, R.id.txtTotalEmp));
        assertEquals("0", text(a, R.id.txtTAttendance));
        assertEquals("0", text(a, R.id.txtUnsync));
        List<String> sent = records();
        assertEquals(3, sent.size());
        // UserID comes from the session and TakenDate is today, though neither is passed to the
        // insert; records arrive as location, EVM received and driver, in that order.
        assertEquals("InsertLocation\tStateCode=U08\tDistNo=0802\tLocationName=Loading\tLat=34.08\tLng=74.79"
                + "\tUserID=evm101\tDeviceID=dev-1\tTakenDate=" + Constants.getDateOnly() + "\tFromAD=1\tToAD=0", sent.get(0));
        // For an ECIL row the BEL counts go as -1, while the insert's 2 and 3 become Totalizer and
        // SDMM, and 12 and 9 become the ECIL counts.
        assertTrue(sent.get(1), sent.get(1).startsWith("InsertEVMReceived\tStateCode=U08\tDistNo=0802\tCompany=ECIL"
                + "\tEVMModel=S3\tBUReceived=-1\tCUReceived=-1\tECILBUReceived=12\tECILCUReceived=9\tTotalizer=2\tSDMM=3"
                + "\tReceivedDate=01/01/2026\tLat=34.0\tLng=74.0\tRemarks=ok\tReceivedFrom=Manufacturer\tUserID=evm101"));
        assertTrue(sent.get(2), sent.get(2).startsWith("InsertDriverDetail\tStateCode=U08\tDistNo=0802\tTruckNo=JK01"
                + "\tDriverName=Ram\tMobileNo=98\tLicenceNo=L1\tUserID=evm101\tDeviceID=dev-1"));
        assertTrue(sent.get(2), sent.get(2).endsWith("\tFromAD=3\tToAD=0"));
        assertEquals(3, count("select (select count(*) from evm_location where uploaded='1')"
                + " + (select count(*) from evm_received where uploaded='1') + (select count(*) from vehicle where uploaded='1')"));

        // A second run finds nothing left at uploaded='0', so the service still holds just three
        // records.
        uploadAll(a);
        assertEquals("No pending records uploaded.", ShadowToast.getTextOfLatestToast());
        assertEquals(3, records().size());
    }

    @Test
    public void onlyRowsTheServiceAcceptsTurnUploaded() throws Exception {
        signedIn();
        DatabaseHelper db = EVMApp.getDbHelper();
        db.insertEVMLocation("U08", "0802", "Loading", "34.08", "74.79", "1", "0", "dev-1");
        db.insertEVMLocation("U08", "0802", "No fix", "", "", "1", "0", "dev-1");
        SyncActivity a = uploadAll(launch(SyncActivity.class));

        // The service refuses the row with empty coordinates, so only Loading turns uploaded and
        // the counter keeps 1.
        assertEquals("1 record(s) uploaded successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(a, R.id.txtTotalEmp));
        assertEquals(1, count("select count(*) from evm_location where LOCATION_NAME='No fix' and uploaded='0'"));

        stopServiceNow();
        uploadAll(a);
        // With the service gone the run fails, yet the toast is the same as for nothing pending,
        // and the row stays at '0'.
        assertEquals("No pending records uploaded.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("select count(*) from evm_location where uploaded='0'"));
    }

    @Test
    public void rowsOfOtherUsersAreNotSent() throws Exception {
        signedIn();
        EVMApp.getDbHelper().insertEVMLocation("U08", "0802", "Mine", "34.08", "74.79", "1", "0", "dev-1");
        // Rows take the session's user at insert time, so switching users here makes the vehicle
        // row belong to evm102.
        EVMApp.getSession().setUserID("evm102");
        EVMApp.getDbHelper().insertVehicleDetails("S03", "0325", "AS01", "Other", "97", "L9", "3", "0", "dev-2");
        EVMApp.getSession().setUserID("evm101");
        SyncActivity a = uploadAll(launch(SyncActivity.class));

        assertEquals(1, records().size());
        assertTrue(records().get(0).contains("LocationName=Mine"));
        assertEquals(1, count("select count(*) from vehicle where uploaded='0'"));
    }

    @Test
    public void theDriverListDeletesAfterConfirmingAndRecounts() throws Exception {
        signedIn();
        EVMApp.getDbHelper().insertVehicleDetails("U08", "0802", "JK01", "Ram", "98", "L1", "3", "0", "dev-1");
        SyncActivity a = launch(SyncActivity.class);
        a.findViewById(R.id.llDriver).performClick();
        RecyclerView list = a.findViewById(R.id.historyRecyclerView);
        assertEquals(1, list.getAdapter().getItemCount());

        chooseDelete(list);
        // Nothing is deleted until the dialog is confirmed; after that, the list, the counter and
        // the table all drop to zero.
        assertEquals("EVM|Are you sure want to delete ?", dialogText(latestDialog()));
        confirm();
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals("0", text(a, R.id.txtUnsync));
        assertEquals(0, count("select count(*) from vehicle"));
    }
}
