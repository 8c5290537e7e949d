/*
 * Tests the pending-records screen, HomeActivity, whose chips switch one list between unsent
 * receipts, location updates and driver entries, showing state and district names for each row's
 * codes, and whose delete asks before removing a driver row.
 */
package ser.dhanu.sec.evmtracking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ser.dhanu.sec.evmtracking.activity.HomeActivity;

public class PendingRecordsTest extends AppTestSupport {

    @Test
    public void chipsListEachKindOfPendingRecord() throws Exception {
        signedIn();
        // The seventh value, 12, is the ECIL BU count that the first row shows against its target
        // of 20.
        EVMApp.getDbHelper().insertEVMReceived("U08", "0802", "ECIL", "S3", "2", "1", "12", "9",
                "01/01/2026", "34.0", "74.0", "DEO", "dev", "");
        EVMApp.getDbHelper().insertEVMLocation("U08", "0802", "Crossing Banihal", "33.5", "75.2", "5", "0", "dev");
        // This vehicle uses other codes, S22 and 2214, to show that names are looked up from the
        // codes: they appear as Tamil Nadu and Madurai.
        EVMApp.getDbHelper().insertVehicleDetails("S22", "2214", "TN01", "Ravi", "98", "L1", "3", "0", "dev");
        HomeActivity a = launch(HomeActivity.class);

        RecyclerView list = a.findViewById(R.id.historyRecyclerView);
        // The screen opens on receipts, so the list holds only the single receipt.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Jammu & Kashmir  •  Srinagar", rowText(list, 0, R.id.tvState));
        assertEquals("12", rowText(list, 0, R.id.tvEcilBuVal));
        assertEquals("/ 20", rowText(list, 0, R.id.tvEcilBuTarget));

        // The details chip lists location updates, with the location name in the tvBoxNo view.
        a.findViewById(R.id.details).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Crossing Banihal", rowText(list, 0, R.id.tvBoxNo));

        a.findViewById(R.id.driver).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, a.findViewById(R.id.emptyView).getVisibility());
        assertEquals("TN01", rowText(list, 0, R.id.tvOrderNo));
        assertEquals("Tamil Nadu  •  Madurai", rowText(list, 0, R.id.tvState));
    }

    @Test
    public void aDriverIsDeletedAfterConfirming() throws Exception {
        signedIn();
        EVMApp.getDbHelper().insertVehicleDetails("U08", "0802", "JK01", "Ram", "98", "L1", "3", "0", "dev");
        HomeActivity a = launch(HomeActivity.class);
        a.findViewById(R.id.driver).performClick();
        RecyclerView list = a.findViewById(R.id.historyRecyclerView);

        // chooseDelete picks delete on the row; nothing is removed before the dialog is confirmed.
        chooseDelete(list);
        assertEquals("EVM|Are you sure want to delete ?", dialogText(latestDialog()));
        confirm();

        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("select count(*) from vehicle"));
        // The empty view is updated through the looper, so it is idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.emptyView).getVisibility());
    }
}
