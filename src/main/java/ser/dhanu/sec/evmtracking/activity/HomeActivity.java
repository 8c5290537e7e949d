/*
 * Shows one of three lists of locally stored records in a single RecyclerView, switched by three
 * chips, and opens on the EVM received list. Each fill method reloads its list from the database
 * helper, passing an empty string, then installs a fresh adapter and a new LinearLayoutManager and
 * swaps between the list and an empty placeholder. Only the driver list gets a delete handler. A
 * confirmed delete removes the database row first, then drops the item from the in-memory list and
 * notifies that adapter.
 */
package ser.dhanu.sec.evmtracking.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;

import java.util.List;

import ser.dhanu.sec.evmtracking.EVMApp;
import ser.dhanu.sec.evmtracking.R;
import ser.dhanu.sec.evmtracking.adapter.AdapterDailyUpdates;
import ser.dhanu.sec.evmtracking.adapter.AdapterEVMRecieved;
import ser.dhanu.sec.evmtracking.adapter.AdapterListReport;
import ser.dhanu.sec.evmtracking.model.DailyUpdates;
import ser.dhanu.sec.evmtracking.model.Driver;
import ser.dhanu.sec.evmtracking.model.EVM;
import ser.dhanu.sec.evmtracking.utility.Constants;

public class HomeActivity extends AppCompatActivity {
    AppCompatImageView close_btn;
    RecyclerView mRecyclerView;
    List<EVM> datamodel;
    List<Driver> datamodel_driver;
    List<DailyUpdates> datamodel_daily;
    AdapterDailyUpdates adapter;
    AdapterEVMRecieved adp;
    AdapterListReport adapter_driver;
    /**
     * Holds this activity so the anonymous listeners below can pass it as the Context for
     * adapters, dialogs and toasts, where `this` would be the listener itself.
     */
    private AppCompatActivity appCompatActivity;
    /**
     * Placeholder shown instead of the list when the loaded data is null or empty; it is
     * null-checked before use in case the layout lacks it.
     */
    View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constants.setSystemBarColor(this);
        setContentView(R.layout.activity_home);
        appCompatActivity = HomeActivity.this;

        close_btn = findViewById(R.id.close_btn);
        mRecyclerView = findViewById(R.id.historyRecyclerView);
        emptyView = findViewById(R.id.emptyView);

        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Chip mark = findViewById(R.id.mark);
        Chip details = findViewById(R.id.details);
        Chip driver = findViewById(R.id.driver);

        driver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fillList();
            }
        });

        mark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               fillEVMList();
            }
        });

        details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              fillDailyUpdatesList();
            }
        });
        // Initial content matches a press of the mark chip.
        fillEVMList();
    }

    /**
     * Exactly one of placeholder and list is visible. GONE also removes the hidden view from
     * layout, so the visible one can take its space.
     */
    private void toggleEmptyState(boolean isEmpty) {
        if (emptyView != null) {
            emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        }
        mRecyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    private void fillDailyUpdatesList(){
        // Each chip press queries the database again, so the list reflects current rows. A null
        // result is treated as empty below.
        datamodel_daily=EVMApp.getDbHelper().getDailyUpdatesList("");
        adapter = new AdapterDailyUpdates(appCompatActivity, datamodel_daily);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setHasFixedSize(true);
        // A new layout manager is set on every switch, together with the new adapter.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(appCompatActivity));
        toggleEmptyState(datamodel_daily == null || datamodel_daily.isEmpty());
    }

    private void fillEVMList(){
        datamodel = EVMApp.getDbHelper().getEVMReceivedList("");
        adp = new AdapterEVMRecieved(appCompatActivity, datamodel);
        mRecyclerView.setAdapter(adp);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(appCompatActivity));
        toggleEmptyState(datamodel == null || datamodel.isEmpty());
    }

    private void fillList() {
        datamodel_driver = EVMApp.getDbHelper().getDriverList("");
        adapter_driver = new AdapterListReport(appCompatActivity, datamodel_driver);
        mRecyclerView.setAdapter(adapter_driver);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(appCompatActivity));
        // Each call builds a new adapter, so the delete listener must be attached again each time.
        setDeleteListener(adapter_driver);
        toggleEmptyState(datamodel_driver == null || datamodel_driver.isEmpty());
    }

    private void setDeleteListener(final AdapterListReport adp){
        adp.setOnItemClickListener(new AdapterListReport.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Driver obj, final int pos, String Tag) {
                // Only a tap tagged "D", compared case-insensitively, opens the confirmation;
                // other tags are ignored.
                if(Tag.equalsIgnoreCase("D")){
                    new AlertDialog.Builder(appCompatActivity)
                            .setTitle("EVM")
                            .setMessage("Are you sure want to delete ?")
                            .setPositiveButton("Yes",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            // The row is deleted by its Slno before the list is
                                            // touched. If pos is out of range, the on-screen
                                            // removal is skipped but "Deleted" is still shown, for
                                            // example pos 5 on a five-item list.
                                            EVMApp.getDbHelper().delete(obj.Slno);
                                            try {
                                                if(pos >= 0 && pos < datamodel_driver.size()){
                                                    datamodel_driver.remove(pos);
                                                    adp.notifyItemRemoved(pos);
                                                    // Rebinds the rows after the removed one, since each
                                                    // of them moved up one position.
                                                    adp.notifyItemRangeChanged(pos, datamodel_driver.size());
                                                }
                                                // Removing the last row replaces the list with the
                                                // placeholder.
                                                toggleEmptyState(datamodel_driver.isEmpty());
                                            } catch (IndexOutOfBoundsException e) {
                                                e.printStackTrace();
                                            }
                                            Toast.makeText(appCompatActivity, "Deleted", Toast.LENGTH_LONG).show();
                                        }
                                    })
                            .setNegativeButton("No",new DialogInterface.OnClickListener() {
                                // "No" does nothing beyond the dialog's own dismissal.
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                }
                            })
                            .show();
                }
            }
        });
    }
}
