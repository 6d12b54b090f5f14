/*
 * Drives the common-area screen as a user does: its camera button starts the scanner for a result,
 * the request is replayed through the scan helper, the result is delivered back, and
 * ProcessWeights submits. Checks the stored columns and the uploaded day file, that scanned bags
 * survive a recreated screen, and that a barcode too short for a ward stops the submit.
 */
package com.callavia.softwarescanner.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import com.callavia.softwarescanner.R;
import com.callavia.softwarescanner.ScannerTestBase;
import com.callavia.softwarescanner.database.barcodedb;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class CommonAreaTest extends ScannerTestBase {

    @Test
    public void submitStoresDisposalWeightsAndUploadsTheDay() throws Exception {
        loggedIn(true);
        File folder = storageFolder();
        barcodedb db = barcodedb.getInstance(app);
        // A bag already weighed at the ward, at 2.5.
        db.putBarcodeIntoDB("1000420000011", 2.5, "2026-12-17 08:00:00", "1", "00042", 0.0, null, true, false, "2026-12-17", System.currentTimeMillis());
        activitycommonarea common = Robolectric.buildActivity(activitycommonarea.class).setup().get();
        // Captures the intent the screen starts so scan can run it.
        common.FindWhichCameraModeisSupported(null);
        Intent request = shadowOf(common).getNextStartedActivityForResult().intent;

        // The ward bag gets 2.4 at the common area; bag 3000070000017 appears here for the first
        // time at 1.25.
        shadowOf(common).receiveResult(request, Activity.RESULT_OK, scan(request, "1000420000011:2.4", "3000070000017:1.25"));
        // After the scan, blue_count shows 1 and yellow_weight shows 1.25.
        assertEquals("1", ((EditText) common.findViewById(R.id.blue_count)).getText().toString());
        assertEquals("1.25", ((EditText) common.findViewById(R.id.yellow_weight)).getText().toString());

        common.ProcessWeights(null);
        assertTrue(common.isFinishing());
        // Expected per row: the ward bag keeps 2.5 and a value in column 3, the new bag has 0.0
        // and null; column 6 holds the common-area weight and column 7 is set for both.
        Cursor rows = db.getBarcodestoSyncCommonArea();
        assertEquals(2, rows.getCount());
        while (rows.moveToNext()) {
            boolean wardRow = rows.getString(1).equals("1000420000011");
            assertEquals(wardRow ? 2.5 : 0.0, rows.getDouble(2), 0);
            assertEquals(wardRow, !rows.isNull(3));
            assertEquals(wardRow ? 2.4 : 1.25, rows.getDouble(6), 0);
            assertFalse(rows.isNull(7));
        }
        File[] uploaded = folder.listFiles();
        assertEquals(1, uploaded.length);
        // The day file carries the new bag with ward_id 7, from digits "00007" of its barcode.
        assertTrue(uploaded[0].getName().startsWith("BarcodeData"));
        String body = new String(Files.readAllBytes(uploaded[0].toPath()), "UTF-8");
        assertTrue(body, body.contains("\"barcode\":\"3000070000017\"") && body.contains("\"ward_id\":7"));
    }

    /**
     * Sets up the screen, presses the camera button, replays the request through scan and delivers
     * its result.
     */
    private activitycommonarea scanned(ActivityController<activitycommonarea> controller, String... tokens) throws Exception {
        activitycommonarea common = controller.setup().get();
        common.FindWhichCameraModeisSupported(null);
        Intent request = shadowOf(common).getNextStartedActivityForResult().intent;
        shadowOf(common).receiveResult(request, Activity.RESULT_OK, scan(request, tokens));
        return common;
    }

    @Test
    public void scannedBagsOutliveARecreatedScreen() throws Exception {
        loggedIn(true);
        storageFolder();
        ActivityController<activitycommonarea> controller = Robolectric.buildActivity(activitycommonarea.class);
        scanned(controller, "3000070000017:1.25");
        // recreate destroys and rebuilds the screen; the bag scanned before must still be
        // submitted as one stored row.
        activitycommonarea common = controller.recreate().get();
        common.ProcessWeights(null);
        assertTrue(common.isFinishing());
        assertEquals(1, barcodedb.getInstance(app).getBarcodestoSyncCommonArea().getCount());
    }

    @Test
    public void aBarcodeTooShortForAWardStopsTheSubmitWithAMessage() throws Exception {
        // Length 5 lets the scanner accept "30000"; the submit must then refuse with a message and
        // keep the screen open.
        loggedIn(true).edit().putInt("barcode_dialog", 5).commit();
        activitycommonarea common = scanned(Robolectric.buildActivity(activitycommonarea.class), "30000:1");
        common.ProcessWeights(null);
        assertEquals("Unable to submit, please check the barcodes", ShadowToast.getTextOfLatestToast());
        assertFalse(common.isFinishing());
    }
}
