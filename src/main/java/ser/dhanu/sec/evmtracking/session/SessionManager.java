/*
 * Stores the login flag, user id, district and state, visited district and state, and four EVM
 * count values in one private SharedPreferences file. Each setter writes one key through a shared
 * editor and commits it at once; each getter reads its key back, giving "" or false when the key
 * is absent. Separate instances share data only through that file, so a value one instance commits
 * is seen by any other.
 */
package ser.dhanu.sec.evmtracking.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SessionManager {
    private static String TAG = SessionManager.class.getSimpleName();

    SharedPreferences pref;

    SharedPreferences.Editor editor;

    Context _context;

    /**
     * MODE_PRIVATE limits the file to this app.
     */
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    /**
     * Every key below lives in this one file; renaming it would leave earlier stored values
     * unread.
     */
    private static final String PREF_NAME = "DhanuLogin";

    private static final String KEY_IS_LOGGEDIN = "isLoggedIn";

    private static final String KEY_PASSWORD = "Password";
    private static final String KEY_USERID = "UserID";
    private static final String KEY_DIST = "DIST";
    private static final String KEY_STATE = "STATE";
    private static final String KEY_VISIT_DIST = "VISIT_DIST";
    private static final String KEY_VISIT_STATE = "VISIT_STATE";
    private static final String KEY_BEL_BU = "BEL_BU";
    private static final String KEY_BEL_CU = "BEL_CU";
    private static final String KEY_ECIL_BU = "ECIL_BU";
    private static final String KEY_ECIL_CU = "ECIL_CU";

    /**
     * The editor is taken once here and reused by every setter, each of which commits its own
     * change.
     */
    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void setLogin(boolean isLoggedIn) {
        // commit writes to disk synchronously on the calling thread; its boolean result is
        // ignored, so a failed write goes unreported.
        editor.putBoolean(KEY_IS_LOGGEDIN, isLoggedIn);
        editor.commit();
        Log.d(TAG, "User login session modified!");
    }

    public void setUserID(String UserId) {
        editor.putString(KEY_USERID, UserId);
        editor.commit();
        Log.d(TAG, "UserId modified!");
    }

    public void setPassword(String Password) {
        // The password is only sent at sign-in and nothing reads it back, so none is kept on the
        // device; this also clears one that an earlier sign-in left behind.
        editor.remove(KEY_PASSWORD);
        editor.commit();
        Log.d(TAG, "Password modified!");
    }

    /**
     * Like the other string setters, this puts one key and commits; a null argument removes the
     * key, so the getter then returns "".
     */
    public void setDist(String Dist) {
        editor.putString(KEY_DIST, Dist);
        editor.commit();
        Log.d(TAG, "Password modified!");
    }

    public void setState(String State) {
        editor.putString(KEY_STATE, State);
        editor.commit();
        Log.d(TAG, "Password modified!");
    }

    public void setVisitedDist(String VisitedDist) {
        editor.putString(KEY_VISIT_DIST, VisitedDist);
        editor.commit();
        Log.d(TAG, "Password modified!");
    }

    public void setVisitedState(String VisitedState) {
        editor.putString(KEY_VISIT_STATE, VisitedState);
        editor.commit();
        Log.d(TAG, "Password modified!");
    }

    public void setBELBU(String BELBU) {
        editor.putString(KEY_BEL_BU, BELBU);
        editor.commit();
        Log.d(TAG, "Password modified!");
    }

    public void setBELCU(String BELCU) {
        editor.putString(KEY_BEL_CU, BELCU);
        editor.commit();
        Log.d(TAG, "Password modified!");
    }

    public void setECILBU(String ECILBU) {
        editor.putString(KEY_ECIL_BU, ECILBU);
        editor.commit();
        Log.d(TAG, "Password modified!");
    }

    public void setECILCU(String ECILCU) {
        editor.putString(KEY_ECIL_CU, ECILCU);
        editor.commit();
        Log.d(TAG, "Password modified!");
    }

    public String getUserID() {
        return pref.getString(KEY_USERID, "");
    }

    /**
     * After setPassword has removed the key, this yields the empty default.
     */
    public String getPassword() {
        return pref.getString(KEY_PASSWORD, "");
    }

    public String getDist() {
        return pref.getString(KEY_DIST, "");
    }

    public String getState() {
        return pref.getString(KEY_STATE, "");
    }

    public String getVisitedDist() {
        return pref.getString(KEY_VISIT_DIST, "");
    }

    public String getVisitedState() {
        return pref.getString(KEY_VISIT_STATE, "");
    }

    public String getBELBU() {
        return pref.getString(KEY_BEL_BU, "");
    }

    public String getBELCU() {
        return pref.getString(KEY_BEL_CU, "");
    }

    public String getECILBU() {
        return pref.getString(KEY_ECIL_BU, "");
    }

    public String getECILCU() {
        return pref.getString(KEY_ECIL_CU, "");
    }

    /**
     * False until setLogin(true) has been committed, including when the file does not exist yet.
     */
    public boolean isLoggedIn() {
        return pref.getBoolean(KEY_IS_LOGGEDIN, false);
    }
}
