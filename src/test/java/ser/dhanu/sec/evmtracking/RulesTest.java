/*
 * Checks two rule sets that need no screen: FusedLocationUtil's tests for a usable fix and for a
 * mock fix, and DatabaseHelper's upgrade of an old EVM.db. The upgrade test builds a version 1 or
 * 2 file by hand, opens it with a new helper, and checks that the old row survives and that the
 * live movement tables accept rows.
 */
package ser.dhanu.sec.evmtracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import org.junit.Test;

import java.io.File;

import ser.dhanu.sec.evmtracking.database.DatabaseHelper;
import ser.dhanu.sec.evmtracking.utility.FusedLocationUtil;

public class RulesTest extends AppTestSupport {

    private Location at(double lat, double lng) {
        return fix(lat, lng, false);
    }

    @Test
    public void onlyRealSetFixesAreValid() {
        assertTrue(FusedLocationUtil.isValidLocation(at(34.08, 74.79)));
        // A latitude near zero is accepted while the longitude is clearly set.
        assertTrue(FusedLocationUtil.isValidLocation(at(0.00005, 10.0)));
        // The bounds are inclusive: -90 and 180 pass, while 90.1 and -180.1 below fail.
        assertTrue(FusedLocationUtil.isValidLocation(at(-90, 180)));
        assertFalse(FusedLocationUtil.isValidLocation(null));
        // Both coordinates within a hair of zero count as no fix.
        assertFalse(FusedLocationUtil.isValidLocation(at(0.00005, -0.00003)));
        assertFalse(FusedLocationUtil.isValidLocation(at(90.1, 10)));
        assertFalse(FusedLocationUtil.isValidLocation(at(10, -180.1)));
        assertFalse(FusedLocationUtil.isValidLocation(at(Double.NaN, 10)));
        // A mock fix fails even with good coordinates.
        assertFalse(FusedLocationUtil.isValidLocation(fix(34.08, 74.79, true)));
    }

    @Test
    public void mockFixesAreTold() {
        // A null fix is not reported as mock.
        assertFalse(FusedLocationUtil.isMockLocation(null));
        assertFalse(FusedLocationUtil.isMockLocation(at(34.08, 74.79)));
        assertTrue(FusedLocationUtil.isMockLocation(fix(34.08, 74.79, true)));
        Location flagged = at(34.08, 74.79);
        // Setting the mock flag on a plain fix is enough to be detected.
        flagged.setMock(true);
        assertTrue(FusedLocationUtil.isMockLocation(flagged));
    }

    /** A version 1 or 2 database: the four first tables, with data, and no live tables. */
    private void oldDatabase(int version) {
        File file = app.getDatabasePath("EVM.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Only evm_location gets its full columns, since its row must survive the upgrade; the
        // other tables need only exist.
        db.execSQL("CREATE TABLE evm_location(_id INTEGER PRIMARY KEY AUTOINCREMENT, STATE_CODE TEXT, DISTRICT_ID TEXT,"
                + " LOCATION_NAME TEXT, LAT TEXT, LNG TEXT, device_id TEXT, user_id TEXT, TO_AD TEXT, FROM_AD TEXT,"
                + " TAKEN_DATE TEXT, uploaded TEXT)");
        db.execSQL("CREATE TABLE evm_received(_id INTEGER PRIMARY KEY AUTOINCREMENT, STATE_CODE TEXT)");
        db.execSQL("CREATE TABLE vehicle(_id INTEGER PRIMARY KEY AUTOINCREMENT, STATE_CODE TEXT)");
        db.execSQL("CREATE TABLE login(_id INTEGER PRIMARY KEY AUTOINCREMENT, STATE_CODE TEXT)");
        ContentValues row = new ContentValues();
        row.put("LOCATION_NAME", "kept");
        row.put("LAT", "34.1");
        row.put("LNG", "74.1");
        row.put("user_id", "evm101");
        row.put("TAKEN_DATE", "2026-01-01");
        row.put("uploaded", "0");
        db.insert("evm_location", null, row);
        // setVersion writes the database version the helper reads to choose its upgrade path.
        db.setVersion(version);
        db.close();
    }

    @Test
    public void upgradingFromVersionOneOrTwoKeepsTheDataAndAddsTheLiveTables() {
        for (int version = 1; version <= 2; version++) {
            // The shared helper is closed before the file is deleted and rebuilt, so it holds no
            // connection to the replaced database.
            DatabaseHelper.getInstance(app).close();
            app.deleteDatabase("EVM.db");
            oldDatabase(version);
            DatabaseHelper helper = new DatabaseHelper(app);
            SQLiteDatabase db = helper.getWritableDatabase();
            // Opening through the helper runs the upgrade to version 3.
            assertEquals(3, db.getVersion());
            Cursor c = db.rawQuery("select LOCATION_NAME from evm_location", null);
            assertTrue(c.moveToFirst());
            assertEquals("kept", c.getString(0));
            c.close();
            assertTrue(helper.insertLiveMovementHistory("0802", null, "34.2", "74.2", "evm101", "2026-01-02", "1") > 0);
            helper.insertLiveMovementQueue("0802", "34.3", "74.3", "evm101", "dev", "2026-01-03", null, null);
            // Three rows were written, the old location row and one to each live table, and the
            // travel history counts three.
            assertEquals(3, helper.getTravelHistory("evm101").size());
            helper.close();
        }
    }
}
