package com.callavia.softwarescanner.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.Date;

public class barcodedb extends SQLiteOpenHelper
{
    private static barcodedb mInstance = null;

    public static barcodedb getInstance(Context ctx) {

        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (mInstance == null) {
            mInstance = new barcodedb(ctx.getApplicationContext());
        }
        return mInstance;
    }

    public static final String DATABASE_NAME = "barcode.db";
    private static final int DATABASE_VERSION = 2;

    public abstract static class barcodeentry implements BaseColumns
    {
        public static final String TABLE_NAME = "barcode";
        public static final String COLUMN_BARCODE_ID = "barcode_id";
        public static final String COLUMN_BAG_WEIGHT_WARDS = "bag_weight_ward";
        public static final String COLUMN_BAG_WEIGHT_DISPOSE = "bag_weight_dispose";
        public static final String COLUMN_BARCODE_DATE_TIME_WARD = "barcode_date_time_collection";
        public static final String COLUMN_BARCODE_DATE_TIME_DISPOSE = "barcode_date_time_dispose";
        public static final String COLUMN_WARDS_SYNCED = "wards_synced";
        public static final String COLUMN_COMMONAREA_SYNCED = "commonarea_synced";
        public static final String COLUMN_BAG_TYPE = "bag_type";
        public static final String COLUMN_WARD_ID = "ward_id";
        public static final String COLUMN_BARCODE_DATE = "date";
        public static final String COLUMN_BARCODE_DATE_IN_SEC = "date_in_sec";
    }

    private static final String TEXT_TYPE = " TEXT";
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String DOUBLE_TYPE = " DOUBLE";
    private static final String COMMA_SEP = ",";
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + barcodeentry.TABLE_NAME + " (" +
                    barcodeentry._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
                    barcodeentry.COLUMN_BARCODE_ID + TEXT_TYPE + " UNIQUE" + COMMA_SEP +
                    barcodeentry.COLUMN_BAG_WEIGHT_WARDS + DOUBLE_TYPE + COMMA_SEP +
                    barcodeentry.COLUMN_BARCODE_DATE_TIME_WARD + TEXT_TYPE + COMMA_SEP +
                    barcodeentry.COLUMN_WARDS_SYNCED + INTEGER_TYPE + COMMA_SEP +
                    barcodeentry.COLUMN_BAG_TYPE + TEXT_TYPE + COMMA_SEP +
                    barcodeentry.COLUMN_WARD_ID + TEXT_TYPE + COMMA_SEP +
                    barcodeentry.COLUMN_BAG_WEIGHT_DISPOSE + DOUBLE_TYPE + COMMA_SEP +
                    barcodeentry.COLUMN_BARCODE_DATE_TIME_DISPOSE + TEXT_TYPE + COMMA_SEP +
                    barcodeentry.COLUMN_COMMONAREA_SYNCED + INTEGER_TYPE + COMMA_SEP +
                    barcodeentry.COLUMN_BARCODE_DATE + TEXT_TYPE + COMMA_SEP +
                    barcodeentry.COLUMN_BARCODE_DATE_IN_SEC + TEXT_TYPE +
                    " )";


    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + barcodeentry.TABLE_NAME;


    public barcodedb(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("Codeland", "Creating barcode DB");
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    public Cursor getDaysCount(){
        SQLiteDatabase db = this.getReadableDatabase();

        String sortOrder =
                barcodeentry.COLUMN_BARCODE_DATE + " DESC";
        String[] values = {
                barcodeentry.COLUMN_BARCODE_ID,
                barcodeentry.COLUMN_BAG_WEIGHT_WARDS,
                barcodeentry.COLUMN_BARCODE_DATE,
                barcodeentry.COLUMN_WARD_ID};

        return db.query(
                true,            		// distinct rows
                barcodeentry.TABLE_NAME,  	// The table to query
                values,            	// The array of columns to return (pass null to get all)
                null,              		// The columns for the WHERE clause
                null,          			// The values for the WHERE clause
                barcodeentry.COLUMN_BARCODE_DATE,         		// group the rows by date
                null,           		// don't filter by row groups
                sortOrder,               		// The sort order
                null
        );
    }


    public Cursor getWardsForDate(String date)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        String[] values = {
                barcodeentry.COLUMN_BARCODE_ID,
                barcodeentry.COLUMN_BAG_WEIGHT_DISPOSE,
                barcodeentry.COLUMN_WARD_ID,
                barcodeentry.COLUMN_BARCODE_DATE};
        String selection = barcodeentry.COLUMN_BARCODE_DATE + " LIKE ?";
// Specify arguments in placeholder order.
        String[] selectionArgs = { date };
        return db.query(
                true,            		// distinct rows
                barcodeentry.TABLE_NAME,  	// The table to query
                values,            	// The array of columns to return (pass null to get all)
                selection,              		// The columns for the WHERE clause
                selectionArgs,          			// The values for the WHERE clause
                barcodeentry.COLUMN_WARD_ID,         		// group the rows by ward
                null,           		// don't filter by row groups
                null,               		// The sort order
                null
        );
    }

