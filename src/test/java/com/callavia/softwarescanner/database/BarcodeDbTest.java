/*
 * Checks barcodedb on the fresh database from the base class: purging by age, storing a barcode
 * twice, setBagWeight on an unknown barcode, and loading a barcode when no data exists. The
 * barcodes helper lists the backup query's rows as "barcode=weight".
 */
package com.callavia.softwarescanner.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.Cursor;

import com.callavia.softwarescanner.ScannerTestBase;
import com.callavia.softwarescanner.barcode;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class BarcodeDbTest extends ScannerTestBase {
    private static final long HOUR = 60 * 60 * 1000L;

    private List<String> barcodes(barcodedb db) {
        List<String> barcodes = new ArrayList<String>();
        Cursor c = db.getBarcodesToSyncForFirebase();
        while (c.moveToNext()) {
            // Columns 1 and 2 are the barcode and ward weight; storeRow stores 1.5, so a row reads
            // "1000010000011=1.5".
            barcodes.add(c.getString(1) + "=" + c.getDouble(2));
        }
        return barcodes;
    }

    @Test
    public void purgeKeepsBetweenOneAndTenDays() {
        barcodedb db = barcodedb.getInstance(app);
        long now = System.currentTimeMillis();
        // Rows aged 12 h, 25 h, 9 days and 11 days.
        storeRow(db, "1000010000011", now - 12 * HOUR, true);
        storeRow(db, "1000010000028", now - 25 * HOUR, true);
        storeRow(db, "1000010000035", now - 9 * 24 * HOUR, true);
        storeRow(db, "1000010000042", now - 11 * 24 * HOUR, true);

        // Even with a 30-day argument the 11-day row goes; with 0 only the 12-hour row stays, so
        // the expected window is between one and ten days.
        db.removeOlderBarcode(30 * 24 * 60 * 60);
        assertEquals(3, barcodes(db).size());
        db.removeOlderBarcode(0);
        assertEquals(List.of("1000010000011=1.5"), barcodes(db));
    }

    @Test
    public void storingABarcodeAgainUpdatesItsRow() {
        barcodedb db = barcodedb.getInstance(app);
        storeRow(db, "1000010000011", System.currentTimeMillis(), false);
        // Same barcode with weight 4.0: one row remains, carrying the new weight.
        db.putBarcodeIntoDB("1000010000011", 4.0, "2026-12-17 10:00:00", "1", "00001", 0.0, null, false, false, "2026-12-17", 0);
        assertEquals(List.of("1000010000011=4.0"), barcodes(db));
        // No row exists for this barcode, so nothing is updated and 0 is returned.
        assertEquals(0, db.setBagWeight("1000010000099", 1.0, "2026-12-17 10:00:00", false));
    }

    @Test
    public void aBarcodeWithNoDataLoadsNothing() {
        // On an empty database, load(1) finds nothing and returns false.
        assertFalse(new barcode(barcodedb.getInstance(app)).load(1));
    }
}
