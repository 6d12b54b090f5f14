/*
 * Application subclass that, at process start, begins a Mint crash-reporting session, sets its
 * logging level and attaches the stored login username (or null) to crash reports.
 */
package com.callavia.softwarescanner.utils;

import android.app.Application;
import android.content.SharedPreferences;

import com.splunk.mint.Mint;

public class CrashReporting  extends Application {
    SharedPreferences loginPref;

    public void onCreate() {
        super.onCreate();

        Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
        loginPref = getSharedPreferences("login_filename", 0); // 0 - for private mode
        Mint.setLogging(100);
        Mint.addExtraData("Username",loginPref.getString("loginusername", null) );
    }
}
