/*
 * Records the device's position into a local queue and uploads queued rows to the live-movement
 * web service. Static helpers set up the runs: a unique hourly periodic job and a unique one-time
 * job, both tagged SYNC_TAG so one tag cancels them, plus an inexact idle alarm whose broadcast
 * targets IdleSyncReceiver. doWork checks the session, picks the newest valid last-known fix from
 * the fused client and LocationManager, and queues it with the visited district and device id. It
 * then uploads the queue when a network is up, and a row leaves the queue only after the service
 * answers "1".
 */
package ser.dhanu.sec.evmtracking.worker;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import ser.dhanu.sec.evmtracking.EVMApp;
import ser.dhanu.sec.evmtracking.database.DatabaseHelper;
import ser.dhanu.sec.evmtracking.session.SessionManager;
import ser.dhanu.sec.evmtracking.utility.Constants;
import ser.dhanu.sec.evmtracking.utility.FusedLocationUtil;
import ser.dhanu.sec.evmtracking.webservice.callWebService;

/**
 * Hourly live-movement sync: queues the device's newest valid fix and uploads the queue, oldest
 * first. Runs from WorkManager and from the idle alarm, only while a user is signed in.
 */
public class DailyUpdateSyncWorker extends Worker {

    private static final String TAG = "DailyUpdateSyncWorker";
    public static final String SYNC_TAG = "live_movement_sync";
    private static final String PERIODIC_WORK = "live_movement_sync_hourly";
    private static final String IMMEDIATE_WORK = "live_movement_sync_now";

    public DailyUpdateSyncWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    public static void schedulePeriodicSync(Context context) {
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(DailyUpdateSyncWorker.class, 1, TimeUnit.HOURS)
                .addTag(SYNC_TAG)
                .build();
        // KEEP leaves an already enqueued hourly job as it is, so calling this again neither
        // resets its timing nor adds a second job.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(PERIODIC_WORK, ExistingPeriodicWorkPolicy.KEEP, request);
    }

    public static void enqueueImmediateSync(Context context) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(DailyUpdateSyncWorker.class)
                .addTag(SYNC_TAG)
                .build();
        // KEEP drops this request while an earlier run under the same name is still pending or
        // running, so close triggers collapse into one run.
        WorkManager.getInstance(context).enqueueUniqueWork(IMMEDIATE_WORK, ExistingWorkPolicy.KEEP, request);
    }

    /**
     * An inexact alarm about an hour ahead that may fire while the device is idle.
     */
    public static void scheduleIdleAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // This alarm fires once; a further one needs another call to this method.
            alarmManager.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR, idleAlarmIntent(context));
        }
    }

    public static void cancelIdleAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(idleAlarmIntent(context));
        }
    }

    private static PendingIntent idleAlarmIntent(Context context) {
        // The same request code, target and flags give an equal PendingIntent each time, which is
        // what lets cancelIdleAlarm cancel the one scheduleIdleAlarm set.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, IdleSyncReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        // Falls back to a new SessionManager when the app's static one is null, so a run does not
        // fail on a missing session.
        SessionManager session = EVMApp.getSession() != null ? EVMApp.getSession() : new SessionManager(context);
        String userId = session.getUserID();
        // Signed out or without a user id, the run ends as success, so WorkManager does not retry
        // it, and queued rows stay untouched.
        if (!session.isLoggedIn() || TextUtils.isEmpty(userId)) {
            return Result.success();
        }
        DatabaseHelper db = DatabaseHelper.getInstance(context);

        // With no permission or no valid fix nothing is queued, but the existing queue is still
        // uploaded below.
        Location location = newestValidFix(context);
        if (location != null) {
            // The timestamp is local time at queueing, such as 2026-01-01 11:00:00.
            db.insertLiveMovementQueue(session.getVisitedDist(), String.valueOf(location.getLatitude()),
                    String.valueOf(location.getLongitude()), userId, Constants.getDeviceUUID(context),
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()), null, null);
        }
        // Offline, the new row simply waits in the queue for a later run.
        if (Constants.isInternetAvailable(context)) {
            uploadQueue(db, userId);
        }
        // Refusals and failed uploads also end as success; the rows left in the queue serve as the
        // retry.
        return Result.success();
    }

    /**
     * Sends the queued rows oldest first. An accepted row moves to the history; the first
     * refusal stops the pass and leaves the rest queued for the next run.
     */
    private void uploadQueue(DatabaseHelper db, String userId) {
        callWebService cws = new callWebService();
        // Column 0 is the row id, used to delete it; columns 1 to 8 go to the service in that
        // order.
        Cursor c = db.getQueuedLiveMovements(userId);
        try {
            while (c.moveToNext()) {
                String rslt = cws.InsertLiveMovement(c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                        c.getString(5), c.getString(6), c.getString(7), c.getString(8));
                // A null answer counts as a refusal too. With rows R1 then R2 and R1 refused,
                // neither is sent again this run.
                if (!"1".equals(rslt)) {
                    Log.d(TAG, "Live movement not accepted: " + rslt);
                    return;
                }
                // History is written before the queue row is deleted, so an accepted row is
                // recorded before it leaves the queue.
                db.insertLiveMovementHistory(c.getString(1), null, c.getString(2), c.getString(3), c.getString(4),
                        c.getString(6), "1");
                db.deleteQueuedLiveMovement(c.getLong(0));
            }
        } finally {
            // Runs on the early return as well, so the cursor is closed either way.
            c.close();
        }
    }

    /**
     * The newest valid fix the device holds: the fused last location where Play Services exist,
     * and LocationManager's last GPS and network fixes. Mock fixes are refused.
     */
    private Location newestValidFix(Context context) {
        // Either fine or coarse permission is enough; with neither, no location is read.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        Location best = null;
        try {
            // Tasks.await blocks this worker thread for up to 30 seconds; a timeout or any failure
            // only logs, and LocationManager is still tried.
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                best = newer(best, Tasks.await(LocationServices.getFusedLocationProviderClient(context).getLastLocation(),
                        30, TimeUnit.SECONDS));
            }
        } catch (Exception e) {
            Log.w(TAG, "Fused last location unavailable", e);
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            // Each provider is caught separately, so a missing GPS provider does not hide a
            // network fix.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                try {
                    best = newer(best, lm.getLastKnownLocation(provider));
                } catch (SecurityException | IllegalArgumentException e) {
                    Log.w(TAG, "No last fix from " + provider, e);
                }
            }
        }
        return best;
    }

    private static Location newer(Location best, Location candidate) {
        // Candidates that FusedLocationUtil rejects, such as mock fixes, never replace the current
        // best.
        if (!FusedLocationUtil.isValidLocation(candidate)) {
            return best;
        }
        // The later time wins, and a tie keeps the fix found first: fused at t=100 and GPS at
        // t=100 leaves the fused fix.
        return best == null || candidate.getTime() > best.getTime() ? candidate : best;
    }
}
