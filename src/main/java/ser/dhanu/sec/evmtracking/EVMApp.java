package ser.dhanu.sec.evmtracking;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import ser.dhanu.sec.evmtracking.database.DatabaseHelper;
import ser.dhanu.sec.evmtracking.session.SessionManager;
import ser.dhanu.sec.evmtracking.worker.DailyUpdateSyncWorker;

/**
 * The application: holds the session, the database helper and the progress dialog, and schedules
 * the background live-movement sync. WorkManager is initialised on demand from this provider.
 */
public class EVMApp extends Application implements Configuration.Provider {

    private static EVMApp sInstance;
    private static SessionManager sSession;
    private static DatabaseHelper sDbHelper;

    private AlertDialog progressDialog;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        sSession = new SessionManager(getApplicationContext());
        sDbHelper = DatabaseHelper.getInstance(this);
    }

    public static EVMApp getInstance() {
        return sInstance;
    }

    public static SessionManager getSession() {
        return sSession;
    }

    public static DatabaseHelper getDbHelper() {
        return sDbHelper;
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    /**
     * Shows a non-cancelable progress dialog with the message over the given activity.
     */
    public void progressON(Activity activity, String message) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        progressOFF();
        View view = activity.getLayoutInflater().inflate(R.layout.progress_dialog, null);
        ((TextView) view.findViewById(R.id.tv_progress_message)).setText(message);
        progressDialog = new AlertDialog.Builder(activity)
                .setView(view)
                .setCancelable(false)
                .create();
        progressDialog.show();
    }

    /**
     * Dismisses the progress dialog if it is showing. The async tasks call this after their
     * activity may already be gone, and the window with it.
     */
    public void progressOFF() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException ignored) {
            }
        }
        progressDialog = null;
    }

    public void scheduleDailyUpdateSync() {
        DailyUpdateSyncWorker.schedulePeriodicSync(this);
        DailyUpdateSyncWorker.scheduleIdleAlarm(this);
    }

    public void cancelDailyUpdateSync() {
        WorkManager.getInstance(this).cancelAllWorkByTag(DailyUpdateSyncWorker.SYNC_TAG);
        DailyUpdateSyncWorker.cancelIdleAlarm(this);
    }
}
