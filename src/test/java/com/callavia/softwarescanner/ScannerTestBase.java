package com.callavia.softwarescanner;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.callavia.softwarescanner.database.barcodedb;

import java.net.URL;
import java.util.concurrent.Callable;

import odoo.OdooServer;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Runs each test with a fresh database, mounted storage and the stand-in server on odoo.url. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScannerTestBase {
    protected static final String USER = "nurse";
    protected static final String PASSWORD = "secret";
    protected OdooServer server;
    protected Context app;

    @Before
    public void startHost() throws Exception {
        ReflectionHelpers.setStaticField(barcodedb.class, "mInstance", null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new OdooServer(new URL(constants.SERVER_URL).getPort(), 3600, USER + ":" + PASSWORD);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopHost() {
        server.stop();
        barcodedb.getInstance(app).close();
        ReflectionHelpers.setStaticField(barcodedb.class, "mInstance", null);
    }

    /** What the login screen leaves behind after a successful login. */
    protected SharedPreferences loggedIn(boolean scanAtWard) {
        SharedPreferences pref = app.getSharedPreferences("login_filename", 0);
        pref.edit().putString("loginusername", USER).putString("loginpassword", PASSWORD)
                .putString("logindatabase", "bangalore").putBoolean("scanAtWard", scanAtWard).commit();
        return pref;
    }

    /** Clicks as a user does; the click binder ignores clicks until the main looper has run. */
    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most the given seconds. */
    protected static void waitFor(int seconds, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in " + seconds + " s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
