/*
 * Stores field records in a local SQLite database and returns them for upload or display. One
 * helper shared through getInstance creates six tables on first open, upgrades older databases one
 * version at a time, and turns on write-ahead logging for each connection. The location, received
 * and vehicle inserts stamp each row with the session's user id and an uploaded flag of "0". The
 * pending queries return only that user's rows whose flag is still 0, and update(id, table) sets
 * the flag to "1" for one row. Live movement points go into a queue table that callers read oldest
 * first and delete one row at a time. getTravelHistory merges location, history and queue rows
 * into one list of points sorted by time.
 */
package ser.dhanu.sec.evmtracking.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import ser.dhanu.sec.evmtracking.EVMApp;
import ser.dhanu.sec.evmtracking.model.DailyUpdates;
import ser.dhanu.sec.evmtracking.model.Driver;
import ser.dhanu.sec.evmtracking.model.EVM;
import ser.dhanu.sec.evmtracking.utility.Constants;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored and new versions,
     * and onUpgrade runs every step between them.
     */
    private static final int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "EVM.db";
    /**
     * Log tag that onUpgrade uses for its progress and warning messages.
     */
    private final String TAG = "dhanu";

    private static final String TABLE_EVM_LOCATION = "evm_location";
    private static final String TABLE_EVM_RECEIVED = "evm_received";
    private static final String TABLE_LIVE_MOVEMENT_HISTORY = "live_movement_history";
    private static final String TABLE_LIVE_MOVEMENT_QUEUE = "live_movement_queue";
    private static final String TABLE_LOGIN = "login";
    private static final String TABLE_MASTER = "master";
    private static final String TABLE_VEHICLE = "vehicle";

    /**
     * Built with IF NOT EXISTS, so onCreate, upgradeToVersion3 and every queue access can run it
     * again without error. The table has no uploaded column, so a row leaves the queue only when
     * deleteQueuedLiveMovement removes it.
     */
    private static final String CREATE_LIVE_MOVEMENT_QUEUE_TABLE = "CREATE TABLE IF NOT EXISTS live_movement_queue("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "DISTRICT_ID TEXT," +
            "LAT TEXT," +
            "LNG TEXT," +
            "user_id TEXT," +
            "device_id TEXT," +
            "TAKEN_DATE TEXT," +
            "FROM_AD TEXT," +
            "TO_AD TEXT)";

    /**
     * Also IF NOT EXISTS, because insertLiveMovementHistory and getTravelHistory run it before
     * they touch the table.
     */
    private static final String CREATE_LIVE_MOVEMENT_HISTORY_TABLE = "CREATE TABLE IF NOT EXISTS live_movement_history("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "DISTRICT_ID TEXT," +
            "LOCATION_NAME TEXT," +
            "LAT TEXT," +
            "LNG TEXT," +
            "user_id TEXT," +
            "TAKEN_DATE TEXT," +
            "uploaded TEXT)";

    /**
     * Holds one row per state and district with received counts. getState, getDistrict and getBUCU
     * read it, and delete() empties it. This statement has no IF NOT EXISTS, so it must run only
     * once, from onCreate.
     */
    private String CREATE_LOGIN_TABLE = "CREATE TABLE " + TABLE_LOGIN + "("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "STATE_CODE TEXT," +
            "DISTRICT_ID TEXT," +
            "STATE_NAME TEXT," +
            "DISTRICT_NAME TEXT," +
            "BU_RECEIVED TEXT," +
            "device_id TEXT," +
            "user_id TEXT," +
            "CU_RECEIVED TEXT," +
            "ECIL_BU_RECEIVED TEXT," +
            "ECIL_CU_RECEIVED TEXT," +
            "uploaded TEXT )";

    /**
     * Rows here feed getDailyUpdatesList, getEVMLocation, getTravelHistory and the first pending
     * count. TAKEN_DATE is set from Constants.getDateOnly when a row is inserted.
     */
    private String CREATE_EVM_LOCATION_TABLE = "CREATE TABLE " + TABLE_EVM_LOCATION + "("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "STATE_CODE TEXT," +
            "DISTRICT_ID TEXT," +
            "LOCATION_NAME TEXT," +
            "LAT TEXT," +
            "LNG TEXT," +
            "device_id TEXT," +
            "user_id TEXT," +
            "TO_AD TEXT," +
            "FROM_AD TEXT," +
            "TAKEN_DATE TEXT," +
            "uploaded TEXT )";  //uploaded values : 0 or 1

    /**
     * The only table with an in-place edit path: updatePendingEVMReceived rewrites pending rows
     * instead of adding a new one.
     */
    private String CREATE_EVM_RECEIVED_TABLE = "CREATE TABLE " + TABLE_EVM_RECEIVED + "("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "STATE_CODE TEXT," +
            "DISTRICT_ID TEXT," +
            "COMPANY TEXT," +
            "MODEL TEXT," +
            "BU_RECEIVED TEXT," +
            "LAT TEXT," +
            "LNG TEXT," +
            "CU_RECEIVED TEXT," +
            "device_id TEXT," +
            "RECEIVED_DATE TEXT," +
            "REMARK TEXT," +
            "ECIL_BU_RECEIVED TEXT," +
            "ECIL_CU_RECEIVED TEXT," +
            "ReceivedFrom TEXT," +
            "user_id TEXT," +
            "TAKEN_DATE TEXT," +
            "uploaded TEXT )";

    /**
     * Pending rows are read by getDriverList and getDriverDetail, and delete(String) removes
     * single rows by _id.
     */
    private String CREATE_VEHICLE_TABLE = "CREATE TABLE " + TABLE_VEHICLE + "("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "STATE_CODE TEXT," +
            "DISTRICT_ID TEXT," +
            "TRUCK_NO TEXT," +
            "DRIVER_NAME TEXT," +
            "MOBILE_NO TEXT," +
            "LICENCE_NO TEXT," +
            "device_id TEXT," +
            "user_id TEXT," +
            "TO_AD TEXT," +
            "FROM_AD TEXT," +
            "TAKEN_DATE TEXT," +
            "uploaded TEXT )";  // uploaded values  0 or 1

    private String DROP_EVM_LOCATION_TABLE = "DROP TABLE IF EXISTS " + TABLE_EVM_LOCATION;
    private String DROP_EVM_RECEIVED_TABLE = "DROP TABLE IF EXISTS " + TABLE_EVM_RECEIVED;
    private String DROP_VEHICLE_TABLE = "DROP TABLE IF EXISTS " + TABLE_VEHICLE;
    private String DROP_LOGIN_TABLE = "DROP TABLE IF EXISTS " + TABLE_LOGIN;
    /**
     * Holds the shared helper that getInstance creates on its first call and returns on every
     * later call.
     */
    private static DatabaseHelper sInstance;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The method is synchronized so two threads calling it at the same time cannot each build a
     * helper. Only the application context is kept, so the static field does not hold on to an
     * Activity. The context argument is used only on the first call.
     */
    public synchronized static DatabaseHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DatabaseHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        // Runs for every connection before it is used, so readers can work alongside a writer
        // under write-ahead logging.
        db.enableWriteAheadLogging();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_EVM_LOCATION_TABLE);
        db.execSQL(CREATE_EVM_RECEIVED_TABLE);
        db.execSQL(CREATE_VEHICLE_TABLE);
        db.execSQL(CREATE_LOGIN_TABLE);
        db.execSQL(CREATE_LIVE_MOVEMENT_QUEUE_TABLE);
        db.execSQL(CREATE_LIVE_MOVEMENT_HISTORY_TABLE);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);

        // Applies each step in order. Example: going from 1 to 3 runs case 2 and then case 3,
        // while going from 2 to 3 runs only case 3. A version with no case logs a warning and the
        // loop goes on.
        for (int version = oldVersion + 1; version <= newVersion; version++) {
            switch (version) {
                case 2:
                    upgradeToVersion2(db);
                    break;
                case 3:
                    upgradeToVersion3(db);
                    break;
                // Add more cases as you add more versions
                default:
                    Log.w(TAG, "No migration script defined for version " + version);
            }
        }
    }

    private void upgradeToVersion2(SQLiteDatabase db) {
    }

    private void upgradeToVersion3(SQLiteDatabase db) {
        // Gives upgraded databases the two live movement tables that onCreate makes for new
        // installs. IF NOT EXISTS makes this harmless if the tables are already there.
        db.execSQL(CREATE_LIVE_MOVEMENT_QUEUE_TABLE);
        db.execSQL(CREATE_LIVE_MOVEMENT_HISTORY_TABLE);
        // Only the de-duplication and index steps are inside the try. An exception there is
        // printed and swallowed, so onUpgrade still returns normally and the helper still records
        // the new version.
        try {
            // Step 1: Delete duplicate records (keeping the most recent one)
            String removeDuplicatesSql = "DELETE FROM EBBoundary " +
                    "WHERE id NOT IN (" +
                    "    SELECT MAX(id) " +
                    "    FROM EBBoundary " +
                    "    GROUP BY  lat, lng" +
                    ")";

            // Keeps the row with the largest id for each distinct (lat, lng) pair. Example: ids 4
            // and 9 at the same point leave only 9. This must run before the unique index is
            // built, because SQLite refuses to create a unique index over rows that already
            // collide.
            db.execSQL(removeDuplicatesSql);

            // Step 2: Create a unique index to prevent future duplicates
            String createUniqueIndexSql = "CREATE UNIQUE INDEX IF NOT EXISTS idx_ebboundary_unique " +
                    "ON EBBoundary ( lat, lng)";

            db.execSQL(createUniqueIndexSql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns "" when there is no session or no user id, so every query binds a non-null argument.
     * Android's rawQuery rejects null bind values. With "", the query matches only rows whose
     * user_id is "".
     */
    private String getCurrentUserIdSafe() {
        return (EVMApp.getSession() != null && EVMApp.getSession().getUserID() != null) ? EVMApp.getSession().getUserID() : "";
    }

    /**
     * Returns the current user's unsent vehicle rows, newest _id first, or an empty list. Cursor
     * indexes 0 to 6 follow the select order, so changing the select list also changes the Driver
     * constructor arguments.
     */
    public List<Driver> getDriverList(String Tag) {

        List<Driver> modelList = new ArrayList<Driver>();
        Cursor cursor = null;

        SQLiteDatabase myDataBase = this.getReadableDatabase();
        String userId = getCurrentUserIdSafe();
        // uploaded=0 matches the stored text "0" because SQLite applies the column's TEXT affinity
        // to the numeric literal before it compares.
        String qry = "select _id ," +
                "STATE_CODE ," +
                "DISTRICT_ID ," +
                "TRUCK_NO ," +
                "DRIVER_NAME ," +
                "MOBILE_NO ," +
                "LICENCE_NO from " + TABLE_VEHICLE + " where uploaded=0 and user_id=? order by _id desc";

        try {
            cursor = myDataBase.rawQuery(qry, new String[]{userId});
            // moveToFirst returns false on an empty result, which skips the do-while whose body
            // would otherwise read row zero.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Driver model = new Driver(cursor.getString(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getString(3),
                            cursor.getString(4),
                            cursor.getString(5),
                            cursor.getString(6));

                    modelList.add(model);
                } while (cursor.moveToNext());
            }
        } finally {
            // The finally block closes the cursor even when a constructor throws partway through
            // the rows.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return modelList;
    }

    /**
     * Same pattern as getDriverList, applied to the received table: eight columns, indexes 0 to 7,
     * go into each EVM, newest first.
     */
    public List<EVM> getEVMReceivedList(String Tag) {

        List<EVM> modelList = new ArrayList<EVM>();
        Cursor cursor = null;

        SQLiteDatabase myDataBase = this.getReadableDatabase();
        String userId = getCurrentUserIdSafe();
        String qry = "select _id ," +
                "STATE_CODE ," +
                "DISTRICT_ID ," +
                "BU_RECEIVED ," +
                "CU_RECEIVED ," +
                "ECIL_BU_RECEIVED ," +
                "ECIL_CU_RECEIVED ," +
                "RECEIVED_DATE from " + TABLE_EVM_RECEIVED + " where uploaded=0 and user_id=? order by _id desc";

        try {
            cursor = myDataBase.rawQuery(qry, new String[]{userId});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    EVM model = new EVM(cursor.getString(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getString(3),
                            cursor.getString(4),
                            cursor.getString(5),
                            cursor.getString(6),
                            cursor.getString(7));

                    modelList.add(model);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return modelList;
    }

    /**
     * Reads unsent location rows for the current user into DailyUpdates objects, using five
     * columns in select order, newest first.
     */
    public List<DailyUpdates> getDailyUpdatesList(String Tag) {

        List<DailyUpdates> modelList = new ArrayList<DailyUpdates>();
        Cursor cursor = null;

        SQLiteDatabase myDataBase = this.getReadableDatabase();
        String userId = getCurrentUserIdSafe();
        String qry = "select _id ," +
                "STATE_CODE ," +
                "DISTRICT_ID ," +
                "LOCATION_NAME ," +
                "TAKEN_DATE from " + TABLE_EVM_LOCATION + " where uploaded=0 and user_id=? order by _id desc";
        try {
            cursor = myDataBase.rawQuery(qry, new String[]{userId});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    DailyUpdates model = new DailyUpdates(cursor.getString(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getString(3),
                            cursor.getString(4));

                    modelList.add(model);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return modelList;
    }

    /**
     * Returns an open cursor that the caller must close. DISTINCT merges the repeated state pair
     * that each district row carries, so every state appears once, sorted by name.
     */
    public Cursor getState() {
        SQLiteDatabase myDataBase = this.getWritableDatabase();
        String qry = "select distinct " +
                "STATE_CODE ," +
                "STATE_NAME from " + TABLE_LOGIN + " order by STATE_NAME";
        return myDataBase.rawQuery(qry, null);
    }

    /**
     * Lists the districts of one state code, sorted by name. The code is bound as an argument, so
     * it must not be null. The caller closes the cursor.
     */
    public Cursor getDistrict(String ST_CODE) {
        SQLiteDatabase myDataBase = this.getWritableDatabase();
        String qry = "select DISTRICT_ID ," +
                "DISTRICT_NAME from " + TABLE_LOGIN + " where STATE_CODE = ? order by DISTRICT_NAME";

        return myDataBase.rawQuery(qry, new String[]{ST_CODE});

    }

    /**
     * Returns every login row for the state and district pair, with no ordering or limit. The
     * caller reads the four count columns and closes the cursor.
     */
    public Cursor getBUCU(String ST_CODE, String DT_CODE) {
        SQLiteDatabase myDataBase = this.getWritableDatabase();

        String qry = "select BU_RECEIVED ," +
                "CU_RECEIVED ," +
                "ECIL_BU_RECEIVED ," +
                "ECIL_CU_RECEIVED from " + TABLE_LOGIN + " where STATE_CODE = ?  and DISTRICT_ID = ?";

        return myDataBase.rawQuery(qry, new String[]{ST_CODE, DT_CODE});

    }

    /**
     * Sets no user_id, device_id or uploaded value, so these rows never show up in any
     * pending-upload query. Returns the new row id, or -1 if the insert fails.
     */
    public long insertLogin(String StateCode, String DistNo, String StateName, String DistName,
                            String BELBU, String BELCU, String ECILBU, String ECILCU) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("STATE_CODE", StateCode);
        values.put("DISTRICT_ID", DistNo);
        values.put("STATE_NAME", StateName);
        values.put("DISTRICT_NAME", DistName);
        values.put("BU_RECEIVED", BELBU);
        values.put("CU_RECEIVED", BELCU);
        values.put("ECIL_BU_RECEIVED", ECILBU);
        values.put("ECIL_CU_RECEIVED", ECILCU);

        return db.insert(TABLE_LOGIN, null, values);
    }

    /**
     * Needs a live session, because getSession() is called here without the null check that
     * getCurrentUserIdSafe makes. The row starts as pending with uploaded "0" and today's
     * TAKEN_DATE.
     */
    public long insertEVMLocation(String StateCode, String DistNo, String LocationName, String Lat,
                                  String Lng, String From_AD, String To_AD, String DEVICE_ID) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("STATE_CODE", StateCode);
        values.put("DISTRICT_ID", DistNo);
        values.put("LOCATION_NAME", LocationName);
        values.put("user_id", EVMApp.getSession().getUserID());
        values.put("LAT", Lat);
        values.put("LNG", Lng);
        values.put("FROM_AD", From_AD);
        values.put("TO_AD", To_AD);
        values.put("TAKEN_DATE", Constants.getDateOnly());
        values.put("device_id", DEVICE_ID);
        values.put("uploaded", "0");

        return db.insert(TABLE_EVM_LOCATION, null, values);
    }

    /**
     * Shared by insertEVMReceived and updatePendingEVMReceived so both write the same columns.
     * Every call resets TAKEN_DATE to the current date and uploaded to "0", so an update also
     * marks the row pending again and restamps its date.
     */
    private ContentValues buildEvmReceivedValues(String StateCode, String DistNo, String UserId,
                                                 String Company, String EVMModel, String BUReceived,
                                                 String CUReceived, String ECILBUReceived, String ECILCUReceived,
                                                 String ReceivedDate, String Lat, String Lng,
                                                 String ReceivedFrom, String DEVICE_ID, String Remark) {
        ContentValues values = new ContentValues();

        values.put("STATE_CODE", StateCode);
        values.put("DISTRICT_ID", DistNo);
        values.put("COMPANY", Company);
        values.put("user_id", UserId);
        values.put("BU_RECEIVED", BUReceived);
        values.put("CU_RECEIVED", CUReceived);
        values.put("ECIL_BU_RECEIVED", ECILBUReceived);
        values.put("ECIL_CU_RECEIVED", ECILCUReceived);
        values.put("RECEIVED_DATE", ReceivedDate);
        values.put("MODEL", EVMModel);
        values.put("LAT", Lat);
        values.put("LNG", Lng);
        values.put("REMARK", Remark);
        values.put("ReceivedFrom", ReceivedFrom);
        values.put("TAKEN_DATE", Constants.getDateOnly());
        values.put("device_id", DEVICE_ID);
        values.put("uploaded", "0");

        return values;
    }

    /**
     * Passes the session user id into the shared builder and inserts one pending row. Returns the
     * new id, or -1 if the insert fails.
     */
    public long insertEVMReceived(String StateCode, String DistNo, String Company, String EVMModel,
                                  String BUReceived, String CUReceived, String ECILBUReceived,
                                  String ECILCUReceived, String ReceivedDate, String Lat,
                                  String Lng, String ReceivedFrom, String DEVICE_ID, String Remark) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = buildEvmReceivedValues(StateCode, DistNo,
                EVMApp.getSession().getUserID(), Company, EVMModel, BUReceived, CUReceived,
                ECILBUReceived, ECILCUReceived, ReceivedDate, Lat, Lng, ReceivedFrom, DEVICE_ID, Remark);

        return db.insert(TABLE_EVM_RECEIVED, null, values);
    }

    /**
     * Returns at most one row because of the limit "1". Sorting by uploaded ASC and then _id DESC
     * picks the newest pending row first, and the newest uploaded row only when none is pending.
     * Example: ids 3 (uploaded "1"), 5 ("0") and 7 ("1") return id 5. Null arguments become "".
     */
    public Cursor getEVMReceivedByStateDistUser(String stateCode, String distNo, String userId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selection = "STATE_CODE = ? AND DISTRICT_ID = ? AND user_id = ?";
        String[] selectionArgs = new String[]{stateCode != null ? stateCode : "", distNo != null ? distNo : "", userId != null ? userId : ""};
        return db.query(TABLE_EVM_RECEIVED, new String[]{"_id", "COMPANY", "MODEL", "BU_RECEIVED", "CU_RECEIVED", "ECIL_BU_RECEIVED", "ECIL_CU_RECEIVED", "RECEIVED_DATE", "ReceivedFrom", "REMARK", "uploaded"}, selection, selectionArgs, null, null, "uploaded ASC, _id DESC", "1");
    }

    /**
     * Rewrites every pending row for the state, district and user with the new values and returns
     * how many rows changed. A result of 0 means no pending row matched and nothing was written.
     * Rows already uploaded are never touched, because "0" is bound for the uploaded column.
     */
    public int updatePendingEVMReceived(String stateCode, String distNo, String userId, String company, String evmModel,
                                        String buReceived, String cuReceived, String ecilBuReceived, String ecilCuReceived,
                                        String receivedDate, String lat, String lng, String receivedFrom, String deviceId, String remark) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = buildEvmReceivedValues(stateCode, distNo, userId, company, evmModel, buReceived, cuReceived,
                ecilBuReceived, ecilCuReceived, receivedDate, lat, lng, receivedFrom, deviceId, remark);
        String whereClause = "STATE_CODE = ? AND DISTRICT_ID = ? AND user_id = ? AND uploaded = ?";
        String[] whereArgs = new String[]{stateCode != null ? stateCode : "", distNo != null ? distNo : "", userId != null ? userId : "", "0"};
        return db.update(TABLE_EVM_RECEIVED, values, whereClause, whereArgs);
    }

    /**
     * Inserts one pending vehicle row stamped with the session user id. Like insertEVMLocation, it
     * needs a session to exist.
     */
    public long insertVehicleDetails(String StateCode, String DistNo, String TruckNo,
                                     String DriverName, String MobileNo, String LicenceNo,
                                     String From_AD, String To_AD, String DEVICE_ID) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("STATE_CODE", StateCode);
        values.put("DISTRICT_ID", DistNo);
        values.put("TRUCK_NO", TruckNo);
        values.put("user_id", EVMApp.getSession().getUserID());
        values.put("DRIVER_NAME", DriverName);
        values.put("MOBILE_NO", MobileNo);
        values.put("LICENCE_NO", LicenceNo);
        values.put("FROM_AD", From_AD);
        values.put("TO_AD", To_AD);
        values.put("TAKEN_DATE", Constants.getDateOnly());
        values.put("device_id", DEVICE_ID);
        values.put("uploaded", "0");

        return db.insert(TABLE_VEHICLE, null, values);
    }

    /**
     * Runs the IF NOT EXISTS statement so that each queue method works even on a database where
     * the table has not been created.
     */
    private void ensureLiveMovementQueueTable(SQLiteDatabase db) {
        db.execSQL(CREATE_LIVE_MOVEMENT_QUEUE_TABLE);
    }

    /**
     * Every null argument is stored as "", so queue columns are never NULL and later string reads
     * never see null. Returns the new _id, which deleteQueuedLiveMovement takes.
     */
    public long insertLiveMovementQueue(String distNo, String lat, String lng, String userId,
                                        String deviceId, String takenDate, String fromAd, String toAd) {
        SQLiteDatabase db = this.getWritableDatabase();
        ensureLiveMovementQueueTable(db);
        ContentValues values = new ContentValues();
        values.put("DISTRICT_ID", distNo != null ? distNo : "");
        values.put("LAT", lat != null ? lat : "");
        values.put("LNG", lng != null ? lng : "");
        values.put("user_id", userId != null ? userId : "");
        values.put("device_id", deviceId != null ? deviceId : "");
        values.put("TAKEN_DATE", takenDate != null ? takenDate : "");
        values.put("FROM_AD", fromAd != null ? fromAd : "");
        values.put("TO_AD", toAd != null ? toAd : "");
        return db.insert(TABLE_LIVE_MOVEMENT_QUEUE, null, values);
    }

    /**
     * Opens a writable database because ensureLiveMovementQueueTable runs DDL. Rows come back
     * oldest first by _id, and the caller must close the cursor.
     */
    public Cursor getQueuedLiveMovements(String userId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ensureLiveMovementQueueTable(db);
        String uid = userId != null ? userId : "";
        return db.query(TABLE_LIVE_MOVEMENT_QUEUE, new String[]{"_id", "DISTRICT_ID", "LAT", "LNG", "user_id", "device_id", "TAKEN_DATE", "FROM_AD", "TO_AD"},
                "user_id = ?", new String[]{uid}, null, null, "_id ASC");
    }

    /**
     * Returns 1 when the row was removed and 0 when no row had that _id.
     */
    public int deleteQueuedLiveMovement(long rowId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ensureLiveMovementQueueTable(db);
        return db.delete(TABLE_LIVE_MOVEMENT_QUEUE, "_id = ?", new String[]{String.valueOf(rowId)});
    }

    /**
     * A null location name becomes "Auto Live Movement", and a null uploaded becomes "1", so such
     * rows count as synced in getTravelHistory.
     */
    public long insertLiveMovementHistory(String distNo, String locationName, String lat, String lng,
                                          String userId, String takenDate, String uploaded) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(CREATE_LIVE_MOVEMENT_HISTORY_TABLE);
        ContentValues values = new ContentValues();
        values.put("DISTRICT_ID", distNo != null ? distNo : "");
        values.put("LOCATION_NAME", locationName != null ? locationName : "Auto Live Movement");
        values.put("LAT", lat != null ? lat : "");
        values.put("LNG", lng != null ? lng : "");
        values.put("user_id", userId != null ? userId : "");
        values.put("TAKEN_DATE", takenDate != null ? takenDate : "");
        values.put("uploaded", uploaded != null ? uploaded : "1");
        return db.insert(TABLE_LIVE_MOVEMENT_HISTORY, null, values);
    }

    /**
     * Both live tables are created first because the UNION ALL fails if any of its tables is
     * missing. The result includes only rows whose coordinates parse and are not at the origin.
     */
    public List<TravelPoint> getTravelHistory(String userId) {
        List<TravelPoint> points = new ArrayList<TravelPoint>();
        SQLiteDatabase db = this.getReadableDatabase();
        db.execSQL(CREATE_LIVE_MOVEMENT_HISTORY_TABLE);
        ensureLiveMovementQueueTable(db);
        String uid = userId != null ? userId : "";

        // Each of the three ? marks is bound to the same uid. Queue rows get a fixed title and
        // uploaded '0', so they always show as unsynced. ORDER BY TAKEN_DATE compares the combined
        // rows as text.
        String qry = "SELECT LOCATION_NAME, LAT, LNG, TAKEN_DATE, 'Daily Update' AS src, uploaded " +
                "FROM " + TABLE_EVM_LOCATION + " WHERE user_id = ? " +
                "UNION ALL " +
                "SELECT LOCATION_NAME, LAT, LNG, TAKEN_DATE, 'Auto Live' AS src, uploaded " +
                "FROM " + TABLE_LIVE_MOVEMENT_HISTORY + " WHERE user_id = ? " +
                "UNION ALL " +
                "SELECT 'Queued Live Update', LAT, LNG, TAKEN_DATE, 'Auto Live' AS src, '0' AS uploaded " +
                "FROM " + TABLE_LIVE_MOVEMENT_QUEUE + " WHERE user_id = ? " +
                "ORDER BY TAKEN_DATE ASC";

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(qry, new String[]{uid, uid, uid});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String title = cursor.getString(0);
                    String latStr = cursor.getString(1);
                    String lngStr = cursor.getString(2);
                    String takenDate = cursor.getString(3);
                    String source = cursor.getString(4);
                    String uploaded = cursor.getString(5);

                    try {
                        // parseDouble throws on null or non-numeric text. The catch below swallows
                        // it, so that row is skipped.
                        double lat = Double.parseDouble(latStr);
                        double lng = Double.parseDouble(lngStr);
                        // Skip unparsable and (0, 0) coordinates
                        if (Double.isNaN(lat) || Double.isNaN(lng) || (Math.abs(lat) < 0.0001 && Math.abs(lng) < 0.0001)) {
                            // Inside a do-while, continue jumps to the moveToNext test, so the
                            // loop goes on. Example: lat "0.00005" with lng "-0.00002" is dropped,
                            // but "0.0002" with "0" is kept, because both values must be near zero
                            // to be dropped.
                            continue;
                        }
                        // A blank or null title falls back to the source label. synced is true
                        // only for the exact text "1".
                        points.add(new TravelPoint(
                                title != null && !title.trim().isEmpty() ? title : source,
                                lat,
                                lng,
                                takenDate != null ? takenDate : "",
                                source,
                                "1".equals(uploaded)
                        ));
                    } catch (Exception ignored) {
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return points;
    }

    /**
     * Immutable value built by getTravelHistory, holding one point's label, parsed coordinates,
     * date, source and sync state.
     */
    public static class TravelPoint {
        public final String title;
        public final double lat;
        public final double lng;
        public final String takenDate;
        public final String source;
        public final boolean synced;

        public TravelPoint(String title, double lat, double lng, String takenDate, String source, boolean synced) {
            this.title = title;
            this.lat = lat;
            this.lng = lng;
            this.takenDate = takenDate;
            this.source = source;
            this.synced = synced;
        }
    }

    /**
     * Returns an open, unordered cursor of the current user's pending vehicle rows with all twelve
     * upload columns. The caller must close it.
     */
    public Cursor getDriverDetail() {

        SQLiteDatabase myDataBase = this.getReadableDatabase();
        String userId = getCurrentUserIdSafe();
        String qry = "select _id ," +
                "STATE_CODE ," +
                "DISTRICT_ID ," +
                "TRUCK_NO ," +
                "DRIVER_NAME ," +
                "MOBILE_NO ," +
                "LICENCE_NO ," +
                "FROM_AD ," +
                "TO_AD ," +
                "user_id ," +
                "device_id ," +
                "TAKEN_DATE from " + TABLE_VEHICLE + " where uploaded = 0 and user_id = ?";

        return myDataBase.rawQuery(qry, new String[]{userId});
    }

    /**
     * Same contract as getDriverDetail, applied to pending location rows. The column order matters
     * to whoever reads the cursor by index.
     */
    public Cursor getEVMLocation() {

        SQLiteDatabase myDataBase = this.getReadableDatabase();
        String userId = getCurrentUserIdSafe();
        String qry = "select _id ," +
                "STATE_CODE ," +
                "DISTRICT_ID ," +
                "LOCATION_NAME ," +
                "LAT ," +
                "LNG ," +
                "user_id ," +
                "device_id ," +
                "TAKEN_DATE ," +
                "FROM_AD ," +
                "TO_AD from " + TABLE_EVM_LOCATION + " where uploaded = 0 and user_id = ?";

        return myDataBase.rawQuery(qry, new String[]{userId});

    }

    /**
     * Returns the current user's pending received rows with seventeen columns. The ECIL columns
     * come after ReceivedFrom in this select, not next to the other counts.
     */
    public Cursor getEVMReceived() {

        SQLiteDatabase myDataBase = this.getReadableDatabase();
        String userId = getCurrentUserIdSafe();
        String qry = "select _id ," +
                "STATE_CODE ," +
                "DISTRICT_ID ," +
                "COMPANY ," +
                "MODEL ," +
                "BU_RECEIVED ," +
                "CU_RECEIVED ," +
                "RECEIVED_DATE ," +
                "LAT ," +
                "LNG ," +
                "user_id ," +
                "device_id ," +
                "TAKEN_DATE ," +
                "ReceivedFrom ," +
                "ECIL_BU_RECEIVED ," +
                "ECIL_CU_RECEIVED ," +
                "REMARK from " + TABLE_EVM_RECEIVED + " where uploaded = 0 and user_id = ?";

        return myDataBase.rawQuery(qry, new String[]{userId});

    }

    /**
     * Removes every login row no matter which user added it. The table itself stays.
     */
    public void delete() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_LOGIN);
    }

    /**
     * Same as the overload below, using the current session user, or "" when there is no session.
     */
    public Cursor getNoOfPendingUpload() {
        return getNoOfPendingUpload(getCurrentUserIdSafe());
    }

    public Cursor getNoOfPendingUpload(String userId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String uid = userId != null ? userId : "";
        // Always returns exactly one row, with counts a, b and c for the location, received and
        // vehicle tables. A count is 0 when that table has no pending rows for the user.
        String qry = "select (select count(*) from " + TABLE_EVM_LOCATION + " where uploaded = 0 and user_id = ?) as 'a'," +
                "(select count(*) from " + TABLE_EVM_RECEIVED + " where uploaded = 0 and user_id = ?) as 'b'," +
                "(select count(*) from " + TABLE_VEHICLE + " where uploaded = 0 and user_id = ?) as 'c'";
        return db.rawQuery(qry, new String[]{uid, uid, uid});
    }

    public Cursor getNoOfUpdatesToBeSent() {
        SQLiteDatabase db = this.getWritableDatabase();
        String qry = "select (select count(*) from " + TABLE_MASTER + "  where uploaded = 0) as 'a'";
        return db.rawQuery(qry, null);
    }

    public int getTotalBox(String BoxNo) {
        String[] columns = {"_id"};
        SQLiteDatabase db = this.getWritableDatabase();
        String selection = "BOX_NO = ? ";
        String[] selectionArgs = {BoxNo};

        Cursor cursor = db.query(TABLE_EVM_LOCATION, //Table to query
                columns,    //columns to return
                selection,  //columns for the WHERE clause
                selectionArgs,  //values for the WHERE clause
                null,   //group the rows
                null,   //filter by row groups
                null);  //sort order


        int cursorCount = cursor.getCount();

        cursor.close();
        db.close();

        return cursorCount;
    }

    public int getTotalReceivedBox(String BoxNo) {
        String[] columns = {"_id",};
        SQLiteDatabase db = this.getWritableDatabase();
        String selection = "BOX_NO = ? ";
        String[] selectionArgs = {BoxNo};

        Cursor cursor = db.query(TABLE_EVM_RECEIVED, //Table to query
                columns,    //columns to return
                selection,  //columns for the WHERE clause
                selectionArgs,  //values for the WHERE clause
                null,   //group the rows
                null,   //filter by row groups
                null);  //sort order


        int cursorCount = cursor.getCount();

        cursor.close();
        db.close();
        return cursorCount;
    }

    public boolean validateUser() {
        String[] columns = {
                "_id",
        };

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.query(TABLE_MASTER, //Table to query
                columns,    //columns to return
                null,  //columns for the WHERE clause
                null,  //values for the WHERE clause
                null,   //group the rows
                null,   //filter by row groups
                null);  //sort order


        int cursorCount = cursor.getCount();

        cursor.close();
        db.close();

        if (cursorCount > 0)
            return true;
        else
            return false;
    }

    /**
     * Marks one row as uploaded, which takes it out of every pending query and count. tblName must
     * name a table with an uploaded column, such as the location, received or vehicle table.
     */
    public void update(String id, String tblName) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("uploaded", "1");
        db.update(tblName, values, "_id = ?", new String[]{String.valueOf(id)});
    }

    public void update(String id, String tblName, String reason) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        db.update(tblName, values, "_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Removes one vehicle row by _id, whether or not it has been uploaded.
     */
    public void delete(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_VEHICLE, "_id = ?", new String[]{String.valueOf(id)});
    }

    public void changePassword(String password) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        db.close();

    }

    public void insertPin(String pin) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        db.close();
    }

}
