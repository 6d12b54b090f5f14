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
    ArrayList<String> dateList;

    // creating objects for all the classes
    barcodedb bdb;
    ArrayList<barcodedetails> barcodeData;
    barcodedetails bdetails;
    private static int previousGroup = -1;

    // Initializing HashMaps variables.
    LinkedHashMap<String, ArrayList<barcodedetails>>totalBarcodeByWard;
    LinkedHashMap<String, ArrayList<String>> totalBarcodeByDate=new LinkedHashMap<>();
    LinkedHashMap<String,HashMap<String,ArrayList<barcodedetails>>> totalBarcodeByDate1 = new LinkedHashMap<>();
    LinkedHashMap<String,String> totalBarcodeForDate = new LinkedHashMap<>();

    String tempDate11,tempWard22;

    //Initializing the Show Visited Button variables
    TextView textViewToShowVisitedCount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dailylogs);

        bdb=barcodedb.getInstance(this);

        explvlist = findViewById(R.id.ParentLevel);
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
                if(previousGroup != -1 && groupPosition != previousGroup)
                {
                    explvlist.collapseGroup(previousGroup);
                }
                previousGroup = groupPosition;

            }

        });



    }

    private void prepareListData() {
        dateList = new ArrayList<String>();
        Cursor cdate=bdb.getDaysCount();
        while (cdate.moveToNext()) {
            wardList = new ArrayList<>();
            totalBarcodeByWard = new LinkedHashMap<>();

            // Adding child data

            dateList.add(cdate.getString(2));
            Cursor cwards=bdb.getWardsForDate(cdate.getString(2));
            while (cwards.moveToNext()){
                wardList.add(cwards.getString(2));
                Cursor c3=bdb.getWardsBarcodeCount(cdate.getString(2),cwards.getString(2));

                barcodeData = new ArrayList<barcodedetails>();
                while (c3.moveToNext()){
                    bdetails=new barcodedetails(c3.getString(0),c3.getString(1),c3.getString(2),c3.getString(3),c3.getString(4));
                    barcodeData.add(bdetails);
                }

                    totalBarcodeByWard.put(cwards.getString(2), barcodeData);
                c3.close();

            }
            cwards.close();
            // weight for corressponding each date
            Cursor c4 = bdb.getTotalBarcodesOfDate(cdate.getString(2));
            double totalWeight=0.0;
            while(c4.moveToNext()){
                totalWeight +=c4.getDouble(1);
            }

            totalBarcodeByDate1.put(cdate.getString(2), totalBarcodeByWard);
            totalBarcodeByDate.put(cdate.getString(2), wardList);
            totalBarcodeForDate.put(cdate.getString(2),"Total Count = "+c4.getCount()+": Total Weight = "+totalWeight);
            c4.close();
        }
        cdate.close();
    }




    public class ParentLevel extends BaseExpandableListAdapter{

        @Override
        public Object getChild(int groupPosition, int childPosititon) {
            return childPosititon;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        // Each date has a single child: the nested list of its wards.
        @Override
        public int getChildrenCount(int groupPosition) {
            HashMap<String,ArrayList<barcodedetails>>wards1=totalBarcodeByDate1.get(dateList.get(groupPosition));
            totalBarcodeByWard = (LinkedHashMap<String, ArrayList<barcodedetails>>) wards1;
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
            HashMap<String,ArrayList<barcodedetails>>wards1=totalBarcodeByDate1.get(dateList.get(groupPosition));
            totalBarcodeByWard = (LinkedHashMap<String, ArrayList<barcodedetails>>) wards1;
            CustExpListview SecondLevelexplv = new CustExpListview(activitydailylogs.this);
            SecondLevelAdapter secondAdapter = new SecondLevelAdapter(ward,wards1);
            SecondLevelexplv.setAdapter(secondAdapter);
            SecondLevelexplv.setNestedScrollingEnabled(true);
            SecondLevelexplv.setGroupIndicator(null);

            return SecondLevelexplv;
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
            super.onGroupExpanded(groupPosition);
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
    public class SecondLevelAdapter extends BaseExpandableListAdapter{

        ArrayList<String> ward;
        HashMap<String, ArrayList<barcodedetails>>ward1;

        public SecondLevelAdapter(ArrayList<String> ward,HashMap<String, ArrayList<barcodedetails>>ward1){
            this.ward=ward;
            this.ward1=ward1;

        }

        @Override
        public Object getChild(int groupPosition, int childPosititon) {
            return childPosititon;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            TextView Childlbl1 =new TextView(activitydailylogs.this);
            ArrayList<barcodedetails> barcode = totalBarcodeByWard.get(ward.get(groupPosition));
            Childlbl1.setText(barcode.get(childPosition).getBarcode_id()+" - "+barcode.get(childPosition).getBarcode_bag_weight() + "\n" + barcode.get(childPosition).getBarcode_date_time_dispose());
            Childlbl1.setTextColor(Color.BLACK);
            Childlbl1.setTextSize(22.0F);
            Childlbl1.setPadding(15,5,5,5);
            Childlbl1.setBackgroundColor(Color.LTGRAY);
            Childlbl1.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return Childlbl1;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            ArrayList<barcodedetails> barcode = totalBarcodeByWard.get(ward.get(groupPosition));
            return barcode.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupPosition;
        }

        @Override
        public int getGroupCount() {
            return ward1.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            TextView WardGroup =new TextView(activitydailylogs.this);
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

    public class CustExpListview extends ExpandableListView {

        public CustExpListview(Context context) {
            super(context);
        }
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The parent's width, and the height that all its rows need.
            int expandSpec1 = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                    MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec1);
        }
    }

    // Places the group indicator near the right edge of the list.
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        int width = explvlist.getRight();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            explvlist.setIndicatorBounds(width - 80, explvlist.getWidth());
        } else {
            explvlist.setIndicatorBoundsRelative(width - 80, explvlist.getWidth());
        }
    }

}
