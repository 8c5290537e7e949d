/*
 * Shows how many local records are waiting to upload, lists driver entries for deletion, and
 * pushes pending rows from three local tables to a web service. onCreate binds the views and fills
 * the counters through getUpdatesToSend. Tapping the driver row runs fillList, which builds the
 * RecyclerView. The submit button starts sendDataAsync, which uploads row by row and marks each
 * accepted row through the database helper. onPostExecute then refreshes the counters and, if the
 * list is showing, the list. The fields datamodel and adp are shared by fillList, the delete
 * listener and onPostExecute, so whichever call ran last decides which list they point at.
 */
package ser.dhanu.sec.evmtracking.activity;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ser.dhanu.sec.evmtracking.EVMApp;
import ser.dhanu.sec.evmtracking.R;
import ser.dhanu.sec.evmtracking.adapter.AdapterListReport;
import ser.dhanu.sec.evmtracking.model.Driver;
import ser.dhanu.sec.evmtracking.utility.Constants;
import ser.dhanu.sec.evmtracking.webservice.callWebService;

public class SyncActivity extends AppCompatActivity {

    private TextView _txtPendingDaily, _txtPendingEVM, _txtPendingDriver, _txtInOut,_txtRegEmp;
    private LinearLayout llDriver;
    private String _path = "";
    private Button _btnSubmit;
    AdapterListReport adp;
    List<Driver> datamodel;
    RecyclerView mRecyclerView;
    AppCompatImageView close_btn;
    /**
     * Holds this activity so the anonymous listeners can pass it as a context, because inside them
     * "this" is the listener.
     */
    private AppCompatActivity appCompatActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constants.setSystemBarColor(SyncActivity.this);
        setContentView(R.layout.activity_sync);

        appCompatActivity=this;
        close_btn = findViewById(R.id.close_btn);
        mRecyclerView = findViewById(R.id.historyRecyclerView);
        _txtPendingDaily = findViewById(R.id.txtTotalEmp);
        _txtPendingEVM = findViewById(R.id.txtTAttendance);
        _txtPendingDriver = findViewById(R.id.txtUnsync);
        _txtInOut = findViewById(R.id.txtInOut);
        _txtRegEmp = findViewById(R.id.txtRegEmp);
        _btnSubmit = findViewById(R.id.btnSave);

