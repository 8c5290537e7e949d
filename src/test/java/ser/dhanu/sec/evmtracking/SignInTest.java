/*
 * Tests sign-in from the manifest's launcher activity against the stub service: a correct user ID
 * and password store every assignment in the login table, fill the session, schedule an alarm and
 * open the dashboard. Wrong credentials, empty fields and a missing network each stop before
 * anything is stored, and a user already signed in skips straight to the dashboard.
 */
package ser.dhanu.sec.evmtracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import ser.dhanu.sec.evmtracking.activity.LoginActivity;

public class SignInTest extends AppTestSupport {

    /** Opens the launcher activity of the manifest, as the home screen does. */
    private LoginActivity openLauncher() throws Exception {
        // Uses the launch intent the package manager reports, so the test fails if the launcher is
        // not LoginActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
    }

    private void signIn(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.editTextEmail)).setText(user);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void signInStoresEveryAssignmentAndOpensTheDashboard() throws Exception {
        LoginActivity login = openLauncher();
        // Location permission is requested as soon as the launcher opens.
        String[] asked = shadowOf(login).getLastRequestedPermission().requestedPermissions;
        assertTrue(java.util.Arrays.asList(asked).contains("android.permission.ACCESS_FINE_LOCATION"));

        signIn(login, "evm101", "Evm@101");
        // Sign-in answers asynchronously; the activity finishing marks that it is done.
        waitUntil(login::isFinishing);

        assertEquals("You are Login successfully. !!", ShadowToast.getTextOfLatestToast());
        assertTrue(EVMApp.getSession().isLoggedIn());
        assertEquals("evm101", EVMApp.getSession().getUserID());
        // The stub user yields two login rows, and one must carry the Jammu & Kashmir codes and
        // its four targets.
        assertEquals(2, count("select count(*) from login"));
        assertEquals(1, count("select count(*) from login where STATE_CODE=? and DISTRICT_ID=? and STATE_NAME=?"
                + " and BU_RECEIVED=? and CU_RECEIVED=? and ECIL_BU_RECEIVED=? and ECIL_CU_RECEIVED=?",
                "U08", "0802", "Jammu & Kashmir", "3", "3", "20", "15"));
        // The last assignment read is the one kept in the session.
        assertEquals("0802", EVMApp.getSession().getVisitedDist());
        assertEquals("20", EVMApp.getSession().getECILBU());
        // The password is sent at sign-in and not kept on the device.
        assertFalse(app.getSharedPreferences("DhanuLogin", Context.MODE_PRIVATE).getAll().containsValue("Evm@101"));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // A successful sign-in leaves an alarm scheduled.
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        follow(login, MainActivity.class);
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        LoginActivity login = openLauncher();
        signIn(login, "evm101", "wrong");
        // Refusal arrives asynchronously, so the test waits for its toast; nothing is stored and
        // the form stays open.
        waitUntil(() -> "Incorrect user id or password. !!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(EVMApp.getSession().isLoggedIn());
        assertEquals(0, count("select count(*) from login"));
        assertFalse(login.isFinishing());
    }

    @Test
    public void emptyFieldsAreMarked() throws Exception {
        LoginActivity login = openLauncher();
        // A user ID of only a space is rejected like an empty one.
        signIn(login, " ", "");
        assertEquals("Enter valid User ID !!", ((TextInputLayout) login.findViewById(R.id.textInputEmail)).getError());
        assertEquals("Enter valid Password !!", ((TextInputLayout) login.findViewById(R.id.textInputPassword)).getError());

        // With a user ID but no password, the ID error clears and a failure toast shows.
        signIn(login, "evm101", "");
        assertNull(((TextInputLayout) login.findViewById(R.id.textInputEmail)).getError());
        assertEquals("Login failed", ShadowToast.getTextOfLatestToast());
        assertTrue(records().isEmpty());
    }

    @Test
    public void noNetworkShowsTheOfflineToast() throws Exception {
        LoginActivity login = openLauncher();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the offline toast shows at once, without waiting, and the user
        // stays signed out.
        shadowOf(cm).setActiveNetworkInfo(null);
        signIn(login, "evm101", "Evm@101");
        assertEquals("Sorry! You are unable to connect Internet.", ShadowToast.getTextOfLatestToast());
        assertFalse(EVMApp.getSession().isLoggedIn());
    }

    @Test
    public void aSignedInUserSkipsToTheDashboard() throws Exception {
        // A stored session makes the launcher finish and forward to MainActivity.
        signedIn();
        LoginActivity login = openLauncher();
        assertTrue(login.isFinishing());
        follow(login, MainActivity.class);
    }
}
