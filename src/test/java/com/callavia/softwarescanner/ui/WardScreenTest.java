/*
 * Tests the ward scanning screen. A scan started through FindWhichCameraModeisSupportedWard comes
 * back as a result whose tokens are sorted into bag rows by barcode. ProcessWeights then either
 * stores the bags for the ward syncer or refuses with a toast. Each test sets up the screen,
 * delivers the scanner's result through Robolectric and reads the rows' fields or the stored
 * cursor; one test recreates the screen between scanning and submitting.
 */
package com.callavia.softwarescanner.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import com.callavia.softwarescanner.R;
import com.callavia.softwarescanner.ScannerTestBase;
import com.callavia.softwarescanner.database.barcodedb;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class WardScreenTest extends ScannerTestBase {

    private String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void scannedBagsFillTheirRowsAndSubmitStoresThemWithTheWardWeight() throws Exception {
        loggedIn(true);
        activitywards wards = Robolectric.buildActivity(activitywards.class).setup().get();
        wards.FindWhichCameraModeisSupportedWard(null);
        Intent request = shadowOf(wards).getNextStartedActivityForResult().intent;
        // The scan request must ask for both autofocus and flash.
        assertTrue(request.getBooleanExtra("AutoFocus", false) && request.getBooleanExtra("UseFlash", false));

        // Tokens take the form barcode:weight. The two barcodes starting with 1 fill the blue row
        // (2.5 + 1.5 = 4.0), and the one starting with 6 fills the cytotoxic row, where 3 is shown
        // as 3.0. The one starting with 5 fits no row and must raise the Invalid Barcode dialog.
        Intent result = scan(request, "1000420000011:2.5", "1000420000028:1.5", "6000420000019:3", "5000420000012:1");
        shadowOf(wards).receiveResult(request, Activity.RESULT_OK, result);

        assertEquals("2", text(wards, R.id.blue_count));
        assertEquals("4.0", text(wards, R.id.blue_weight));
        assertEquals("1", text(wards, R.id.cytotoxic_count));
        assertEquals("3.0", text(wards, R.id.cytotoxic_weight));
        assertEquals("0", text(wards, R.id.red_count));
        AlertDialog invalid = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Invalid Barcode", shadowOf(invalid).getTitle().toString());
        assertEquals("Unable to categorize barcode : 5000420000012:1", shadowOf(invalid).getMessage().toString());

        // Submitting must store only the three categorized bags and close the screen.
        wards.ProcessWeights(null);
        assertEquals("Successfully Submitted", ShadowToast.getTextOfLatestToast());
        assertTrue(wards.isFinishing());
        Cursor rows = barcodedb.getInstance(app).getBarcodestoSyncWards();
        assertEquals(3, rows.getCount());
        while (rows.moveToNext()) {
            String barcode = rows.getString(1);
            // Each row must keep its own weight, column 4 must hold the barcode's first character,
            // column 5 the ward 00042, and column 7 must be null.
            assertEquals(barcode.equals("1000420000011") ? 2.5 : barcode.equals("1000420000028") ? 1.5 : 3.0, rows.getDouble(2), 0);
            assertEquals(barcode.substring(0, 1), rows.getString(4));
            assertEquals("00042", rows.getString(5));
            assertTrue(rows.isNull(7));
        }
    }

    /**
     * Runs the whole scan round trip on a controller the caller keeps, so the caller can recreate
     * the same screen afterwards.
     */
    private activitywards scanned(ActivityController<activitywards> controller, String... tokens) throws Exception {
        activitywards wards = controller.setup().get();
        wards.FindWhichCameraModeisSupportedWard(null);
        Intent request = shadowOf(wards).getNextStartedActivityForResult().intent;
        shadowOf(wards).receiveResult(request, Activity.RESULT_OK, scan(request, tokens));
        return wards;
    }

    @Test
    public void scannedBagsOutliveARecreatedScreen() throws Exception {
        loggedIn(true);
        ActivityController<activitywards> controller = Robolectric.buildActivity(activitywards.class);
        scanned(controller, "1000420000011:2.5");
        // Submitting on the recreated screen must still store the one bag, so scanned bags have to
        // survive the screen being destroyed and rebuilt.
        controller.recreate().get().ProcessWeights(null);
        assertEquals("Successfully Submitted", ShadowToast.getTextOfLatestToast());
        assertEquals(1, barcodedb.getInstance(app).getBarcodestoSyncWards().getCount());
    }

    @Test
    public void aBarcodeTooShortForAWardStopsTheSubmitWithAMessage() throws Exception {
        // loggedIn hands back the preferences, so the barcode length can be set to 5 before the
        // screen is built. The five-character barcode 10004 is then accepted when scanned but
        // expected to fail at submit.
        loggedIn(true).edit().putInt("barcode_dialog", 5).commit();
        activitywards wards = scanned(Robolectric.buildActivity(activitywards.class), "10004:2.5");
        wards.ProcessWeights(null);
        assertEquals("Unable to submit, please check the barcodes", ShadowToast.getTextOfLatestToast());
        // The refusal must leave the screen open.
        assertFalse(wards.isFinishing());
    }

    @Test
    public void weightsTypedInAreKeptWhenTheRowsAreShown() throws Exception {
        activitywards wards = Robolectric.buildActivity(activitywards.class).setup().get();
        ((EditText) wards.findViewById(R.id.red_count)).setText("2");
        ((EditText) wards.findViewById(R.id.red_weight)).setText("3.5");
        // Values typed into a row must come through UpdateData followed by UpdateInputs unchanged.
        wards.UpdateData();
        wards.UpdateInputs();
        assertEquals("2", text(wards, R.id.red_count));
        assertEquals("3.5", text(wards, R.id.red_weight));
    }
}