        llDriver = findViewById(R.id.llDriver);
        llDriver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fillList();

            }
        });

        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        _btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The connectivity check runs before the task starts, so with no network nothing
                // is disabled and only a toast appears.
                if (Constants.isInternetAvailable(SyncActivity.this))
                    new sendDataAsync().execute(1, 1, 1);
                else
                    Toast.makeText(SyncActivity.this, "Sorry! You are unable to connect Internet.", Toast.LENGTH_LONG).show();
            }
        });

        // The counters are loaded here once and reloaded after each delete and each upload.
        getUpdatesToSend();
    }

    /**
     * Reads only the first row of the pending-count cursor, mapping column 0 to the daily counter,
     * column 1 to the EVM counter and column 2 to the driver counter. With no session the user id
     * is an empty string. If the cursor is null or empty, the text views keep whatever they showed
     * before.
     */
    public void getUpdatesToSend() {
        Cursor c = null;
        try {
            String userId = EVMApp.getSession() != null ? EVMApp.getSession().getUserID() : "";
            c = EVMApp.getDbHelper().getNoOfPendingUpload(userId);

            if (c != null && c.moveToFirst()) {
                _txtPendingDaily.setText(c.getString(0));
                _txtPendingDriver.setText(c.getString(2));
                _txtPendingEVM.setText(c.getString(1));
            }
        } finally {
            // Closing in finally releases the cursor even if reading a column throws.
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
    }

    /**
     * Builds a new adapter from a fresh database query on every call and replaces datamodel. The
     * delete listener must therefore be attached again each time, because the old adapter and its
     * listener are dropped.
     */
    private void fillList() {
        datamodel = EVMApp.getDbHelper().getDriverList("");
        adp = new AdapterListReport(appCompatActivity, datamodel);
        mRecyclerView.setAdapter(adp);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(appCompatActivity));

        setDeleteListener(adp);
    }

    /**
     * Only a tag equal to "D", in any letter case, opens the confirmation dialog; other tags do
     * nothing.
     */
    private void setDeleteListener(AdapterListReport adp) {
        adp.setOnItemClickListener(new AdapterListReport.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final Driver obj, final int pos, final String Tag) {
                if (Tag.equalsIgnoreCase("D")) {
                    new AlertDialog.Builder(appCompatActivity).setTitle("EVM").setMessage("Are you sure want to delete ?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The database row is deleted first. If pos is out of range, the
                            // on-screen list is left as it is, but the row is still gone and the
                            // counters still refresh.
                            EVMApp.getDbHelper().delete(obj.Slno);
                            try {
                                if (pos >= 0 && pos < datamodel.size()) {
                                    datamodel.remove(pos);
                                    adp.notifyItemRemoved(pos);
                                    // Rebinds the rows after the removed one so the positions they
                                    // report on later clicks match the shortened list.
                                    adp.notifyItemRangeChanged(pos, datamodel.size());
                                }
                                getUpdatesToSend();
                            } catch (IndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }
                            Toast.makeText(appCompatActivity, "Deleted", Toast.LENGTH_LONG).show();
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Runs the upload off the main thread. The cursor field is reassigned for each table, and the
     * web service client is dropped once the task finishes.
     */
    private class sendDataAsync extends AsyncTask<Integer, Integer, Integer> {
        Cursor c;
        callWebService cws = new callWebService();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Disabling the button stops a second upload from starting while this one runs;
            // onPostExecute enables it again.
            _btnSubmit.setEnabled(false);
            EVMApp.getInstance().progressON(SyncActivity.this, "Uploading");
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            int cnt = 0;
            String rslt = "";
            String tableName = "";

            // Tables are sent in a fixed order: locations, then received EVMs, then vehicle or
            // driver rows. tableName tells update which table the accepted row belongs to.
            for (int i = 1; i <= 3; i++) {
                c = null;
                try {
                    switch (i) {
                        case 1:
                            tableName = "evm_location";
                            c = EVMApp.getDbHelper().getEVMLocation();
                            break;
                        case 2:
                            tableName = "evm_received";
                            c = EVMApp.getDbHelper().getEVMReceived();
                            break;
                        case 3:
                            tableName = "vehicle";
                            c = EVMApp.getDbHelper().getDriverDetail();
                            break;
                        default:
                            break;
                    }

                    // Column 0 is the row key used to mark the row as sent. The following columns
                    // go to the service in order: 10 for locations, 16 for received EVMs and 11
                    // for drivers.
                    if (c != null && c.moveToFirst()) {
                        do {
                            try {
                                if (i == 1)
                                    rslt = cws.InsertLocation(c.getString(1), c.getString(2), c.getString(3),
                                            c.getString(4), c.getString(5), c.getString(6), c.getString(7),
                                            c.getString(8), c.getString(9), c.getString(10));
                                else if (i == 2)
                                    rslt = cws.InsertEVMReceived(c.getString(1), c.getString(2), c.getString(3),
                                            c.getString(4), c.getString(5), c.getString(6), c.getString(7),
                                            c.getString(8), c.getString(9), c.getString(10), c.getString(11),
                                            c.getString(12), c.getString(13), c.getString(14), c.getString(15),
                                            c.getString(16));
                                else if (i == 3)
                                    rslt = cws.InsertDriverDetail(c.getString(1),c.getString(2),c.getString(3),
                                            c.getString(4),c.getString(5),c.getString(6),c.getString(7),
                                            c.getString(8),c.getString(9),c.getString(10),c.getString(11));

                                // A row counts only when the reply is exactly the one-character
                                // string "1". For example, "1" passes, while "0", "10" and "" do
                                // not. A single non-digit such as "x" makes parseInt throw, and
                                // the catch below swallows it. A row that is not accepted is not
                                // updated, so it stays pending for the next sync.
                                if (rslt != null && rslt.length() == 1 && Integer.parseInt(rslt) == 1) {
                                    cnt++;
                                    EVMApp.getDbHelper().update(c.getString(0), tableName);
                                    // Reports the running total of accepted rows across all tables
                                    // so far.
                                    publishProgress(cnt);
                                }
                            } catch (Exception e) {
                                // The catch is inside the row loop, so one failing row does not
                                // stop the remaining rows or tables.
                                e.printStackTrace();
                            }
                        } while (c.moveToNext());
                    } else
                        publishProgress(cnt);
                } finally {
                    // Each table's cursor is closed before the loop moves on to the next table.
                    if (c != null && !c.isClosed()) {
                        c.close();
                    }
                }

            }
            // Total accepted rows across all three tables. For example, 2 locations plus 0
            // received plus 1 driver returns 3.
            return cnt;
        }


        @Override
        protected void onPostExecute(Integer result) {
            // The progress dialog is dismissed before the activity check, so it is cleared even
            // when the screen is already closing.
            EVMApp.getInstance().progressOFF();
            cws = null;
            // The task can outlive the activity, so views are touched only while the activity is
            // neither finishing nor destroyed.
            if (!isFinishing() && !isDestroyed()) {
                _btnSubmit.setEnabled(true);
                getUpdatesToSend();
                // The list is reloaded only if it was opened before, since adp stays null until
                // fillList first runs.
                if (adp != null)
                    fillList();

                if (result != null && result > 0) {
                    Toast.makeText(SyncActivity.this, result + " record(s) uploaded successfully.", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(SyncActivity.this, "No pending records uploaded.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    /**
     * Capitalizes each run of ASCII letters: the first letter becomes upper case and the rest
     * lower case, while digits, spaces and symbols pass through unchanged. For example, "hELLO
     * wORLD-x1" becomes "Hello World-X1". appendTail adds whatever follows the last match.
     */
    private String capitalize(String capString) {
        StringBuffer capBuffer = new StringBuffer();
        Matcher capMatcher = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE).matcher(capString);
        while (capMatcher.find()) {
            capMatcher.appendReplacement(capBuffer, capMatcher.group(1).toUpperCase() + capMatcher.group(2).toLowerCase());
        }

        return capMatcher.appendTail(capBuffer).toString();
    }

}
