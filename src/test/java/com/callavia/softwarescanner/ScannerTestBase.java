package com.callavia.softwarescanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.callavia.softwarescanner.database.barcodedb;
import com.callavia.softwarescanner.ui.BarcodeCaptureActivity;
import com.callavia.softwarescanner.ui.activitylogin;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Callable;

import odoo.OdooServer;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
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
        // The route screen's sync check can sleep 40 s: a task left by one test must not hold up the next.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        server = new OdooServer(new URL(constants.SERVER_URL).getPort(), 3600, USER + ":" + PASSWORD);
        app = RuntimeEnvironment.getApplication();
        // Granted earlier by the user, so that no screen asks again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void stopHost() {
        server.stop();
        barcodedb.getInstance(app).close();
        ReflectionHelpers.setStaticField(barcodedb.class, "mInstance", null);
    }

    /** Logs in on the login screen as a user does, "Keep me logged in" as it comes. */
    protected static activitylogin login(String name, String password) {
        activitylogin activity = Robolectric.buildActivity(activitylogin.class).setup().get();
        ((EditText) activity.findViewById(R.id.username)).setText(name);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        click(activity.findViewById(R.id.loginButton));
        return activity;
    }

    /** What the login screen leaves behind after a successful login with "keep me logged in" ticked. */
    protected SharedPreferences loggedIn(boolean scanAtWard) {
        SharedPreferences pref = app.getSharedPreferences("login_filename", 0);
        pref.edit().putString("loginusername", USER).putString("loginpassword", PASSWORD)
                .putString("logindatabase", "bangalore").putBoolean("scanAtWard", scanAtWard).commit();
        return pref;
    }

    /** Stores a row as the two weighing screens do: weighed at the ward and at the common area. */
    protected static void storeRow(barcodedb db, String barcode, long millis, boolean synced) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
        db.putBarcodeIntoDB(barcode, 1.5, time, barcode.substring(0, 1), barcode.substring(1, 6), 2.5, time,
                synced, synced, time.substring(0, 10), millis);
    }

    /** The user's folder in the cloud-storage stand-in, emptied. */
    protected static File storageFolder() {
        File folder = new File(System.getProperty("storage.dir"), USER);
        File[] files = folder.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
        return folder;
    }

    /** A camera preview frame (NV21, the host camera's 640x480) showing the barcode in Code 128. */
    protected static byte[] frame(String barcode) throws Exception {
        BitMatrix bars = new Code128Writer().encode(barcode, BarcodeFormat.CODE_128, 560, 200);
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, 0, 640 * 480, (byte) 255);
        for (int y = 0; y < bars.getHeight(); y++) {
            for (int x = 0; x < bars.getWidth(); x++) {
                if (bars.get(x, y)) {
                    frame[(140 + y) * 640 + 40 + x] = 0;
                }
            }
        }
        return frame;
    }

    /** Runs the scanner as the request starts it: each "barcode:weight" is shown to the camera and weighed. */
    protected static Intent scan(Intent request, String... tokens) throws Exception {
        BarcodeCaptureActivity scanner = Robolectric.buildActivity(BarcodeCaptureActivity.class, request).setup().get();
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        for (String token : tokens) {
            shadowOf(camera).invokePreviewCallback(frame(token.split(":")[0]));
            AlertDialog weight = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(weight).getView()).setText(token.split(":")[1]);
            click(weight.getButton(AlertDialog.BUTTON_POSITIVE));
        }
        click(scanner.findViewById(R.id.done));
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        return shadowOf(scanner).getResultIntent();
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
