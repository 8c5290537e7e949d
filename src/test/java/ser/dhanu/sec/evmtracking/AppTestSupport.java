package ser.dhanu.sec.evmtracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.impl.WorkManagerImpl;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import evmservice.SoapServiceStandIn;
import ser.dhanu.sec.evmtracking.database.DatabaseHelper;
import ser.dhanu.sec.evmtracking.utility.FusedLocationUtil;

/**
 * Runs the app under Robolectric against the SOAP service stand-in from stubs/, started on a free
 * port for each test, with callWebService pointed at it through its setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    protected Application app;
    protected Path records;
    private HttpServer service;

    @Before
    public void startService() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A device names the app's process after its package; WorkManager runs work only there.
        app.getApplicationInfo().processName = app.getPackageName();
        records = temp.getRoot().toPath().resolve("records.txt");
        startService(Paths.get("stubs/service"));
    }

    /**
     * Each test is a new start of the app: the singletons the process would lose go with it.
     */
    @After
    public void endProcess() throws Exception {
        stopServiceNow();
        WorkManagerImpl workManager = WorkManagerImpl.getInstance();
        if (workManager != null) {
            // No worker of this run may reach the next one's database.
            ExecutorService workers = (ExecutorService) workManager.getConfiguration().getExecutor();
            workers.shutdown();
            workers.awaitTermination(15, TimeUnit.SECONDS);
        }
        DatabaseHelper.getInstance(app).close();
        resetStatic(DatabaseHelper.class, "sInstance", null);
        resetStatic(WorkManagerImpl.class, "sDefaultInstance", null);
        resetStatic(WorkManagerImpl.class, "sDelegatedInstance", null);
        resetStatic(FusedLocationUtil.class, "backgroundLocationPromptedThisSession", false);
        resetStatic(FusedLocationUtil.class, "batteryPromptedThisSession", false);
    }

    private static void resetStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected void startService(Path dataDir) throws Exception {
        stopServiceNow();
        service = SoapServiceStandIn.start(0, dataDir, records);
        System.setProperty("evm.soap.address",
                "http://127.0.0.1:" + service.getAddress().getPort() + SoapServiceStandIn.PATH);
    }

    protected void stopServiceNow() {
        if (service != null) {
            service.stop(0);
            service = null;
        }
    }

    /** What the stand-in recorded, one line per accepted record. */
    protected List<String> records() throws Exception {
        return Files.exists(records) ? Files.readAllLines(records, StandardCharsets.UTF_8) : new ArrayList<>();
    }

    /** The session and login rows LoginActivity leaves after evm101 signs in (two assignments). */
    protected void signedIn() {
        DatabaseHelper db = EVMApp.getDbHelper();
        db.insertLogin("S22", "2214", "Tamil Nadu", "Madurai", "5", "5", "40", "30");
        db.insertLogin("U08", "0802", "Jammu & Kashmir", "Srinagar", "3", "3", "20", "15");
        EVMApp.getSession().setLogin(true);
        EVMApp.getSession().setUserID("evm101");
        EVMApp.getSession().setDist("1310");
        EVMApp.getSession().setVisitedDist("0802");
        EVMApp.getSession().setVisitedState("U08");
        EVMApp.getSession().setBELBU("3");
        EVMApp.getSession().setBELCU("3");
        EVMApp.getSession().setECILBU("20");
        EVMApp.getSession().setECILCU("15");
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return launchController(type).get();
    }

    /** Opens the activity and keeps its controller, for tests that pause and resume it. */
    protected <T extends Activity> ActivityController<T> launchController(Class<T> type) {
        return Robolectric.buildActivity(type, new Intent(app, type)).setup();
    }

    /** Starts the activity the given one asked for, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("nothing started from " + from, next != null);
        assertTrue("started " + next.getComponent(), next.getComponent().getClassName().equals(expected.getName()));
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Idles the main looper until the condition holds, while background threads work. */
    protected void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** A GPS fix at the point, a mock one if asked. */
    protected Location fix(double lat, double lng, boolean mock) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(5f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        if (mock) {
            Bundle extras = new Bundle();
            extras.putBoolean("mockLocation", true);
            fix.setExtras(extras);
        }
        return fix;
    }

    /** Grants location, turns GPS and network on and makes the device hold the fix. */
    protected void giveFix(Location fix) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    protected LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    protected AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The title and message an AlertDialog shows. */
    protected String dialogText(AlertDialog dialog) {
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        TextView message = dialog.findViewById(android.R.id.message);
        return (title != null ? title.getText() : "") + "|" + (message != null ? message.getText() : "");
    }

    protected void confirm() {
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of a view in a list row, once the list has laid its rows out. */
    protected static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 4000, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens the first row's "⋮" menu and picks Delete. */
    protected void chooseDelete(RecyclerView list) {
        row(list, 0).findViewById(R.id.textViewOptions).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        menu.measure(0, 0);
        menu.layout(0, 0, 500, 500);
        assertEquals("Delete", ((MenuItem) menu.getItemAtPosition(0)).getTitle().toString());
        menu.performItemClick(menu.getChildAt(0), 0, menu.getItemIdAtPosition(0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected int count(String sql, String... args) {
        Cursor c = EVMApp.getDbHelper().getReadableDatabase().rawQuery(sql, args);
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }
}
