/*
 * Checks TravelMapActivity and DatabaseHelper.getTravelHistory together. The signed-in officer's
 * daily-update stops, synced history rows and queued live rows are merged into one date-ordered
 * list, then counted, measured, filtered by the chips and pushed to the WebView map as JSON. A
 * refused location permission leaves the live status at "No Perm" without a second prompt.
 */
package ser.dhanu.sec.evmtracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import ser.dhanu.sec.evmtracking.activity.TravelMapActivity;
import ser.dhanu.sec.evmtracking.database.DatabaseHelper;

public class TravelMapTest extends AppTestSupport {

    @Test
    public void stopsAreListedOldestFirstFilteredAndPushedToTheMap() throws Exception {
        signedIn();
        DatabaseHelper db = EVMApp.getDbHelper();
        db.insertEVMLocation("U08", "0802", "Depot", "34.0000", "74.0000", "1", "0", "dev");
        // The daily update is dated today; the live points the evening before and the morning after.
        String yesterday = LocalDate.now().minusDays(1) + " 20:00:00";
        String tomorrow = LocalDate.now().plusDays(1) + " 09:00:00";
        // A history row with no title is listed as "Auto Live Movement" and shown as Synced, while
        // the queued row below is the Pending one.
        db.insertLiveMovementHistory("0802", null, "34.0100", "74.0000", "evm101", yesterday, "1");
        db.insertLiveMovementQueue("0802", "34.0200", "74.0000", "evm101", "dev", tomorrow, null, null);
        giveFix(fix(34.05, 74.05, false));
        TravelMapActivity a = launch(TravelMapActivity.class);

        assertEquals("Officer: evm101", text(a, R.id.tvMapSubtitle));
        assertEquals("3", text(a, R.id.tvMapPointsCount));
        // Oldest first, the path runs 34.01 → 34.00 → 34.02 along one meridian, 0.03 degrees of
        // latitude in all, which the screen shows as 3.33 km.
        assertEquals("3.33 km", text(a, R.id.tvMapDistance));
        assertEquals("Live GPS", text(a, R.id.tvMapLiveStatus));
        RecyclerView list = a.findViewById(R.id.rvTravelStops);
        assertEquals("#1 Auto Live Movement", rowText(list, 0, R.id.tvStopTitle));
        assertEquals("Synced", rowText(list, 0, R.id.tvStopStatus));
        assertEquals("#2 Depot", rowText(list, 1, R.id.tvStopTitle));
        assertEquals("Daily Update", rowText(list, 1, R.id.tvStopSource));
        assertEquals("#3 Queued Live Update", rowText(list, 2, R.id.tvStopTitle));
        assertEquals("Pending", rowText(list, 2, R.id.tvStopStatus));

        a.findViewById(R.id.chipDailyUpdates).performClick();
        // With only daily updates one point is left, and a single point has no leg to measure,
        // hence 0.00 km.
        assertEquals("1", text(a, R.id.tvMapPointsCount));
        assertEquals("0.00 km", text(a, R.id.tvMapDistance));
        a.findViewById(R.id.chipAutoLive).performClick();
        // Auto Live keeps the history row and the queued row together, so queued points count as
        // live ones.
        assertEquals("2", text(a, R.id.tvMapPointsCount));

        WebView map = a.findViewById(R.id.mapWebView);
        assertTrue(shadowOf(map).getLastLoadDataWithBaseURL().data.contains("window.renderTravelHistory"));
        // The map page is reported as loaded here, and the checks below read the script each
        // control evaluated afterwards.
        shadowOf(map).getWebViewClient().onPageFinished(map, "https://unpkg.com/");
        a.findViewById(R.id.btnFitRoute).performClick();
        assertEquals("if(window.fitRouteBounds) window.fitRouteBounds();", shadowOf(map).getLastEvaluatedJavascript());
        a.findViewById(R.id.chipAll).performClick();
        String pushed = shadowOf(map).getLastEvaluatedJavascript();
        assertTrue(pushed, pushed.startsWith("if(window.renderTravelHistory) window.renderTravelHistory([{\"title\":\"Auto Live Movement\",\"lat\":34.01"));
        // Coordinates are pushed as numbers parsed from the stored text, so "74.0000" arrives as
        // 74, and the queued point carries synced false.
        assertTrue(pushed, pushed.contains("\"title\":\"Queued Live Update\",\"lat\":34.02,\"lng\":74,\"date\":\"" + tomorrow + "\",\"source\":\"Auto Live\",\"synced\":false}])"));
    }

    @Test
    public void aDeniedLocationPermissionIsNotAskedAgainOnResume() {
        signedIn();
        ActivityController<TravelMapActivity> map = launchController(TravelMapActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(map.get()).getLastRequestedPermission();
        assertNotNull(asked);
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // The system's prompt pauses the map; the answer arrives before it resumes.
        map.pause();
        map.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        map.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No Perm", text(map.get(), R.id.tvMapLiveStatus));
        // The same request object still being the last one shows that resuming asked for nothing
        // new.
        assertSame(asked, shadowOf(map.get()).getLastRequestedPermission());
    }

    @Test
    public void travelHistoryIsOrderedByDateAndSkipsUnsetPoints() {
        signedIn();
        DatabaseHelper db = EVMApp.getDbHelper();
        db.insertLiveMovementHistory("0802", "B", "34.1", "74.1", "evm101", "2026-03-02 08:00:00", "1");
        db.insertLiveMovementHistory("0802", "A", "34.0", "74.0", "evm101", "2026-03-01 23:00:00", "1");
        // The row at 0,0, the row with an unreadable latitude and the row of evm102 must all be
        // left out, leaving three of the six.
        db.insertLiveMovementHistory("0802", "zero", "0", "0", "evm101", "2026-03-01 00:00:00", "1");
        db.insertLiveMovementHistory("0802", "bad", "n/a", "74.0", "evm101", "2026-03-01 00:00:00", "1");
        db.insertLiveMovementHistory("0802", "other user", "34.2", "74.2", "evm102", "2026-03-01 00:00:00", "1");
        db.insertLiveMovementQueue("0802", "34.3", "74.3", "evm101", "dev", "2026-03-02 01:00:00", null, null);

        List<DatabaseHelper.TravelPoint> points = db.getTravelHistory("evm101");
        // The stored dates sort as text in time order: A at 03-01 23:00, the queued row at 03-02
        // 01:00, then B at 03-02 08:00, so queued rows are interleaved with history rather than
        // appended.
        assertEquals(3, points.size());
        assertEquals("A", points.get(0).title);
        assertEquals("Queued Live Update", points.get(1).title);
        assertEquals(false, points.get(1).synced);
        assertEquals("B", points.get(2).title);
    }
}