    public Cursor getWardsBarcodeCount(String date, String ward_id)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        String[] values = {
                barcodeentry.COLUMN_BARCODE_ID,
                barcodeentry.COLUMN_BAG_TYPE,
                barcodeentry.COLUMN_BAG_WEIGHT_WARDS,
                barcodeentry.COLUMN_WARD_ID,
                barcodeentry.COLUMN_BARCODE_DATE_TIME_WARD};
        String selection = barcodeentry.COLUMN_BARCODE_DATE + " LIKE ? AND " + barcodeentry.COLUMN_WARD_ID + " LIKE ?";
// Specify arguments in placeholder order.
        String[] selectionArgs = { date, ward_id };
        return db.query(
                barcodeentry.TABLE_NAME,  	// The table to query
                values,            	// The array of columns to return (pass null to get all)
                selection,              		// The columns for the WHERE clause
                selectionArgs,          			// The values for the WHERE clause
                null,         		// don't group the rows
                null,           		// don't filter by row groups
                null,               		// The sort order
                null
        );
    }

    public Cursor getTotalBarcodesOfDate(String date)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        String[] values = {
                barcodeentry.COLUMN_BARCODE_ID,
                barcodeentry.COLUMN_BAG_WEIGHT_WARDS
                };
        String selection = barcodeentry.COLUMN_BARCODE_DATE + " LIKE ?";
// Specify arguments in placeholder order.
        String[] selectionArgs = { date };
        return db.query(
                barcodeentry.TABLE_NAME,  	// The table to query
                values,            	// The array of columns to return (pass null to get all)
                selection,              		// The columns for the WHERE clause
                selectionArgs,          			// The values for the WHERE clause
                null,         		// don't group the rows
                null,           		// don't filter by row groups
                null,               		// The sort order
                null
        );
    }

    public Cursor getEachDateBagDetail(String date)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        String[] values = {
                barcodeentry.COLUMN_BARCODE_ID,
                barcodeentry.COLUMN_BAG_TYPE,
                barcodeentry.COLUMN_BAG_WEIGHT_DISPOSE,
                barcodeentry.COLUMN_WARD_ID,
                barcodeentry.COLUMN_BARCODE_DATE_TIME_DISPOSE,
                barcodeentry.COLUMN_BARCODE_DATE
                };

        String selection =  barcodeentry.COLUMN_BARCODE_DATE + " LIKE ?";
