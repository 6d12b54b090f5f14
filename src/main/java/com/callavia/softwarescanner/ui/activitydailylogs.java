/*
 * Builds a two-level history screen of scanned barcodes: dates at the top, each opening into a
 * nested list of wards, each ward opening into its barcodes. prepareListData runs once in onCreate
 * and uses nested cursors from barcodedb to fill the LinkedHashMaps below, keyed by date and ward
 * strings. Those cursors give the dates, the wards per date, the barcodes per ward and the totals
 * per date. ParentLevel draws the dates and gives each date a single child, a CustExpListview fed
 * by a SecondLevelAdapter. The inner adapter looks barcodes up through totalBarcodeByWard, which
 * the outer adapter repoints to the date it is drawing.
 */
package com.callavia.softwarescanner.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.callavia.softwarescanner.R;
import com.callavia.softwarescanner.barcodedetails;
import com.callavia.softwarescanner.database.barcodedb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class activitydailylogs extends AppCompatActivity {

    // Creating Expandable list view
    ExpandableListView explvlist;

    // Initializing Headers.
    ArrayList<String> wardList;
    /**
     * Dates in cursor order; ParentLevel turns each group position into a date through this list.
     */
    ArrayList<String> dateList;

    // creating objects for all the classes
    barcodedb bdb;
    ArrayList<barcodedetails> barcodeData;
    barcodedetails bdetails;
    /**
     * Position of the last expanded date, or -1 before any has opened; being static, it keeps its
     * value across instances of this activity.
     */
    private static int previousGroup = -1;

    // Initializing HashMaps variables.
    LinkedHashMap<String, ArrayList<barcodedetails>>totalBarcodeByWard;
    /**
     * Date to its ward names in cursor order; its size is the number of date groups, which matches
     * dateList only while getDaysCount returns each date once.
     */
    LinkedHashMap<String, ArrayList<String>> totalBarcodeByDate=new LinkedHashMap<>();
    /**
     * Date to its ward-to-barcodes map; each inner map is the LinkedHashMap built for that date,
     * which the adapters cast back so they can assign it to totalBarcodeByWard.
     */
    LinkedHashMap<String,HashMap<String,ArrayList<barcodedetails>>> totalBarcodeByDateAndWard = new LinkedHashMap<>();
    /**
     * Date to its header summary, e.g. three barcodes weighing 1.5, 2.0 and 0.5 give "Total Count
     * = 3: Total Weight = 4.0".
     */
    LinkedHashMap<String,String> totalBarcodeForDate = new LinkedHashMap<>();


    //Initializing the Show Visited Button variables
    TextView textViewToShowVisitedCount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dailylogs);

        // The helper must be set before prepareListData, which queries it.
        bdb=barcodedb.getInstance(this);

        explvlist = findViewById(R.id.ParentLevel);
        // The maps must be filled before setAdapter, because the list asks the adapter for its
        // groups as soon as it is attached.
        prepareListData();
        ParentLevel parentAdapter = new ParentLevel();
        explvlist.setAdapter(parentAdapter);




        // Initializing the Show Visited button

        textViewToShowVisitedCount = findViewById(R.id.textViewToSendDetails);
        textViewToShowVisitedCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });


        // This listener is to ensure only one group is opened at a time.
        explvlist.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // -1 means nothing has been opened yet, and re-expanding the date that is already
                // recorded skips the collapse.
                if(previousGroup != -1 && groupPosition != previousGroup)
                {
                    explvlist.collapseGroup(previousGroup);
                }
                previousGroup = groupPosition;

            }

        });



    }

    /**
     * Column 2 holds the date in the dates cursor and the ward in the wards cursor; the date, and
     * then the ward, are passed back as query arguments for the inner cursors.
     */
    private void prepareListData() {
        dateList = new ArrayList<String>();
        Cursor cdate=bdb.getDaysCount();
        while (cdate.moveToNext()) {
            // New instances for each date; reusing one would make every date in the maps point at
            // the same list and map.
            wardList = new ArrayList<>();
            totalBarcodeByWard = new LinkedHashMap<>();

            // Adding child data

            dateList.add(cdate.getString(2));
            Cursor cwards=bdb.getWardsForDate(cdate.getString(2));
            while (cwards.moveToNext()){
                wardList.add(cwards.getString(2));
                Cursor cbarcodes=bdb.getWardsBarcodeCount(cdate.getString(2),cwards.getString(2));

                barcodeData = new ArrayList<barcodedetails>();
                while (cbarcodes.moveToNext()){
                    // Barcode columns 0 to 4 are passed by position to the barcodedetails
                    // constructor.
                    bdetails=new barcodedetails(cbarcodes.getString(0),cbarcodes.getString(1),cbarcodes.getString(2),cbarcodes.getString(3),cbarcodes.getString(4));
                    barcodeData.add(bdetails);
                }

                    // Keyed by ward name, so a ward returned twice for one date keeps only its
                    // later barcode list while wardList holds both names.
                    totalBarcodeByWard.put(cwards.getString(2), barcodeData);
                // Each nested cursor is closed once it has been read, before the next ward or date
                // is queried.
                cbarcodes.close();

            }
            cwards.close();
            // weight for corressponding each date
            Cursor ctotals = bdb.getTotalBarcodesOfDate(cdate.getString(2));
            double totalWeight=0.0;
            // Sums column 1 as the weight; with no rows the total stays 0.0.
            while(ctotals.moveToNext()){
                totalWeight +=ctotals.getDouble(1);
            }

            totalBarcodeByDateAndWard.put(cdate.getString(2), totalBarcodeByWard);
            totalBarcodeByDate.put(cdate.getString(2), wardList);
            // getCount gives the row count even though the cursor has moved past its last row, so
            // it is read here before close.
            totalBarcodeForDate.put(cdate.getString(2),"Total Count = "+ctotals.getCount()+": Total Weight = "+totalWeight);
            ctotals.close();
        }
        cdate.close();
    }




    /**
     * Top-level adapter: one group per date, whose header shows the date plus its count and weight
     * summary, and one child holding the nested ward list.
     */
    public class ParentLevel extends BaseExpandableListAdapter{

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        // Each date has a single child: the nested list of its wards.
        @Override
        public int getChildrenCount(int groupPosition) {
            HashMap<String,ArrayList<barcodedetails>>barcodesByWard=totalBarcodeByDateAndWard.get(dateList.get(groupPosition));
            // Side effect: repoints the shared totalBarcodeByWard to this date's map, which
            // SecondLevelAdapter reads for its views and child counts.
            totalBarcodeByWard = (LinkedHashMap<String, ArrayList<barcodedetails>>) barcodesByWard;
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public int getGroupCount() {
            return totalBarcodeByDate.size();
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // A new TextView is built on each call and convertView is ignored, so no row view is
            // reused.
            TextView DateGroup =new TextView(activitydailylogs.this);
            DateGroup.setText(dateList.get(groupPosition)+" "+totalBarcodeForDate.get(dateList.get(groupPosition)));
            DateGroup.setTextColor(Color.BLACK);
            DateGroup.setTextSize(26.0F);
            DateGroup.setBackgroundColor(Color.DKGRAY);
            DateGroup.setPadding(10,7,7,7);
            return DateGroup;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ArrayList<String> ward = totalBarcodeByDate.get(dateList.get(groupPosition));
            HashMap<String,ArrayList<barcodedetails>>barcodesByWard=totalBarcodeByDateAndWard.get(dateList.get(groupPosition));
            // Repointed before the nested adapter is built, because that adapter reads the shared
            // field rather than the map handed to it.
            totalBarcodeByWard = (LinkedHashMap<String, ArrayList<barcodedetails>>) barcodesByWard;
            // CustExpListview measures at full content height, so every ward and barcode shows
            // inside the single child slot.
            CustExpListview secondLevelList = new CustExpListview(activitydailylogs.this);
            SecondLevelAdapter secondAdapter = new SecondLevelAdapter(ward,barcodesByWard);
            secondLevelList.setAdapter(secondAdapter);
            secondLevelList.setNestedScrollingEnabled(true);
            // Null removes the expand arrow from the ward rows.
            secondLevelList.setGroupIndicator(null);

            return secondLevelList;
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
            super.onGroupExpanded(groupPosition);
        }

        @Override
        public boolean hasStableIds() {
            // Ids are the positions themselves; the lists are filled only in onCreate, so a
            // position keeps the same date while the screen is open.
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
    /**
     * Second-level adapter for one date: groups are wards, taken by position from the ward list,
     * and children are that ward's barcodes. Its view and child-count lookups use the activity's
     * totalBarcodeByWard, so that field must point at this date's map.
     */
    public class SecondLevelAdapter extends BaseExpandableListAdapter{

        ArrayList<String> ward;
        HashMap<String, ArrayList<barcodedetails>>barcodesByWard;

        public SecondLevelAdapter(ArrayList<String> ward,HashMap<String, ArrayList<barcodedetails>>barcodesByWard){
            this.ward=ward;
            this.barcodesByWard=barcodesByWard;

        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            TextView childLabel =new TextView(activitydailylogs.this);
            ArrayList<barcodedetails> barcode = totalBarcodeByWard.get(ward.get(groupPosition));
            // Shows "<id> - <bag weight>" with the disposal time on the next line.
            childLabel.setText(barcode.get(childPosition).getBarcode_id()+" - "+barcode.get(childPosition).getBarcode_bag_weight() + "\n" + barcode.get(childPosition).getBarcode_date_time_dispose());
            childLabel.setTextColor(Color.BLACK);
            childLabel.setTextSize(22.0F);
            childLabel.setPadding(15,5,5,5);
            childLabel.setBackgroundColor(Color.LTGRAY);
            // AbsListView.LayoutParams, because the row is placed directly inside a list view.
            childLabel.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return childLabel;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The ward name must be a key of the current totalBarcodeByWard; otherwise get returns
            // null and size() throws.
            ArrayList<barcodedetails> barcode = totalBarcodeByWard.get(ward.get(groupPosition));
            return barcode.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupPosition;
        }

        @Override
        public int getGroupCount() {
            // Counts the keys of the map passed in, which equals the ward list length only when no
            // ward name repeats for the date.
            return barcodesByWard.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            TextView WardGroup =new TextView(activitydailylogs.this);
            // Reads element 0 for the header, so each ward's list must hold at least one barcode;
            // the header reads "<ward id> - <barcode count>".
            ArrayList<barcodedetails> barcode = totalBarcodeByWard.get(ward.get(groupPosition));
            // All barcodes in this list belong to the same ward.
            WardGroup.setText(barcode.get(0).getWard_id()+" - "+barcode.size());
            WardGroup.setTextColor(Color.BLACK);
            WardGroup.setTextSize(26.0F);
            WardGroup.setPadding(12,7,7,7);
            WardGroup.setBackgroundColor(Color.GRAY);
            return WardGroup;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * ExpandableListView that asks for the full height of its rows, so it can sit inside a row of
     * another list without scrolling on its own.
     */
    public class CustExpListview extends ExpandableListView {

        public CustExpListview(Context context) {
            super(context);
        }
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The parent's width, and the height that all its rows need.
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                    MeasureSpec.AT_MOST);
            // Integer.MAX_VALUE >> 2 is the largest size that fits in the 30 size bits of a
            // MeasureSpec, whose top two bits hold the mode; AT_MOST lets the list report all its
            // rows' height up to that cap.
            super.onMeasure(widthMeasureSpec, expandSpec);
        }
    }

    // Places the group indicator near the right edge of the list.
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // getRight is only known after layout, which is done by the time the window gains focus; a
        // list filling a 1080-pixel-wide screen gets indicator bounds 1000 to 1080.
        int width = explvlist.getRight();

        // setIndicatorBoundsRelative exists only from API 18 (JELLY_BEAN_MR2), so older devices
        // use the absolute form.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            explvlist.setIndicatorBounds(width - 80, explvlist.getWidth());
        } else {
            explvlist.setIndicatorBoundsRelative(width - 80, explvlist.getWidth());
        }
    }

}
