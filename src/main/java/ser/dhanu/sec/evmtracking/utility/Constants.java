package ser.dhanu.sec.evmtracking.utility;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import ser.dhanu.sec.evmtracking.R;
import ser.dhanu.sec.evmtracking.database.DatabaseHelper;

/**
 * Helpers shared by the screens: system bar, network, dates, dialogs, device id, spinners and the
 * state and district names stored at login.
 */
public class Constants {

    private static final String PREF_DEVICE = "device";
    private static final String KEY_DEVICE_UUID = "device_uuid";

    /** The signed-in user's id, set at login. */
    public static String UserID = "";

    public static void setSystemBarColor(Activity activity) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
    }

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * Today as yyyy-MM-dd, which sorts by date as text.
     */
    public static String getDateOnly() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static void showConfirmDialog(Activity activity, String title, String message, String confirmText,
                                         Runnable onConfirm) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(confirmText, (dialog, which) -> onConfirm.run())
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * A random id made on first use and kept, so the device always reports the same one.
     */
    public static synchronized String getDeviceUUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_DEVICE, Context.MODE_PRIVATE);
        String uuid = prefs.getString(KEY_DEVICE_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_UUID, uuid).apply();
        }
        return uuid;
    }

    /**
     * Fills the spinner with one item per row: column 1 shown, column 0 as its value. The cursor
     * is closed.
     */
    public static void fillSpinnerTextValueString(Spinner spinner, Cursor cursor, Context context) {
        List<textValueString> items = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                items.add(new textValueString(cursor.getString(1), cursor.getString(0)));
            }
        } finally {
            cursor.close();
        }
        spinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, items));
    }

    /**
     * The asset's text, or null when it can't be read.
     */
    public static String loadJSONFromAsset(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * No list of blocks ships with the app, so a block's shown text is its code.
     */
    public static String getBlockCode(String block, Context context) {
        return block != null ? block.trim() : "";
    }

    public static String getStateName(String state, Context context) {
        return findName(DatabaseHelper.getInstance(context).getState(), state);
    }

    public static String getDistrictName(String district, String state, Context context) {
        return findName(DatabaseHelper.getInstance(context).getDistrict(state != null ? state : ""), district);
    }

    /**
     * The name (column 1) of the row whose code (column 0) is the given one, or "". The cursor is
     * closed.
     */
    private static String findName(Cursor cursor, String code) {
        try {
            while (cursor.moveToNext()) {
                if (cursor.getString(0) != null && cursor.getString(0).equals(code)) {
                    return cursor.getString(1);
                }
            }
        } finally {
            cursor.close();
        }
        return "";
    }
}
