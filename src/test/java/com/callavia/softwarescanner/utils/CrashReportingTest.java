/*
 * Checks what the app reports to the crash-reporting client by reading back the log lines that the
 * Mint class writes under its tag.
 */
package com.callavia.softwarescanner.utils;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.callavia.softwarescanner.ScannerTestBase;
import com.callavia.softwarescanner.ui.activitywards;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class CrashReportingTest extends ScannerTestBase {

    private boolean logged(int type, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Mint")) {
            if (item.type == type && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void sessionCarriesTheUserAndScanScreensReportBadTokens() {
        loggedIn(true);
        // The app's next start, now that a user is saved.
        ((CrashReporting) app).onCreate();
        // The saved user must be attached to the session as extra data when the app starts.
        assertTrue(logged(Log.INFO, "extra data Username=" + USER));

        activitywards wards = Robolectric.buildActivity(activitywards.class).setup().get();
        wards.FindWhichCameraModeisSupportedWard(null);
        Intent request = shadowOf(wards).getNextStartedActivityForResult().intent;
        // The token is passed directly as the RESULT_STRING extra, and its bad barcode must be
        // reported as an error whose data holds Wards-Barcode=X100042:1.
        shadowOf(wards).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("RESULT_STRING", "X100042:1"));
        assertTrue(logged(Log.ERROR, "Wards-Barcode=X100042:1"));
    }
}
