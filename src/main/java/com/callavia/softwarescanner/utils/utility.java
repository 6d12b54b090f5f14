/*
 * Static helpers for login state, network and storage checks, and preferences. saveSession writes
 * the session id, its expiry and an encoded login day. IsSessionActive and IsLoggedInToday later
 * read those values back. The two Login overloads build a JSON credential body and send it
 * asynchronously through communicator.LoginRequest, which delivers the outcome to the caller's
 * IAsyncResponse.
 */
package com.callavia.softwarescanner.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.callavia.softwarescanner.R;
import com.callavia.softwarescanner.constants;
import com.callavia.softwarescanner.interfaces.IAsyncResponse;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONObject;

public class utility {

	//check if logged in today
    public static boolean IsLoggedInToday(SharedPreferences pref) {
        //get last login day, as year * 1000 + day of year
        int lastloginday = pref.getInt("lastloginday", 0);

        //get today
        Calendar now = Calendar.getInstance();
        // Encodes the day as year * 1000 + day of year. For example, day 45 becomes year * 1000 +
        // 45. Day of year is at most 366, so distinct days never collide. The default of 0 never
        // equals a real day.
        int today = now.get(Calendar.YEAR) * 1000 + now.get(Calendar.DAY_OF_YEAR);

        if( today == lastloginday)
        {
            return true;
        } else {
            return false;
        }

    }
    //Is authenticated
    public static boolean IsSessionActive( SharedPreferences pref){
        // A missing key gives 0, so without a stored expiry the session always reads as inactive.
        // The expiry must be in epoch milliseconds, the same unit as now.
        long session_expiry = pref.getLong("session_expiry", 0);
        // check expiry state - once now has reached the expiry the session is over
        long now = new GregorianCalendar().getTimeInMillis();
        if(now < session_expiry){
            Log.v("Utils", "Session is still active");
            return true;
        }
        return false;
    }
	//check if logindetails are stored or not
	public static boolean IsLoginSet(SharedPreferences loginPrefs){
		String keyword = loginPrefs.getString("logindatabase", "0");
		// A missing key defaults to "0", so an absent value and a literally stored "0" both count
		// as not set.
		if(keyword.equals("0")){
			return false; 
		}else{
			return true;
		}
	}

    //check if google play service is available
    public static boolean checkPlayServices(Context myContext, Activity myActivity)
    {
        boolean status = true;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(myContext);
        // Any non-success result returns false. Recoverable errors show the Play Services dialog
        // with PLAY_SERVICES_RESOLUTION_REQUEST so the activity can match the result. Other errors
        // only show a toast.
        if (resultCode != ConnectionResult.SUCCESS)
        {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
            {
                GooglePlayServicesUtil.getErrorDialog(resultCode, myActivity, constants.PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            else
            {
                Toast.makeText(myContext,
                        myContext.getString(R.string.googleplay_error_msg), Toast.LENGTH_LONG)
                        .show();
            }
            status = false;
        }
        return status;
    }

    /**
     * Sends {"params": {login, db, password, user_agent}} built from stored credentials, with
     * defaults for missing keys. The response arrives later through responseHandler. If building
     * the body throws, the exception is only printed and no request is sent.
     */
    public static void Login(SharedPreferences pref, final IAsyncResponse responseHandler){

        try{
            JSONObject params_post = new JSONObject();
            JSONObject post = new JSONObject();

            params_post.put("login", pref.getString("loginusername", "0"));
            params_post.put("db", pref.getString("logindatabase", "hospitals"));
            params_post.put("password", pref.getString("loginpassword", "0"));
            params_post.put("user_agent", "mobile");
            post.put("params", params_post);

            new communicator.LoginRequest(constants.LOGIN_URL, post, responseHandler).execute();

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Same request body, but the password comes from the caller instead of preferences, and a
     * missing username falls back to "admin".
     */
    public static void Login(Context context, SharedPreferences pref, String login_password, final IAsyncResponse responseHandler){

        //login, db, pw and user_agent are passed as JSON params

        try{
            JSONObject params_post = new JSONObject();
            JSONObject post = new JSONObject();

            params_post.put("login", pref.getString("loginusername", "admin"));
            params_post.put("db", pref.getString("logindatabase", "hospitals"));
            params_post.put("password", login_password);
            params_post.put("user_agent", "mobile");
            post.put("params", params_post);

            new communicator.LoginRequest(constants.LOGIN_URL, post, responseHandler).execute();
			
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public static boolean saveSession(SharedPreferences pref, String session_id, long expires_at) {
        boolean status = true;

        // An empty id stores nothing and returns false. A null id throws here, because isEmpty is
        // called on it.
        if(session_id.isEmpty())
        {
            status = false;
        } else {
            // store session id and its expiry time
            SharedPreferences.Editor editor = pref.edit();

            editor.putString("session_id", session_id);
            editor.putLong("session_expiry", expires_at);
            //get current day
            Calendar now = Calendar.getInstance();
            int today = now.get(Calendar.YEAR) * 1000 + now.get(Calendar.DAY_OF_YEAR);
            // Uses the same day encoding as IsLoggedInToday, so that check returns true for the
            // rest of this calendar day.
            editor.putInt("lastloginday", today);
            // apply commits in memory at once and writes to disk in the background, so reads right
            // after this call already see the new values.
            editor.apply();
        }
        return status;
    }

    public static String getPreference(Context context, String key)
    {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Reads the app's default preference file, not the login file, and returns "SPP_TERMINAL"
        // when the key is absent.
        return prefs.getString(key,"SPP_TERMINAL");
    }

    public static boolean getBooleanPreference(Context context, String key)
    {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // An absent key reads as true.
        return prefs.getBoolean(key, true);
    }

    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only a fully mounted state counts as writable. Read-only media fail this check but pass
        // isExternalStorageReadable.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    public static boolean checkInternet(Context context) {
        boolean status = false;
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager, no active network or a network that is not connected all give false.
        if (connMgr != null) {
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()){
                status = true;
            }
        }
        return status;
    }
}
