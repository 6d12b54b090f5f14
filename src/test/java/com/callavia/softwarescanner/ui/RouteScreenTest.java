/*
 * Exercises the route screen together with the history and settings dialogs opened from the login
 * screen. It covers how many days of synced scans survive a purge, and how the settings choose
 * between ward and collection mode and which syncing services and screens follow. It also covers
 * the refusal of numbers too large for the dialogs and the offer to mail unsynced scans. Settings
 * are read back from the login_filename preferences under the keys the assertions name.
 */
package com.callavia.softwarescanner.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.callavia.softwarescanner.R;
import com.callavia.softwarescanner.ScannerTestBase;
import com.callavia.softwarescanner.database.barcodedb;
import com.callavia.softwarescanner.service.commonareadatasyncerservice;
import com.callavia.softwarescanner.service.firebasesyncerservice;
import com.callavia.softwarescanner.service.wardsdatasyncerservice;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;

public class RouteScreenTest extends ScannerTestBase {
    /**
     * One day in milliseconds, used to place rows a set number of days in the past.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * Builds a fresh login screen for each dialog and returns the latest alert dialog, so it
     * relies on the click having shown that dialog synchronously.
     */
    private AlertDialog openDialog(int button) {
        activitylogin login = Robolectric.buildActivity(activitylogin.class).setup().get();
        click(login.findViewById(button));
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private List<String> storedBarcodes() {
        List<String> barcodes = new ArrayList<String>();
        // Column 1 of this cursor is read as the barcode; the purge test expects the cursor to
        // list synced and unsynced rows alike.
        Cursor c = barcodedb.getInstance(app).getBarcodesToSyncForFirebase();
        while (c.moveToNext()) {
            barcodes.add(c.getString(1));
        }
        return barcodes;
    }

    private String startedService() {
        // Each call takes the next started service off Robolectric's queue, so successive calls
        // check the services in the order they were started; null means none is left.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void purgeKeepsSyncedRowsOfTheHistoryDaysAndUnsyncedOnes() throws Exception {
        loggedIn(false);
        AlertDialog history = openDialog(R.id.historyButton);
        ((EditText) history.findViewById(R.id.history_editText)).setText("3");
        click(history.getButton(AlertDialog.BUTTON_POSITIVE));
        // The day count is kept as an int under the key "2".
        assertEquals(3, app.getSharedPreferences("login_filename", 0).getInt("2", 0));

        barcodedb db = barcodedb.getInstance(app);
        long now = System.currentTimeMillis();
        // With a history of 3 days, the row 2 days and a minute old is kept and the row 3 days and
        // a minute old is past the limit and purged. The unsynced row is kept although it is 5
        // days old, leaving 2 rows.
        storeRow(db, "1000010000011", now - 2 * DAY - 60000, true);
        storeRow(db, "1000010000028", now - 3 * DAY - 60000, true);
        storeRow(db, "1000010000035", now - 5 * DAY, false);
        // Created only: a resumed screen would go on checking the unsynced row after the test.
        Robolectric.buildActivity(activityroutemaster.class).create();

        List<String> kept = storedBarcodes();
        assertEquals(2, kept.size());
        assertTrue(kept.contains("1000010000011") && kept.contains("1000010000035"));
    }

    @Test
    public void numbersTooLargeForTheDialogsAreRefused() {
        AlertDialog history = openDialog(R.id.historyButton);
        ((EditText) history.findViewById(R.id.history_editText)).setText("99999999999");
        click(history.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("Invalid number of days", ShadowToast.getTextOfLatestToast());
        assertFalse(app.getSharedPreferences("login_filename", 0).contains("2"));

        AlertDialog settings = openDialog(R.id.settingButton);
        ((EditText) settings.findViewById(R.id.barcode_length)).setText("99999999999");
        click(settings.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("Invalid barcode length", ShadowToast.getTextOfLatestToast());
        assertEquals("50", app.getSharedPreferences("login_filename", 0).getString("max_weight", null));
    }

    @Test
    public void wardModeFromTheSettingsOpensTheWardScreenAndStartsTheWardSyncer() throws Exception {
        loggedIn(false);
        AlertDialog settings = openDialog(R.id.settingButton);
        ((EditText) settings.findViewById(R.id.barcode_length)).setText("12");
        ((EditText) settings.findViewById(R.id.max_weight)).setText("40");
        click(settings.findViewById(R.id.enableRadioButton));
        click(settings.getButton(AlertDialog.BUTTON_POSITIVE));
        // The barcode length is stored as an int, the maximum weight as a string, and ward mode as
        // the boolean scanAtWard.
        assertEquals(12, app.getSharedPreferences("login_filename", 0).getInt("barcode_dialog", 0));
        assertEquals("40", app.getSharedPreferences("login_filename", 0).getString("max_weight", null));
        assertTrue(app.getSharedPreferences("login_filename", 0).getBoolean("scanAtWard", false));

        activityroutemaster route = Robolectric.buildActivity(activityroutemaster.class).setup().get();
        // Ward mode must start three services in this order: the wards syncer, then the
        // common-area syncer, then the Firebase syncer.
        assertEquals(wardsdatasyncerservice.class.getName(), startedService());
        assertEquals(commonareadatasyncerservice.class.getName(), startedService());
        assertEquals(firebasesyncerservice.class.getName(), startedService());
        click(route.findViewById(R.id.imageButtonWard));
        assertEquals(activitywards.class.getName(), shadowOf(route).getNextStartedActivity().getComponent().getClassName());

        ImageView synced = route.findViewById(R.id.dataSynced);
        // The drawable is polled until it is the synced one, because the indicator is only
        // expected to change some time after the services start.
        waitFor(10, () -> shadowOf(synced.getDrawable()).getCreatedFromResId() == R.drawable.synced);
    }

    @Test
    public void collectionModeFromTheSettingsLeavesTheWardButtonIdle() throws Exception {
        loggedIn(true);
        AlertDialog settings = openDialog(R.id.settingButton);
        click(settings.findViewById(R.id.disableRadioButton));
        click(settings.getButton(AlertDialog.BUTTON_POSITIVE));
        // No length is typed in this dialog, yet 13 is expected to be stored once collection mode
        // is chosen.
        assertEquals(13, app.getSharedPreferences("login_filename", 0).getInt("barcode_dialog", 0));

        activityroutemaster route = Robolectric.buildActivity(activityroutemaster.class).setup().get();
        // Without ward mode the wards syncer is not expected, so the first started service is
        // already the common-area one.
        assertEquals(commonareadatasyncerservice.class.getName(), startedService());
        assertEquals(firebasesyncerservice.class.getName(), startedService());
        click(route.findViewById(R.id.imageButtonWard));
        // The ward button starts nothing in this mode, while the collection handler, called
        // directly, must open the common-area screen.
        assertNull(shadowOf(route).getNextStartedActivity());

        route.forcollection(null);
        assertEquals(activitycommonarea.class.getName(), shadowOf(route).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unsyncedRowsAreOfferedByMail() throws Exception {
        loggedIn(true);
        // A single unsynced row stamped now, which the export is expected to show with ward_id as
        // the number 42.
        storeRow(barcodedb.getInstance(app), "2000420000011", System.currentTimeMillis(), false);
        activityroutemaster route = Robolectric.buildActivity(activityroutemaster.class).setup().get();

        // This waits for the offer rather than checking at once, with the longest limit in this
        // class.
        waitFor(60, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Send Unsynced Data", shadowOf(dialog).getTitle().toString());
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));

        // Accepting must write the unsynced rows as JSON text to this file under external storage
        // and then start a chooser that wraps a mail intent naming the user in its subject.
        File export = new File(Environment.getExternalStorageDirectory(), "DataCollection/Data/unSyncedData.txt");
        String body = new String(Files.readAllBytes(export.toPath()), "UTF-8");
        assertTrue(body, body.contains("\"barcode\":\"2000420000011\"") && body.contains("\"ward_id\":42"));
        Intent chooser = shadowOf(route).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Data from Hospital " + USER, mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
