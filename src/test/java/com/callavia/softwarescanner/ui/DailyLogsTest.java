/*
 * Checks the daily-logs screen built from three stored scans. Its outer list groups rows by date,
 * newest first, and each date heading carries that day's count and summed weight. Each date's
 * child is itself an expandable list of wards, whose children are the scans. The last part
 * measures that inner list and expects it to size itself to its rows.
 */
package com.callavia.softwarescanner.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.callavia.softwarescanner.R;
import com.callavia.softwarescanner.ScannerTestBase;
import com.callavia.softwarescanner.database.barcodedb;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DailyLogsTest extends ScannerTestBase {

    @Test
    public void listsDatesNewestFirstWithTheirWardsAndBarcodes() {
        barcodedb db = barcodedb.getInstance(app);
        long now = System.currentTimeMillis();
        // The two 2026-12-17 rows make the first heading, with count 2 and weight 1.5 + 1.0 = 2.5;
        // the 2026-12-16 row alone gives count 1 and weight 2.5.
        db.putBarcodeIntoDB("1000420000011", 2.5, "2026-12-16 08:00:00", "1", "00042", 0.0, null, true, false, "2026-12-16", now);
        db.putBarcodeIntoDB("1000420000028", 1.5, "2026-12-17 09:00:00", "1", "00042", 0.0, null, true, false, "2026-12-17", now);
        db.putBarcodeIntoDB("2000070000016", 1.0, "2026-12-17 09:30:00", "2", "00007", 0.0, null, true, false, "2026-12-17", now);

        activitydailylogs logs = Robolectric.buildActivity(activitydailylogs.class).setup().get();
        ExpandableListView dates = logs.findViewById(R.id.ParentLevel);
        ExpandableListAdapter adapter = dates.getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        assertEquals("2026-12-17 Total Count = 2: Total Weight = 2.5", text(adapter.getGroupView(0, false, null, dates)));
        assertEquals("2026-12-16 Total Count = 1: Total Weight = 2.5", text(adapter.getGroupView(1, false, null, dates)));

        // Child 0 of date group 0 (2026-12-17) is expected to be the nested ward list itself, not
        // a text row.
        ExpandableListView wards = (ExpandableListView) adapter.getChildView(0, 0, true, null, dates);
        ExpandableListAdapter wardAdapter = wards.getExpandableListAdapter();
        assertEquals(2, wardAdapter.getGroupCount());
        // Wards 00007 and 00042 each hold one scan that day, and 00007 is expected first.
        assertEquals("00007 - 1", text(wardAdapter.getGroupView(0, false, null, wards)));
        assertEquals("00042 - 1", text(wardAdapter.getGroupView(1, false, null, wards)));
        // Child 0 of ward group 1 (00042) shows barcode and weight on one line and the scan time
        // on the next.
        assertEquals("1000420000028 - 1.5\n2026-12-17 09:00:00", text(wardAdapter.getChildView(1, 0, true, null, wards)));

        // The wards' list takes the width it is given and the height of its rows.
        int width = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        // The count starts with one divider because two rows have one divider between them.
        int rows = wards.getDividerHeight();
        for (int ward = 0; ward < 2; ward++) {
            View row = wardAdapter.getGroupView(ward, false, null, wards);
            row.measure(width, View.MeasureSpec.UNSPECIFIED);
            rows += row.getMeasuredHeight();
        }
        wards.measure(width, View.MeasureSpec.UNSPECIFIED);
        assertEquals(400, wards.getMeasuredWidth());
        assertEquals(rows, wards.getMeasuredHeight());
    }

    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }
}
