/*
 * Signs a user in against a web service and stores the returned profile locally. If the session
 * already says logged in, it goes straight to MainActivity; otherwise it requests runtime
 * permissions and waits for the login button. A press trims both inputs, checks that neither is
 * empty and that a connection exists, then runs LoginAsync. In the background the task calls
 * LoginAuthentication, parses the XML reply and inserts a login row for each "t" element. Back on
 * the main thread, a count above zero writes the values into the session, schedules the daily
 * update sync and opens MainActivity; zero shows an error toast.
 */
package ser.dhanu.sec.evmtracking.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.StringReader;
import java.util.Objects;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import ser.dhanu.sec.evmtracking.EVMApp;
import ser.dhanu.sec.evmtracking.MainActivity;
import ser.dhanu.sec.evmtracking.R;
import ser.dhanu.sec.evmtracking.permission.Ask;
import ser.dhanu.sec.evmtracking.utility.Constants;
import ser.dhanu.sec.evmtracking.utility.RunTimePermission;
import ser.dhanu.sec.evmtracking.webservice.callWebService;

/**
 * This is the Login Screen
 * @see AppCompatActivity
 */
public class LoginActivity extends AppCompatActivity {

    private static final String TAG = "LoginActivity";
    /**
     * Request code for starting MainActivity; onActivityResult finishes this screen when that
     * request returns RESULT_OK.
     */
    private static final int REQUEST_SIGNUP = 0;
    private TextInputLayout  _textInputUserId, _textInputPassword;
    private TextInputEditText _editTextUserId, _editTextPassword;
    private Button _btnLogin;
    private String UserID, Password;
    private String Dist="", Role="", DistID, DistName, BELBU, BELCU, ECILBU, ECILCU, Totalizer, SDMM;
    private String VisitDistID, VisitDistName, VisitStateID, VisitStateName, Block="", Desc="";
    private String Comp1, Comp2;
    private RunTimePermission runTimePermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constants.setSystemBarColor(this);
        // Returning after finish() skips the layout and the permission request for a session that
        // is already logged in.
        if (EVMApp.getSession().isLoggedIn()) {
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        // Asks for the listed permissions under request id 123, with debug output on.
        Ask.on(this)
                .debug(true)
                .id(123)
                .forPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.ACCESS_NETWORK_STATE",
                        "android.permission.INTERNET",
                        "android.permission.READ_PHONE_STATE",
                        "android.permission.ACCESS_FINE_LOCATION",
                        "android.permission.ACCESS_COARSE_LOCATION")
                .go();
        initViews();
    }

    private void initViews(){
        _textInputUserId = findViewById(R.id.textInputEmail);
        _textInputPassword = findViewById(R.id.textInputPassword);
        _editTextUserId = findViewById(R.id.editTextEmail);
        _editTextPassword = findViewById(R.id.editTextPassword);
        _btnLogin = findViewById(R.id.btnLogin);
        _btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // requireNonNull throws if getText() returns null. Trimming makes whitespace-only
                // input count as empty in validate().
                UserID = Objects.requireNonNull(_editTextUserId.getText()).toString().trim();
                Password = Objects.requireNonNull(_editTextPassword.getText()).toString().trim();
                login();
            }
        });
        // Repeats the logged-in redirect from onCreate.
        if (EVMApp.getSession().isLoggedIn()) {
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    public void login() {
        Log.d(TAG, "Login");
        // Validation runs before the connectivity check, so empty fields are flagged without any
        // network call.
        if (!validate()) {
            onLoginFailed();
            return;
        }
        if (Constants.isInternetAvailable(getApplicationContext())) {
            // The three arguments are ignored by doInBackground.
            new LoginAsync().execute(1, 1, 1);
        } else {
            Toast.makeText(this, "Sorry! You are unable to connect Internet.", Toast.LENGTH_LONG).show();
        }
    }

    public void onLoginSuccess() {
        _btnLogin.setEnabled(true);
        if (EVMApp.getInstance() != null) {
            // The daily update sync is scheduled only when the application instance exists.
            EVMApp.getInstance().scheduleDailyUpdateSync();
        }
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // finish() right after the start removes this screen from the back stack, so Back from
        // MainActivity does not return here.
        startActivityForResult(intent, REQUEST_SIGNUP);
        finish();
    }

    public void onLoginFailed() {
        Toast.makeText(getBaseContext(), "Login failed", Toast.LENGTH_LONG).show();
        _btnLogin.setEnabled(true);
    }

    /**
     * Both fields are always checked so both errors can show at once. With both empty, the
     * password field ends up focused because its requestFocus() runs last.
     */
    public boolean validate() {
        boolean valid = true;
        if (UserID.isEmpty()){
            _textInputUserId.setError("Enter valid User ID !!");
            _textInputUserId.requestFocus();
            valid = false;
        } else {
            _textInputUserId.setError(null);
        }
        if (Password.isEmpty()){
            _textInputPassword.setError("Enter valid Password !!");
            _textInputPassword.requestFocus();
            valid = false;
        } else {
            _textInputPassword.setError(null);
        }
        return valid;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SIGNUP) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private class LoginAsync extends AsyncTask<Integer, Integer, Integer> {
        /**
         * A new task is created for every login attempt, since an AsyncTask can execute only once.
         */
        callWebService cws = new callWebService();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Disabling the button blocks repeat taps while the request runs; onPostExecute turns
            // it back on.
            _btnLogin.setEnabled(false);
            EVMApp.getInstance().progressON(LoginActivity.this, "Authenticating");
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // Counts the matching elements; the caller treats 0 as a failed login.
            int cnt = 0;
            try {
                String rslt = cws.LoginAuthentication(UserID, Password);
                // A null or blank reply returns 0 without parsing, which leads to the
                // incorrect-credentials message.
                if(rslt == null || rslt.trim().isEmpty()) return 0;
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();
                xpp.setInput(new StringReader(rslt));
                int eventType = xpp.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if(eventType == XmlPullParser.START_TAG) {
                        // Attributes are read by position 0 to 10, so their order in the reply
                        // decides which field gets which value. An index beyond the element's
                        // attributes throws and is caught below.
                        if (xpp.getName().equalsIgnoreCase("t")) {
                            DistName = xpp.getAttributeValue(0);
                            DistID = xpp.getAttributeValue(1);
                            VisitStateName = xpp.getAttributeValue(2);
                            VisitStateID = xpp.getAttributeValue(3);
                            VisitDistName = xpp.getAttributeValue(4);
                            VisitDistID = xpp.getAttributeValue(5);
                            Comp2 = xpp.getAttributeValue(6);
                            ECILBU = xpp.getAttributeValue(7);
                            ECILCU = xpp.getAttributeValue(8);
                            Totalizer = xpp.getAttributeValue(9);
                            SDMM = xpp.getAttributeValue(10);
                            // Set on the background thread, as soon as the first matching element
                            // is found.
                            Constants.UserID = UserID;
                            // One insert per matching element. With several elements, the fields
                            // keep the last element's values for the session.
                            EVMApp.getDbHelper().insertLogin(VisitStateID, VisitDistID, VisitStateName, VisitDistName,
                                    Totalizer, SDMM, ECILBU, ECILCU);
                            cnt++;
                        }
                    }
                    eventType = xpp.next();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return cnt;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The progress indicator is dismissed before the finishing check, so it is never left
            // showing.
            EVMApp.getInstance().progressOFF();
            // If the activity is gone, the session is not written, although the login rows were
            // already inserted in the background.
            if (isFinishing() || isDestroyed()){ return; }
            _btnLogin.setEnabled(true);
            // Session values are written only on success; the state is set to an empty string.
            if(result!=null && result > 0){
                EVMApp.getSession().setLogin(true);
                EVMApp.getSession().setUserID(UserID);
                EVMApp.getSession().setPassword(Password);
                EVMApp.getSession().setDist(DistID);
                EVMApp.getSession().setState("");
                EVMApp.getSession().setVisitedDist(VisitDistID);
                EVMApp.getSession().setVisitedState(VisitStateID);
                EVMApp.getSession().setBELBU(Totalizer);
                EVMApp.getSession().setBELCU(SDMM);
                EVMApp.getSession().setECILBU(ECILBU);
                EVMApp.getSession().setECILCU(ECILCU);
                // The inputs are cleared before leaving this screen.
                _editTextUserId.setText(null);
                _editTextPassword.setText(null);
                Toast.makeText(LoginActivity.this, "You are Login successfully. !!", Toast.LENGTH_LONG).show();
                onLoginSuccess();
            } else {
                Toast.makeText(LoginActivity.this, "Incorrect user id or password. !!", Toast.LENGTH_LONG).show();
            }
        }
    }
}
