package ser.dhanu.sec.evmtracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import ser.dhanu.sec.evmtracking.worker.DailyUpdateSyncWorker;

public class BackgroundSyncTest extends AppTestSupport {

    private List<WorkInfo> work() throws Exception {
        // Covers both periodic and one-time work under the tag; get() blocks until WorkManager
        // answers.
        return WorkManager.getInstance(app).getWorkInfosByTag(DailyUpdateSyncWorker.SYNC_TAG).get();
    }

    /** Runs the work once, as WorkManager runs it, and waits for it to end. */
    private void runOnce() throws Exception {
        DailyUpdateSyncWorker.enqueueImmediateSync(app);
        // Only the first entry is checked, since here only the one-time request exists.
        waitUntil(() -> !work().isEmpty() && work().get(0).getState().isFinished());
        assertEquals(WorkInfo.State.SUCCEEDED, work().get(0).getState());
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void theFixIsUploadedAndMovesToTheHistory() throws Exception {
        signedIn();
        giveFix(fix(34.0837, 74.7973, false));
        runOnce();

        List<String> sent = records();
        assertEquals(1, sent.size());
        // DistNo is the visited district 0802 set by signedIn, not the home district 1310; MDate
        // is checked only by its shape.
        assertTrue(sent.get(0), sent.get(0).matches("InsertEVMTeamMovement\tDistNo=0802\tLat=34.0837\tLong=74.7973"
                + "\tUserId=evm101\tMDate=\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(0, count("select count(*) from live_movement_queue"));
        assertEquals(1, count("select count(*) from live_movement_history where LAT='34.0837' and LNG='74.7973'"
                + " and user_id='evm101' and DISTRICT_ID='0802' and uploaded='1' and LOCATION_NAME='Auto Live Movement'"));
        assertEquals("Auto Live", EVMApp.getDbHelper().getTravelHistory("evm101").get(0).source);
    }

    @Test
    public void withTheServiceDownTheFixStaysQueued() throws Exception {
        signedIn();
        giveFix(fix(34.0837, 74.7973, false));
        stopServiceNow();
        runOnce();

        assertEquals(1, count("select count(*) from live_movement_queue where LAT='34.0837' and user_id='evm101'"));
        assertEquals(0, count("select count(*) from live_movement_history"));
        assertEquals("Queued Live Update", EVMApp.getDbHelper().getTravelHistory("evm101").get(0).title);
    }

    @Test
    public void theFirstRefusalStopsThePass() throws Exception {
        signedIn();
        // The older row has empty coordinates and comes first, so its refusal stops the pass and
        // the valid later row is not sent either.
        EVMApp.getDbHelper().insertLiveMovementQueue("0802", "", "", "evm101", "dev", "2026-01-01 10:00:00", null, null);
        EVMApp.getDbHelper().insertLiveMovementQueue("0802", "34.1", "74.1", "evm101", "dev", "2026-01-01 11:00:00", null, null);
        runOnce();

        assertTrue(records().isEmpty());
        assertEquals(2, count("select count(*) from live_movement_queue"));
    }

    @Test
    public void aMockFixIsNotQueued() throws Exception {
        signedIn();
        giveFix(fix(34.0837, 74.7973, true));
        runOnce();
        // The mock fix is rejected before queueing, so there is nothing to upload.
        assertEquals(0, count("select count(*) from live_movement_queue"));
        assertTrue(records().isEmpty());
    }

    @Test
    public void nothingRunsWhenSignedOut() throws Exception {
        giveFix(fix(34.0837, 74.7973, false));
        // The row has no user and the session is signed out, so the worker returns before any
        // upload.
        EVMApp.getDbHelper().insertLiveMovementQueue("0802", "34.1", "74.1", "", "dev", "2026-01-01 11:00:00", null, null);
        runOnce();
        assertEquals(1, count("select count(*) from live_movement_queue"));
        assertTrue(records().isEmpty());
    }

    @Test
    public void theIdleAlarmSyncsAndReArmsWhileSignedInAndStopsAfterLogout() throws Exception {
        signedIn();
        giveFix(fix(34.0837, 74.7973, false));
        EVMApp.getInstance().scheduleDailyUpdateSync();
        // Scheduling adds exactly one periodic work entry and one alarm.
        assertEquals(1, work().size());
        assertEquals(1, alarms().getScheduledAlarms().size());

        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        // The receiver adds a one-time run beside the hourly work; it ends, the hourly one stays.
        waitUntil(() -> work().size() == 2
                && (work().get(0).getState() == WorkInfo.State.SUCCEEDED || work().get(1).getState() == WorkInfo.State.SUCCEEDED));
        assertTrue(records().get(0).startsWith("InsertEVMTeamMovement\tDistNo=0802\tLat=34.0837"));
        // Still one alarm: firing it while signed in armed the next one.
        assertEquals(1, alarms().getScheduledAlarms().size());

        EVMApp.getSession().setLogin(false);
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        // The condition is already true, so this only idles the main looper once so the broadcast
        // gets handled.
        waitUntil(() -> true);
        // After logout the fired alarm leaves no successor behind.
        assertNull(alarms().peekNextScheduledAlarm());
    }
}
