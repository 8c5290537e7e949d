/*
 * Builds a permission request through chained calls and, on go(), asks the system only for the
 * permissions the activity does not hold yet. Each setter returns the same instance, and go() must
 * come last; the id it passes returns in the activity's permission-result callback.
 */
package ser.dhanu.sec.evmtracking.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks the system for the permissions not yet granted:
 * {@code Ask.on(activity).id(123).forPermissions(...).go()}.
 */
public class Ask {
    private static final String TAG = "Ask";

    private final Activity activity;
    private boolean debug = false;
    private int id = Constants.DEFAULT_ID;
    private String[] permissions = new String[0];

    private Ask(Activity activity) {
        this.activity = activity;
    }

    public static Ask on(Activity activity) {
        return new Ask(activity);
    }

    public Ask debug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public Ask id(int id) {
        this.id = id;
        return this;
    }

    public Ask forPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void go() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // With everything granted no request is made, so no result callback arrives either.
        if (missing.isEmpty()) {
            return;
        }
        if (debug) {
            Log.d(TAG, "Requesting " + missing + " with id " + id + " of " + Arrays.toString(permissions));
        }
        // Only the missing ones are requested: for {A, B} with A granted, the request carries just
        // B under the chosen id.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), id);
    }
}
