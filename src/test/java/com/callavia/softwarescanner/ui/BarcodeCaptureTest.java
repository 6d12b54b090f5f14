/*
 * Drives the scanner by feeding generated preview frames to the camera callback, covering a
 * barcode of the wrong length, a weight over the cap, an empty weight, an accepted weight, the
 * same barcode seen again, and the Done result.
 */
package com.callavia.softwarescanner.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.EditText;

import com.callavia.softwarescanner.R;
import com.callavia.softwarescanner.ScannerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class BarcodeCaptureTest extends ScannerTestBase {

    /**
     * Types the weight and presses OK, which runs the main looper.
     */
    private AlertDialog weigh(AlertDialog dialog, String weight) {
        ((EditText) shadowOf(dialog).getView()).setText(weight);
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        return dialog;
    }

    @Test
    public void barcodesOfOtherLengthsAndBadWeightsAreRefused() throws Exception {
        loggedIn(true).edit().putInt("barcode_dialog", 13).putString("max_weight", "5").commit();
        // An empty intent leaves focus and flash at their defaults.
        BarcodeCaptureActivity scanner = Robolectric.buildActivity(BarcodeCaptureActivity.class, new Intent()).setup().get();
        Camera camera = ReflectionHelpers.getField(scanner, "camera");

        // "100042" is 6 characters against 13: a message and no dialog.
        shadowOf(camera).invokePreviewCallback(frame("100042"));
        assertEquals("Barcode 100042 is not 13 digits long", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The refusal above did not clear lastBarcode, but this barcode differs from it, so a
        // dialog opens.
        shadowOf(camera).invokePreviewCallback(frame("1000420000011"));
        // 5.5 is over the cap of 5.
        weigh((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), "5.5");
        assertEquals("Weight is over the maximum of 5", ShadowToast.getTextOfLatestToast());

        // The refusal cleared lastBarcode, so the same barcode is asked again.
        shadowOf(camera).invokePreviewCallback(frame("1000420000011"));
        weigh((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), "");
        assertEquals("Enter the weight of the bag", ShadowToast.getTextOfLatestToast());

        shadowOf(camera).invokePreviewCallback(frame("1000420000011"));
        // 5 is not over the cap of 5, so it is accepted.
        AlertDialog accepted = weigh((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), "5");
        // The same barcode still in view is not weighed twice.
        shadowOf(camera).invokePreviewCallback(frame("1000420000011"));
        // No new dialog: the latest one is still the accepted one.
        assertEquals(accepted, ShadowAlertDialog.getLatestAlertDialog());

        click(scanner.findViewById(R.id.done));
        assertEquals("1000420000011:5", shadowOf(scanner).getResultIntent().getStringExtra("RESULT_STRING"));
    }
}
