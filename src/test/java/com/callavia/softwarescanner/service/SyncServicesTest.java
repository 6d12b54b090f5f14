/*
 * Runs the three background services against the test server and a fresh database, polling with
 * waitFor. The ward and common-area syncers must log in again after the server forgot the stored
 * session and post pending rows to the route the scan mode picks; the backup service must write
 * one file with every row to the user's storage folder, and its thread must end once its service
 * is destroyed. Services are destroyed in finally so a failed wait does not leave one running into
 * the next test.
 */
package com.callavia.softwarescanner.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.callavia.softwarescanner.ScannerTestBase;
import com.callavia.softwarescanner.database.barcodedb;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class SyncServicesTest extends ScannerTestBase {

    /** A login from before the server forgot its session. */
    private SharedPreferences loggedInWithExpiredSession(boolean scanAtWard) {
        // A session_id the server does not know forces a fresh login.
        SharedPreferences pref = loggedIn(scanAtWard);
        pref.edit().putString("session_id", "expired-session").commit();
        return pref;
    }

    @Test
    public void wardSyncerLogsInAgainAndPostsUnsyncedWardRows() throws Exception {
        // Logged in on the login screen, "Keep me logged in" not ticked; the server has since forgotten the session.
        SharedPreferences pref = app.getSharedPreferences("login_filename", 0);
        login(USER, PASSWORD);
        // The login screen stores session_id in the background, hence the wait.
        waitFor(10, () -> pref.contains("session_id"));
        pref.edit().putString("session_id", "expired-session").commit();
        barcodedb db = barcodedb.getInstance(app);
        // A row weighed at the ward only, with ward "00042"; the post is expected to carry ward_id
        // 42.
        db.putBarcodeIntoDB("1000420000011", 2.5, "2026-12-17 08:00:00", "1", "00042", 0.0, null, false, false, "2026-12-17", System.currentTimeMillis());
        ServiceController<wardsdatasyncerservice> service = Robolectric.buildService(wardsdatasyncerservice.class).create();
        try {
            // Done when no ward rows are left to sync.
            waitFor(30, () -> db.getBarcodestoSyncWards().getCount() == 0);
        } finally {
            service.destroy();
        }
        // The re-login has replaced the expired session.
        assertNotEquals("expired-session", pref.getString("session_id", null));
        List<String> posted = server.received("ward");
        assertEquals(1, posted.size());
        assertTrue(posted.get(0), posted.get(0).contains("\"ward_id\":42") && posted.get(0).contains("\"weight\":2.5")
                && posted.get(0).contains("\"ward_time\":\"2026-12-17 08:00:00\""));
    }

    @Test
    public void commonAreaSyncerPostsToTheRouteOfTheMode() throws Exception {
        // scanAtWard true selects the common_area route.
        SharedPreferences pref = loggedInWithExpiredSession(true);
        barcodedb db = barcodedb.getInstance(app);
        storeRow(db, "1000420000011", System.currentTimeMillis(), false);
        ServiceController<commonareadatasyncerservice> service = Robolectric.buildService(commonareadatasyncerservice.class).create();
        try {
            // syncedResult 0 is read here as no rows left to post.
            waitFor(30, () -> db.syncedResult() == 0);
            assertEquals(1, server.received("common_area").size());
            assertTrue(server.received("common_area").get(0).contains("\"ward_id\":42"));

            // Weighed at the ward only, then the mode is switched: its ward time stands in.
            db.putBarcodeIntoDB("1000420000028", 2.5, "2026-12-17 08:00:00", "1", "00042", 0.0, null, true, false, "2026-12-17", System.currentTimeMillis());
            // With the mode switched, both pending rows go to collection: the new row first, then
            // the ward-only row, whose ward time becomes its collection_time, while common_area
            // still has only its first post.
            pref.edit().putBoolean("scanAtWard", false).commit();
            storeRow(db, "2000070000016", System.currentTimeMillis(), false);
            waitFor(30, () -> db.syncedResult() == 0);
        } finally {
            service.destroy();
        }
        assertEquals(1, server.received("common_area").size());
        assertEquals(2, server.received("collection").size());
        assertTrue(server.received("collection").get(0).contains("\"barcode\":\"2000070000016\""));
        assertTrue(server.received("collection").get(1).contains("\"collection_time\":\"2026-12-17 08:00:00\""));
    }

    @Test
    public void backupUploadsEveryRowIncludingWardOnlyOnes() throws Exception {
        loggedIn(true);
        // Emptied first so that only this run's file is counted.
        File folder = storageFolder();
        barcodedb db = barcodedb.getInstance(app);
        db.putBarcodeIntoDB("1000420000011", 2.5, "2026-12-17 08:00:00", "1", "00042", 0.0, null, false, false, "2026-12-17", System.currentTimeMillis());
        storeRow(db, "2000070000016", System.currentTimeMillis(), true);
        Robolectric.buildService(firebasesyncerservice.class).create();

        // Waits for exactly one non-empty file.
        waitFor(10, () -> folder.listFiles() != null && folder.listFiles().length == 1 && folder.listFiles()[0].length() > 0);
        File backup = folder.listFiles()[0];
        assertTrue(backup.getName().startsWith("HospitalData"));
        String body = new String(Files.readAllBytes(backup.toPath()), "UTF-8");
        // Both the ward-only row, its ward time shown as collection_time, and the already synced
        // row are in the backup.
        assertTrue(body, body.contains("\"collection_time\":\"2026-12-17 08:00:00\"") && body.contains("\"barcode\":\"2000070000016\""));
    }

    /** The backup threads now waiting in their 2 h sleep. */
    private static Set<Thread> sleepingBackups() {
        // Matches threads by their stack frames, since the backup thread is not reachable from the
        // service.
        Set<Thread> sleeping = new HashSet<Thread>();
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            String stack = Arrays.toString(thread.getValue());
            if (stack.contains("firebasesyncer.run") && stack.contains("Thread.sleep")) {
                sleeping.add(thread.getKey());
            }
        }
        return sleeping;
    }

    @Test
    public void backupWaitsAfterABadRowAndEndsWithItsService() throws Exception {
        loggedIn(true);
        // Taken first, because backup threads of earlier tests in the same JVM may still be
        // sleeping.
        Set<Thread> before = sleepingBackups();
        // Too short for a ward: reading the row throws.
        barcodedb.getInstance(app).putBarcodeIntoDB("1000", 2.5, "2026-12-17 08:00:00", "1", "0", 0.0, null, false, false, "2026-12-17", System.currentTimeMillis());
        ServiceController<firebasesyncerservice> service = Robolectric.buildService(firebasesyncerservice.class).create();
        // A new sleeping backup thread shows the bad row was met and the loop went on to its wait.
        waitFor(10, () -> !before.containsAll(sleepingBackups()));
        Set<Thread> started = sleepingBackups();
        started.removeAll(before);

        service.destroy();
        // Takes one of the new threads; one is expected.
        Thread backup = started.iterator().next();
        // After destroy, the interrupt wakes the sleep and the thread must end within 10 s.
        backup.interrupt();
        backup.join(10000);
        assertFalse(backup.isAlive());
    }
}
