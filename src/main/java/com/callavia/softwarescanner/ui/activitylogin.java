/*
 * Login screen that fills in saved credentials, offers two dialogs for stored settings, and hands
 * a valid login to the server helper. Each setting it reads or writes lives in the
 * "login_filename" SharedPreferences. The history dialog writes days_of_data and the settings
 * dialog writes barcode length, max weight and scanAtWard. onLogin writes the credentials, then
 * authenticate checks connectivity and calls utility.Login. processFinish, the IAsyncResponse
 * method, reads a JSON reply and, on a positive uid, saves the session and opens
 * activityroutemaster. The @BindView fields and @OnClick methods are wired by
 * activitylogin_ViewBinding when onCreate calls ButterKnife.bind.
 */
package com.callavia.softwarescanner.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.callavia.softwarescanner.R;
import com.callavia.softwarescanner.constants;
import com.callavia.softwarescanner.interfaces.IAsyncResponse;
import com.callavia.softwarescanner.utils.utility;

import org.json.JSONException;
import org.json.JSONObject;

public class activitylogin extends AppCompatActivity implements IAsyncResponse {
    private static final String mTag = "Codeland";
    /**
     * Assigned in onCreate and again in both dialogs, each time to the same "login_filename" file.
     */
    SharedPreferences loginPref;
    CheckBox keepLoggedIn;
    TextView copyrightTextView;

    @BindView(R.id.loginButton)
    ImageButton login;
    @BindView(R.id.historyButton)
    ImageButton historyButton;
    @BindView(R.id.username)
    EditText inputName;
    @BindView(R.id.password)
    EditText inputPassword;
    @BindView(R.id.input_layout_name)
    TextInputLayout inputLayoutName;
    @BindView(R.id.input_layout_password)
    TextInputLayout inputLayoutPassword;
    @OnClick(R.id.historyButton)
    public void openHistoryDialog(View view){
        loginPref = getSharedPreferences("login_filename", 0);
        // Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(activitylogin.this);
        LayoutInflater inflater = getLayoutInflater();
        final View layout = inflater.inflate(R.layout.history_dialog, null);
        builder.setView(layout);
        final EditText historyEditText = layout.findViewById(R.id.history_editText);
        // Shows the saved days_of_data, or 2 when none has been stored.
        historyEditText.setText(loginPref.getInt(constants.days_of_data, 2) + "");
        builder.setTitle("HISTORY");
        builder.setMessage("Number of days old history : ");

        // Add the buttons
        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String no_of_days = historyEditText.getText().toString();
                SharedPreferences.Editor loginEditor = loginPref.edit();
                // Empty input stores the default 2; text that is not a whole number only shows a
                // toast, so the key keeps its earlier value; typing "7" stores 7.
                if (!no_of_days.isEmpty()) {
                    try {
                        loginEditor.putInt(constants.days_of_data, Integer.parseInt(no_of_days));
                    } catch (NumberFormatException e) {
                        Toast.makeText(activitylogin.this, "Invalid number of days", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    loginEditor.putInt(constants.days_of_data, 2);
                }
                // Saves whatever was put, which is nothing after a parse failure.
                loginEditor.apply();

            }
        });

        AlertDialog dialog = builder.create();