// Specify arguments in placeholder order.
        String[] selectionArgs = { date };
        Cursor cursor = db.query(
                barcodeentry.TABLE_NAME,  	// The table to query
                values,            	// The array of columns to return (pass null to get all)
                selection,              		// The columns for the WHERE clause
                selectionArgs,          			// The values for the WHERE clause
                null,         		// don't group the rows
                null,           		// don't filter by row groups
                null,               		// The sort order
                null);

        cursor.getCount();
        return cursor;
    }



    public Cursor getBarcodestoSyncWards()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        String[] values = {
                barcodeentry._ID,
                barcodeentry.COLUMN_BARCODE_ID,
                barcodeentry.COLUMN_BAG_WEIGHT_WARDS,
                barcodeentry.COLUMN_BARCODE_DATE_TIME_WARD,
                barcodeentry.COLUMN_BAG_TYPE,
                barcodeentry.COLUMN_WARD_ID,
                barcodeentry.COLUMN_BAG_WEIGHT_DISPOSE,
                barcodeentry.COLUMN_BARCODE_DATE_TIME_DISPOSE,
                barcodeentry.COLUMN_WARDS_SYNCED,
                barcodeentry.COLUMN_BARCODE_DATE };

        String selection = barcodeentry.COLUMN_WARDS_SYNCED + "=" + 0 + " AND " + barcodeentry.COLUMN_BARCODE_DATE_TIME_WARD + " IS NOT NULL ";
        return db.query(
                barcodeentry.TABLE_NAME,  	// The table to query
                values,            	// The array of columns to return (pass null to get all)
                selection,              		// The columns for the WHERE clause
                null,          			// The values for the WHERE clause
                null,         		// don't group the rows
                null,           		// don't filter by row groups
                null       		// The sort order
        );
    }

    public Cursor getBarcodestoSyncCommonArea()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        String[] values = {
                barcodeentry._ID,
                barcodeentry.COLUMN_BARCODE_ID,
                barcodeentry.COLUMN_BAG_WEIGHT_WARDS,
                barcodeentry.COLUMN_BARCODE_DATE_TIME_WARD,
                barcodeentry.COLUMN_BAG_TYPE,
                barcodeentry.COLUMN_WARD_ID,
                barcodeentry.COLUMN_BAG_WEIGHT_DISPOSE,
                barcodeentry.COLUMN_BARCODE_DATE_TIME_DISPOSE,
                barcodeentry.COLUMN_COMMONAREA_SYNCED,
                barcodeentry.COLUMN_BARCODE_DATE};
        String selection = barcodeentry.COLUMN_COMMONAREA_SYNCED + "=" + 0 + " AND " + barcodeentry.COLUMN_BARCODE_DATE_TIME_DISPOSE + " IS NOT NULL ";
        String sortOrder =
                barcodeentry._ID + " DESC";

        return db.query(
                barcodeentry.TABLE_NAME,  	// The table to query
                values,            	// The array of columns to return (pass null to get all)
                selection,              		// The columns for the WHERE clause
                null,          			// The values for the WHERE clause
                null,         		// don't group the rows
                null,           		// don't filter by row groups
                 sortOrder
        );
    }
 public Cursor getBarcodestoSyncCollectionArea()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        String[] values = {
                barcodeentry._ID,
                barcodeentry.COLUMN_BARCODE_ID,
                barcodeentry.COLUMN_BAG_WEIGHT_WARDS,
                barcodeentry.COLUMN_BARCODE_DATE_TIME_WARD,
                barcodeentry.COLUMN_BAG_TYPE,
                barcodeentry.COLUMN_WARD_ID,
                barcodeentry.COLUMN_BAG_WEIGHT_DISPOSE,
                barcodeentry.COLUMN_BARCODE_DATE_TIME_DISPOSE,
                barcodeentry.COLUMN_COMMONAREA_SYNCED,
                barcodeentry.COLUMN_BARCODE_DATE};
        String selection = barcodeentry.COLUMN_COMMONAREA_SYNCED + "=" + 0;
        String sortOrder =
                barcodeentry._ID + " DESC";

        return db.query(
                barcodeentry.TABLE_NAME,  	// The table to query
                values,            	// The array of columns to return (pass null to get all)
                selection,              		// The columns for the WHERE clause
                null,          			// The values for the WHERE clause
                null,         		// don't group the rows
                null,           		// don't filter by row groups
                 sortOrder
        );
    }
    public long markedAsSynced(){
        SQLiteDatabase db = this.getReadableDatabase();
        String[] values = {
                barcodeentry._ID,
                barcodeentry.COLUMN_BARCODE_ID,
                barcodeentry.COLUMN_BAG_WEIGHT_WARDS,
                barcodeentry.COLUMN_BARCODE_DATE_TIME_WARD,
                barcodeentry.COLUMN_BAG_TYPE,
                barcodeentry.COLUMN_WARD_ID,
                barcodeentry.COLUMN_BAG_WEIGHT_DISPOSE,
                barcodeentry.COLUMN_BARCODE_DATE_TIME_DISPOSE,
                barcodeentry.COLUMN_WARDS_SYNCED,
                barcodeentry.COLUMN_BARCODE_DATE };
        String selection = barcodeentry.COLUMN_COMMONAREA_SYNCED + "=" + 0;
        Cursor cursor = db.query(
                barcodeentry.TABLE_NAME,  	// The table to query
                values,            	// The array of columns to return (pass null to get all)
                selection,              		// The columns for the WHERE clause
                null,          			// The values for the WHERE clause
                null,         		// don't group the rows
                null,           		// don't filter by row groups
                null       		// The sort order
        );
        long count = cursor.getCount();
        cursor.close();
        return count;
    }

    public Cursor getBarcodesToSyncForFirebase()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        String[] values = {
                barcodeentry._ID,
                barcodeentry.COLUMN_BARCODE_ID,
                barcodeentry.COLUMN_BAG_WEIGHT_WARDS,
                barcodeentry.COLUMN_BARCODE_DATE_TIME_WARD,
                barcodeentry.COLUMN_BAG_TYPE,
                barcodeentry.COLUMN_WARD_ID,
                barcodeentry.COLUMN_BAG_WEIGHT_DISPOSE,
                barcodeentry.COLUMN_BARCODE_DATE_TIME_DISPOSE,
                barcodeentry.COLUMN_WARDS_SYNCED,
                barcodeentry.COLUMN_BARCODE_DATE};

        return db.query(
                barcodeentry.TABLE_NAME,  	// The table to query
                values,            	// The array of columns to return (pass null to get all)
                null,              		// The columns for the WHERE clause
                null,          			// The values for the WHERE clause
                null,         		// don't group the rows
                null,           		// don't filter by row groups
                null,
                null
        );
    }
    public long putBarcodeIntoDB(String barcodeid, Double bag_weight_ward,
                        String date_time_ward, String bag_type, String ward_id,
                        Double bag_weight_dispose, String date_time_dispose,
                        boolean synced_wards, boolean commonarea_synced,
                        String date, long collect_date_sec)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        String selection = barcodeentry.COLUMN_BARCODE_ID + " LIKE ?";
