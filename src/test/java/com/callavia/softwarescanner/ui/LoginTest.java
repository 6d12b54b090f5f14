/*
 * Drives the login screen through the shared test base's login and click helpers and checks what
 * each outcome leaves behind. A right password must store a session and move on to the route
 * screen, and a wrong one must give a toast and store no session. Empty inputs must give field
 * errors, and a missing network must give a toast while the inputs are saved. Outcomes that depend
 * on the server's answer are waited for rather than read at once.
 */
package com.callavia.softwarescanner.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.callavia.softwarescanner.R;
import com.callavia.softwarescanner.ScannerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends ScannerTestBase {

    @Test
    public void rightPasswordStoresTheSessionAndOpensTheRouteScreen() throws Exception {
        activitylogin activity = login(USER, PASSWORD);
        SharedPreferences pref = app.getSharedPreferences("login_filename", 0);
        // This is polled because the session reaches the preferences only after the server has
        // answered; the later checks assume the other session keys are present once this one is.
        waitFor(10, () -> pref.contains("session_id"));

        // The stored expiry must lie after the current time, so a session that is already expired
        // fails the test.
        assertTrue(pref.getLong("session_expiry", 0) > System.currentTimeMillis());
        assertEquals("bangalore", pref.getString("company_registry", null));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(activityroutemaster.class.getName(), next.getComponent().getClassName());
        // The login screen must close itself once the route screen has been started.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPasswordShowsInvalidCredentials() throws Exception {
        activitylogin activity = login(USER, "wrong");
        // The toast follows the server's answer, so it is waited for; after it, no screen may have
        // been started and no session stored.
        waitFor(10, () -> "Invalid Credentials".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(!app.getSharedPreferences("login_filename", 0).contains("session_id"));
    }

    @Test
    public void emptyNameThenEmptyPasswordSetFieldErrors() {
        // Only the name is empty here, so the error is expected on the name field; the second half
        // fills in the name and empties the password to reach the password check.
        activitylogin activity = login("", PASSWORD);
        assertEquals("This field cannot be empty", ((EditText) activity.findViewById(R.id.username)).getError());

        ((EditText) activity.findViewById(R.id.username)).setText(USER);
        ((EditText) activity.findViewById(R.id.password)).setText("");
        click(activity.findViewById(R.id.loginButton));
        assertEquals("This field cannot be empty", ((EditText) activity.findViewById(R.id.password)).getError().toString());
    }

    @Test
    public void withoutNetworkItSavesTheCredentialsAndToasts() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network reported, the toast is checked straight after the click with no
        // waiting, so no server answer can be involved.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activitylogin activity = Robolectric.buildActivity(activitylogin.class).setup().get();
        ((EditText) activity.findViewById(R.id.username)).setText(USER);
        ((EditText) activity.findViewById(R.id.password)).setText(PASSWORD);
        ((CheckBox) activity.findViewById(R.id.keep_logged_in)).setChecked(true);
        click(activity.findViewById(R.id.loginButton));
        assertEquals("Please check your Internet Connection", ShadowToast.getTextOfLatestToast());

        // A fresh screen stands for the next launch, and the inputs and checkbox must come back as
        // saved during the offline attempt.
        activitylogin again = Robolectric.buildActivity(activitylogin.class).setup().get();
        assertEquals(USER, ((EditText) again.findViewById(R.id.username)).getText().toString());
        assertEquals(PASSWORD, ((EditText) again.findViewById(R.id.password)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.keep_logged_in)).isChecked());
        assertEquals("© All rights reserved. Version 3.0.4", ((TextView) again.findViewById(R.id.copyright)).getText().toString());
    }
}