        // Showing a dialog for an activity that is finishing fails with a bad window token, so
        // show is skipped then.
        if (!activitylogin.this.isFinishing()) {
            dialog.show();
        }
        // Touching outside no longer closes it, so the user leaves through Done or back.
        dialog.setCanceledOnTouchOutside(false);

    }
    @BindView(R.id.settingButton)
    ImageButton settingButton;
    /**
     * Editor shared by the settings dialog and its radio listeners; a new one is taken each time
     * the dialog opens, and only Done applies it.
     */
    SharedPreferences.Editor loginEditor;
    /**
     * Scan-at-ward choice, read from prefs in onCreate and changed by the settings radio buttons.
     */
    Boolean enableWard;

    @OnClick(R.id.settingButton)
    public void openSettingsDialog(View view){
        loginPref = getSharedPreferences("login_filename", 0);
        loginEditor = loginPref.edit();
        // Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(activitylogin.this);
        builder.setTitle("Settings");
        LayoutInflater inflater = getLayoutInflater();
        final View layout = inflater.inflate(R.layout.settings_dialog, null);
        builder.setView(layout);
        final EditText barcodeLength = layout.findViewById(R.id.barcode_length);
        // When nothing has been saved, the fields show 13 for barcode length and "50" for max
        // weight.
        barcodeLength.setText(loginPref.getInt("barcode_dialog", 13) + "");

        final EditText maxWeight = layout.findViewById(R.id.max_weight);
        maxWeight.setText(loginPref.getString("max_weight","50"));

        final RadioGroup scanAtRadioGroup = layout.findViewById(R.id.scanAtRadioGroup);
        final RadioButton enableWardRadio = layout.findViewById(R.id.enableRadioButton);
        final RadioButton disableWardRadio = layout.findViewById(R.id.disableRadioButton);

        // These buttons are checked before the change listener is attached, so the initial state
        // stages nothing.
        if(loginPref.getBoolean("scanAtWard",false)){
            enableWardRadio.setChecked(true);
        }else{
            disableWardRadio.setChecked(true);
        }

        scanAtRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // The click listeners are attached from inside the check-change callback; a choice
                // only stages scanAtWard in loginEditor, and it is written when Done applies the
                // editor.
                enableWardRadio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        enableWard = true;
                        loginEditor.putBoolean("scanAtWard",enableWard);
                    }
                });

                disableWardRadio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        enableWard = false;
                        loginEditor.putBoolean("scanAtWard",enableWard);
                    }
                });
            }
        });

        // Add the buttons
        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String barcodeLen = barcodeLength.getText().toString();

                String maxWeightText = maxWeight.getText().toString();
                // Same rule as the history dialog: empty stores 13, and a non-number shows a toast
                // and keeps the old length.
                if (!barcodeLen.isEmpty()) {
                    try {
                        loginEditor.putInt("barcode_dialog", Integer.parseInt(barcodeLen));
                    } catch (NumberFormatException e) {
                        Toast.makeText(activitylogin.this, "Invalid barcode length", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    loginEditor.putInt("barcode_dialog", 13);
                }
                // Max weight is stored as the raw text, even when it is empty or not numeric.
                loginEditor.putString("max_weight", maxWeightText);
                // This single apply also commits any scanAtWard choice staged by the radio
                // buttons.
                loginEditor.apply();
            }

        });
        AlertDialog dialog = builder.create();

        if (!activitylogin.this.isFinishing()) {
            dialog.show();
        }
        dialog.setCanceledOnTouchOutside(false);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        copyrightTextView = findViewById(R.id.copyright);
        copyrightTextView.setText(getString(R.string.copyright, "3.0.4"));

        // Must follow setContentView, since binding looks the views up in the window's content.
        ButterKnife.bind(this);


        //checkbox to keep the user logged in.
        keepLoggedIn = findViewById(R.id.keep_logged_in);

        //Setting the username and password if "Keep me logged in" was enabled earlier.
        loginPref = getSharedPreferences("login_filename", 0);
        // Null defaults leave the fields empty when nothing has been saved.
        inputName.setText(loginPref.getString("loginusername", null));
        inputPassword.setText(loginPref.getString("loginpassword", null));
        keepLoggedIn.setChecked(loginPref.getBoolean("keeploggedin", false));
        enableWard = loginPref.getBoolean("scanAtWard",false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Validates the user credentials
     */
    @OnClick(R.id.loginButton)
    public void onLogin() {
        // Name is checked before password, so only one field error shows per tap; nothing is saved
        // or sent until both are filled.
        String name = inputName.getText().toString();
        String password = inputPassword.getText().toString();
        //validating the username

        if (name.isEmpty()) {
            inputName.setError("This field cannot be empty");
        }
        //Validating the password
        else if (password.isEmpty()) {
            inputPassword.setError("This field cannot be empty");
        } else {
            //Saving the credentials.
            SharedPreferences.Editor loginEditor = loginPref.edit();
            loginEditor.putString("loginusername", name);
            // The database name is fixed rather than taken from input.
            loginEditor.putString("logindatabase", "bangalore");
            //Saving the password, which the sync services read to log in again, and the Keep logged button credentials.
            loginEditor.putString("loginpassword", password);
            loginEditor.putBoolean("keeploggedin", keepLoggedIn.isChecked());
            // apply updates the in-memory preferences at once, so authenticate and utility.Login
            // see the new values before the disk write ends.
            loginEditor.apply();

            //authenticating the user
            authenticate();
        }



    }

    /**
     * Authenticates user with the server
     */
    public void authenticate() {
        //check internet
        if (checkInternet()) {
            // The activity is passed as both the first and the last argument; it implements
            // IAsyncResponse, whose processFinish method is below.
            if (loginPref != null)
                utility.Login(this, loginPref, inputPassword.getText().toString(), this);
        } else {
            Toast.makeText(activitylogin.this, "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * MoveToRouteMaster
     */
    public void MoveToRouteMaster() {
        Intent routemasterIntent = new Intent(getApplicationContext(), activityroutemaster.class);
        startActivity(routemasterIntent);
        // Finishing removes the login screen, so back from the route master does not return here.
        finish();
    }

    /**
     * processFinish
     *
     * @param jsonObject
     */
    @Override
    public void processFinish(JSONObject jsonObject) {

        // Branches on the type of result.uid through exceptions: false means bad credentials,
        // while a numeric uid makes getBoolean throw JSONException, so a successful login is
        // handled in that catch. {"result":{"uid":false}} shows Invalid Credentials;
        // {"result":{"uid":7,...}} saves the session; a uid of true passes both checks and does
        // nothing.
        try {
            //Uid is a boolean returned in peculiar case of wrong credentials.
            if (!jsonObject.optJSONObject("result").getBoolean("uid")) {
                Toast.makeText(activitylogin.this, "Invalid Credentials", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            //parsing the json object.
            JSONObject json = jsonObject.optJSONObject("result");
            try {
                //uid = user id is something given to me after login for future use.
                if (json.getInt("uid") > 0) {
                    SharedPreferences sharedPref = getSharedPreferences("login_filename", 0);
                    // session_expiry falls back to 0 when absent, and the route master opens only
                    // when saveSession returns true.
                    if (utility.saveSession(sharedPref, json.getString("session_id"), json.optLong("session_expiry"))) {
                        MoveToRouteMaster();
                    }
                }
                // Saving the details for the user.
                SharedPreferences.Editor loginEditor = loginPref.edit();
                try {
                    // optString gives an empty string when company_registry is missing.
                    loginEditor.putString("company_registry", json.optString("company_registry"));
                } catch (NumberFormatException e2) {
                    Toast.makeText(activitylogin.this,"Invalid Hospital company registry", Toast.LENGTH_SHORT).show();
                    e2.printStackTrace();
                }
                loginEditor.apply();
            } catch (JSONException e1) {
                e1.printStackTrace();
                Toast.makeText(activitylogin.this, "Failed to login", Toast.LENGTH_SHORT).show();
            }
            // Logged on every pass through the numeric-uid path, including successful logins.
            Log.v(mTag, "Bad json response");
        } catch (NullPointerException e3) {
            e3.printStackTrace();
            Log.v(mTag, "Failed to login");
            Toast.makeText(activitylogin.this, "Failed to login", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Find out internet is available or not
     *
     * @return
     */
    public boolean checkInternet() {

        // True only when an active network exists and reports itself connected; a missing service
        // or no active network gives false.
        ConnectivityManager conn = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (conn != null) {
            NetworkInfo networkInfo = conn.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected())
                return true;
        }
        return false;
    }

}