// Specify arguments in placeholder order.
        String[] selectionArgs = { barcodeid };
        Cursor cursor = db.query(
                barcodeentry.TABLE_NAME,  	// The table to query
                null,            	// The array of columns to return (pass null to get all)
                selection,              		// The columns for the WHERE clause
                selectionArgs,          			// The values for the WHERE clause
                null,         		// don't group the rows
                null,           		// don't filter by row groups
                null,        		// The sort order
                null
        );
        long res;
        boolean exists = cursor.moveToFirst();
        cursor.close();

        if( exists )
        {// exists
            ContentValues val = new ContentValues();

            val.put(barcodeentry.COLUMN_BAG_WEIGHT_WARDS, bag_weight_ward);
            val.put(barcodeentry.COLUMN_BARCODE_DATE_TIME_WARD, date_time_ward);
            val.put(barcodeentry.COLUMN_WARDS_SYNCED, synced_wards);
            val.put(barcodeentry.COLUMN_BAG_WEIGHT_DISPOSE, bag_weight_dispose);
            val.put(barcodeentry.COLUMN_BARCODE_DATE_TIME_DISPOSE, date_time_dispose);
            val.put(barcodeentry.COLUMN_BARCODE_DATE, date);
            val.put(barcodeentry.COLUMN_BARCODE_DATE_IN_SEC, collect_date_sec);

            res = db.update(
                    barcodeentry.TABLE_NAME,
                    val,
                    selection,
                    selectionArgs);
        }
        else
        {
        ContentValues values = new ContentValues();
        values.put(barcodeentry.COLUMN_BARCODE_ID, barcodeid);
        values.put(barcodeentry.COLUMN_BAG_WEIGHT_WARDS, bag_weight_ward);
        values.put(barcodeentry.COLUMN_BARCODE_DATE_TIME_WARD, date_time_ward);
        values.put(barcodeentry.COLUMN_WARDS_SYNCED, synced_wards);
        values.put(barcodeentry.COLUMN_COMMONAREA_SYNCED, commonarea_synced);
        values.put(barcodeentry.COLUMN_BAG_TYPE, bag_type);
        values.put(barcodeentry.COLUMN_WARD_ID, ward_id);
        values.put(barcodeentry.COLUMN_BAG_WEIGHT_DISPOSE, bag_weight_dispose);
        values.put(barcodeentry.COLUMN_BARCODE_DATE_TIME_DISPOSE, date_time_dispose);
        values.put(barcodeentry.COLUMN_BARCODE_DATE, date);
        values.put(barcodeentry.COLUMN_BARCODE_DATE_IN_SEC, collect_date_sec);
        // Insert the new row, returning the primary row ID of the new row
        res = db.insert(barcodeentry.TABLE_NAME, null, values);
        }
        return res;
    }


    public long setBagWeight(String barcode_id, double bagWeight, String dateTime, boolean synced)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        // New values for the disposal columns
        ContentValues values = new ContentValues();
        values.put(barcodeentry.COLUMN_BAG_WEIGHT_DISPOSE, bagWeight);
        values.put(barcodeentry.COLUMN_BARCODE_DATE_TIME_DISPOSE, dateTime);
        values.put(barcodeentry.COLUMN_COMMONAREA_SYNCED, synced);

        // Which row to update, based on the barcode ID
        String selection = barcodeentry.COLUMN_BARCODE_ID + " LIKE ?";
        String[] selectionArgs = { barcode_id };

        return db.update(
                barcodeentry.TABLE_NAME,
                values,
                selection,
                selectionArgs);
    }

    public long setBarcodeSyncedWards(String barcode_id, boolean synced)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        // New value for one column
        ContentValues values = new ContentValues();
        values.put(barcodeentry.COLUMN_WARDS_SYNCED, synced);

        // Which row to update, based on the barcode ID
        String selection = barcodeentry.COLUMN_BARCODE_ID + " LIKE ?";
        String[] selectionArgs = { barcode_id };

        return db.update(
                barcodeentry.TABLE_NAME,
                values,
                selection,
                selectionArgs);
    }
    public long setBarcodeSyncedCommonArea(String barcode_id, boolean synced)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        // New value for one column
        ContentValues values = new ContentValues();
        values.put(barcodeentry.COLUMN_COMMONAREA_SYNCED, synced);

        // Which row to update, based on the barcode ID
        String selection = barcodeentry.COLUMN_BARCODE_ID + " LIKE ?";
        String[] selectionArgs = { barcode_id };

        return db.update(
                barcodeentry.TABLE_NAME,
                values,
                selection,
                selectionArgs);
    }

    public int syncedResult(){
        SQLiteDatabase db = this.getReadableDatabase();
        String[] values = {
                barcodeentry._ID,
                barcodeentry.COLUMN_BARCODE_ID,
                barcodeentry.COLUMN_COMMONAREA_SYNCED};

        String selection = barcodeentry.COLUMN_COMMONAREA_SYNCED + "== 0";
        Cursor cursor = db.query(
                barcodeentry.TABLE_NAME,  	// The table to query
                values,            	// The array of columns to return (pass null to get all)
                selection,              		// The columns for the WHERE clause
                null,          			// The values for the WHERE clause
                null,         		// don't group the rows
                null,           		// don't filter by row groups
                null       		// The sort order
        );
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public long removeOlderBarcode(int countofseconds){
        // Clamp the retention window to between one and ten days
        if(countofseconds<=24*60*60)
            countofseconds = 24*60*60;
        if(countofseconds>10*24*60*60)
            countofseconds = 10*24*60*60;
        SQLiteDatabase db = this.getWritableDatabase();
        long curDateTime = new Date().getTime();
        long updateTime = curDateTime - countofseconds * 1000L;

        String selection = barcodeentry.COLUMN_COMMONAREA_SYNCED +
                "!=" + 0 + " AND " +  barcodeentry.COLUMN_BARCODE_DATE_IN_SEC+ "<" + updateTime;
        return db.delete( barcodeentry.TABLE_NAME, selection, null);
    }

}
