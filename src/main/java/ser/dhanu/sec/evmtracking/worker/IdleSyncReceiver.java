/*
 * Handles an alarm broadcast by checking the login session. It then either starts a sync and arms
 * the next alarm, or cancels the alarm, with DailyUpdateSyncWorker doing the scheduling.
 */
package ser.dhanu.sec.evmtracking.worker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import ser.dhanu.sec.evmtracking.EVMApp;
import ser.dhanu.sec.evmtracking.session.SessionManager;

/**
 * Listens for idle sync alarms and requests an immediate upload attempt while the user is logged in.
 */
public class IdleSyncReceiver extends BroadcastReceiver {

    private static final String TAG = "IdleSyncReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null) {
            return;
        }

        Context appContext = context.getApplicationContext();
        // Falls back to a fresh SessionManager on the application context when the app holds no
        // shared session.
        SessionManager session = EVMApp.getSession();
        if (session == null) {
            session = new SessionManager(appContext);
        }

        if (session.isLoggedIn() && !TextUtils.isEmpty(session.getUserID())) {
            Log.d(TAG, "Idle alarm triggered; enqueuing immediate sync and scheduling next alarm.");
            DailyUpdateSyncWorker.enqueueImmediateSync(appContext);
            // Called on each logged-in firing, so the next alarm is set up while the user stays
            // logged in.
            DailyUpdateSyncWorker.scheduleIdleAlarm(appContext);
        } else {
            Log.d(TAG, "User not logged in, cancelling idle sync alarm.");
            // Cancelling here stops further firings once the user is logged out or has no user ID.
            DailyUpdateSyncWorker.cancelIdleAlarm(appContext);
        }
    }
}
