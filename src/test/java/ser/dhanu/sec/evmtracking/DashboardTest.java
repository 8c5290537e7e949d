/*
 * Tests the dashboard, MainActivity: a signed-in officer sees their ID, counts of pending rows
 * from each local table and the app version, and each card starts its own screen. Logout asks
 * first, then clears the session, the login table, the scheduled alarm and the sync work before
 * returning to sign-in. Other tests cover the signed-out redirect, the location permission request
 * and the update check, which reads update.json from a stub service and shows a dialog when its
 * version differs from the app's.
 */
package ser.dhanu.sec.evmtracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import ser.dhanu.sec.evmtracking.activity.EVMReceivedActivity;
import ser.dhanu.sec.evmtracking.activity.HomeActivity;
import ser.dhanu.sec.evmtracking.activity.LocationTrackingActivity;
import ser.dhanu.sec.evmtracking.activity.LoginActivity;
import ser.dhanu.sec.evmtracking.activity.SyncActivity;
import ser.dhanu.sec.evmtracking.activity.TravelMapActivity;
import ser.dhanu.sec.evmtracking.worker.DailyUpdateSyncWorker;

public class DashboardTest extends AppTestSupport {

    @Test
    public void dashboardShowsTheOfficerAndPendingCountsAndOpensEachScreen() throws Exception {
        signedIn();
        // One location row and two vehicle rows are stored directly, with no receipt, so the three
        // counts below read 1, 0 and 2.
        EVMApp.getDbHelper().insertEVMLocation("U08", "0802", "Loading at depot", "34.08", "74.79", "1", "0", "dev");
        EVMApp.getDbHelper().insertVehicleDetails("U08", "0802", "JK01", "Ram", "98", "L1", "3", "0", "dev");
        EVMApp.getDbHelper().insertVehicleDetails("U08", "0802", "JK02", "Shyam", "97", "L2", "3", "0", "dev");
        giveFix(fix(34.08, 74.79, false));
        MainActivity main = launch(MainActivity.class);

        assertEquals("evm101", text(main, R.id.user));
        assertEquals("1", text(main, R.id.tvDashDailyCount));
        assertEquals("0", text(main, R.id.tvDashEvmCount));
        assertEquals("2", text(main, R.id.tvDashDriverCount));
        assertTrue(text(main, R.id.tvAppVersion).contains("2.0"));

        // cards and screens are paired by index; each click must start the matching activity, read
        // back from the shadow's queue of started activities.
        int[] cards = {R.id.start_stream, R.id.view_stream, R.id.settings, R.id.how_to_use, R.id.card_travel_map};
        Class<?>[] screens = {HomeActivity.class, LocationTrackingActivity.class, EVMReceivedActivity.class,
                SyncActivity.class, TravelMapActivity.class};
        for (int i = 0; i < cards.length; i++) {
            main.findViewById(cards[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void logoutAsksThenClearsTheSessionAndCancelsSync() throws Exception {
        signedIn();
        // Sync is scheduled first so the test can show that logout cancels it.
        EVMApp.getInstance().scheduleDailyUpdateSync();
        giveFix(fix(34.08, 74.79, false));
        MainActivity main = launch(MainActivity.class);
        // Clears dialogs shown at launch so latestDialog below is the logout prompt.
        ShadowDialog.reset();

        main.findViewById(R.id.logout).performClick();
        AlertDialog ask = latestDialog();
        assertEquals("Logout|Are you sure you want to logout?", dialogText(ask));
        // Cancelling the prompt must leave the user signed in.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(EVMApp.getSession().isLoggedIn());

        main.findViewById(R.id.logout).performClick();
        confirm();
        assertFalse(EVMApp.getSession().isLoggedIn());
        assertEquals("", EVMApp.getSession().getUserID());
        assertEquals(0, count("select count(*) from login"));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // No alarm may remain scheduled after logout.
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        // Every work item under the sync tag must end up cancelled.
        for (WorkInfo work : WorkManager.getInstance(app).getWorkInfosByTag(DailyUpdateSyncWorker.SYNC_TAG).get()) {
            assertEquals(WorkInfo.State.CANCELLED, work.getState());
        }
        assertTrue(main.isFinishing());
        follow(main, LoginActivity.class);
    }

    @Test
    public void signedOutDashboardReturnsToSignIn() throws Exception {
        // Launched without signedIn, so the dashboard finishes at once and starts LoginActivity.
        MainActivity main = launch(MainActivity.class);
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backgroundSyncReadinessAsksForLocationFirst() throws Exception {
        signedIn();
        MainActivity main = launch(MainActivity.class);
        assertTrue(java.util.Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .contains("android.permission.ACCESS_FINE_LOCATION"));
    }

    @Test
    public void anotherVersionOnTheServiceShowsTheUpdateDialog() throws Exception {
        // The stub service is served from a temporary folder holding the stock users.csv and an
        // update.json announcing 2.1, while the app reports 2.0, so the check finds a different
        // version.
        Path data = temp.newFolder("data").toPath();
        Files.copy(Paths.get("stubs/service/users.csv"), data.resolve("users.csv"));
        Files.write(data.resolve("update.json"),
                "[{\"VERSION\":\"2.1\",\"URL\":\"#\",\"CHANGES\":\"Route map\"}]".getBytes(StandardCharsets.UTF_8));
        startService(data);
        signedIn();
        giveFix(fix(34.08, 74.79, false));
        launch(MainActivity.class);

        // The update answer arrives asynchronously, so waitUntil polls until a dialog shows the
        // new version and its change text.
        waitUntil(() -> latestDialog() != null && "v2.1 update available!|Route map".equals(dialogText(latestDialog())));
    }

    @Test
    public void theSameVersionShowsNoUpdateDialog() throws Exception {
        // The update check runs at once, so its answer is in when the looper is idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        signedIn();
        giveFix(fix(34.08, 74.79, false));
        launch(MainActivity.class);
        waitUntil(() -> true);
        // No dialog shown after launch may mention an available update.
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(dialogText((AlertDialog) shown).contains("update available"));
        }
    }
}
