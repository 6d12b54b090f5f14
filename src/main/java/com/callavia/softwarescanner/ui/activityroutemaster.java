/*
 * Serves as the home screen: on creation it picks one of two layouts from the scanAtWard flag in
 * the login_filename preferences, asks for storage write permission, prunes old barcode rows and
 * starts or stops the background sync services. Each resume resets the sync icon and runs
 * syncCheck, which polls the barcode database off the UI thread. Unless a check finds zero
 * unsynced rows while online, syncCheck shows a dialog whose button calls sendDataToMail. That
 * method writes pending rows as JSON to a file on external storage and passes it to an email
 * chooser. The ward button opens activitywards only when scanAtWard is set.
 */
package com.callavia.softwarescanner.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.callavia.softwarescanner.R;
import com.callavia.softwarescanner.constants;
import com.callavia.softwarescanner.database.barcodedb;
import com.callavia.softwarescanner.service.commonareadatasyncerservice;
import com.callavia.softwarescanner.service.firebasesyncerservice;
import com.callavia.softwarescanner.service.wardsdatasyncerservice;
import com.callavia.softwarescanner.utils.utility;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class activityroutemaster extends Activity {
    /**
     * Request code passed by forcollection when it opens activitycommonarea.
     */
    public static final int DAILY_REGISTER_ACTIVITY = 0;
    SharedPreferences loginPref;
    @BindView(R.id.dataSynced)
    ImageView dataSynced;
    Context context;
    @BindView(R.id.imageButtonWard)
    ImageButton wardButton;
    barcodedb mdb;
    AlertDialog.Builder dataSyncBuilder;
    AlertDialog dataSyncDialog;
    /**
     * A non-null intent marks a service as already handled by this instance, so repeated calls do
     * not start it twice.
     */
    private Intent mWardsDataSyncerIntent;
    private Intent mCommonAreaDataSyncerIntent;
    private Intent mFirebaseDataSyncerIntent;
    /**
     * Matched in onRequestPermissionsResult to recognise the storage permission request.
     */
    private static final int EXTERNAL_PERMISSION_CODE=24;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Preferences are read before setContentView because the layout choice depends on
        // scanAtWard.
        loginPref = getSharedPreferences("login_filename", 0);
        super.onCreate(savedInstanceState);
        if(loginPref.getBoolean("scanAtWard",false)==true) {
            setContentView(R.layout.activity_routemaster);
        }
        else{
            setContentView(R.layout.activity_routemaster1);
        }
        context = getApplicationContext();
        // Binding must follow setContentView so the ids resolve; it fills dataSynced and
        // wardButton and wires the ward button click.
        ButterKnife.bind(this);
        requestWritePermission();
        // Kept for the activity's lifetime and closed in onDestroy; syncCheck reads it from the
        // background thread.
        mdb = barcodedb.getInstance(this);
        // Argument is in seconds: days from key days_of_data (default 10) times 86400. For example, 10 days
        // gives 864000.
        mdb.removeOlderBarcode(loginPref.getInt(constants.days_of_data,10)*24*60*60);
        if(loginPref.getBoolean("scanAtWard",false)==true) {
            startWardsDataSyncer();
        }
        else{
            stopWardsDataSyncer();
        }
        dataSyncBuilder = new AlertDialog.Builder(this);
        // One dialog is created here and reused; syncCheck sets its title, message and button
        // again each time it needs it.
        dataSyncDialog = dataSyncBuilder.create();
        dataSyncDialog.setCanceledOnTouchOutside(false);

        startCommonAreaDataSyncer();
        startFirebaseDataSyncer();
    }

    @OnClick(R.id.imageButtonWard)
    public void showVisited(View v){
        if(loginPref.getBoolean("scanAtWard",false)==true) {
            // ward option entered.
            Intent showWards = new Intent(this, activitywards.class);
            showWards.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(showWards);
        }
    }

    @Override
    protected void onDestroy() {
        if(mdb!=null) {
            mdb.close();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // The icon is reset to unsynced first, so an older result is not shown while the new check
        // runs; onPostExecute sets the final state.
        dataSynced.setImageResource(R.drawable.unsynced);
        new syncCheck(context).execute();
        super.onResume();
    }

    private void requestWritePermission()
    {
        if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_PERMISSION_CODE);
        }
    }

    private void startWardsDataSyncer() {
        if (mWardsDataSyncerIntent == null) {
            mWardsDataSyncerIntent = new Intent(this, wardsdatasyncerservice.class);

            startService(mWardsDataSyncerIntent);
        }
    }

    private void stopWardsDataSyncer() {
        if (mWardsDataSyncerIntent == null) {
            mWardsDataSyncerIntent = new Intent(this, wardsdatasyncerservice.class);
            stopService(mWardsDataSyncerIntent);
        }
    }

    private void startCommonAreaDataSyncer() {
        if (mCommonAreaDataSyncerIntent == null) {
            mCommonAreaDataSyncerIntent = new Intent(this, commonareadatasyncerservice.class);
            startService(mCommonAreaDataSyncerIntent);
        }
    }

    private void startFirebaseDataSyncer() {
        if (mFirebaseDataSyncerIntent == null) {
            mFirebaseDataSyncerIntent = new Intent(this, firebasesyncerservice.class);
            startService(mFirebaseDataSyncerIntent);
        }
    }

    public void forcollection(View v){
        Intent i = new Intent(this,activitycommonarea.class);
        startActivityForResult(i, DAILY_REGISTER_ACTIVITY);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case EXTERNAL_PERMISSION_CODE: {
                // An empty grantResults array, as when the request is interrupted, shows nothing;
                // only an explicit denial shows the toast.
                if ((grantResults.length > 0) && (grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(this,"Oops you just denied the permission",Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    /**
     * Inner (non-static) class, so it reads the outer activity's mdb, dataSynced and
     * dataSyncDialog directly; the constructor's context is stored but the loop uses the outer
     * context field.
     */
    public class syncCheck extends AsyncTask<Void, Void, Integer> {
        private Context contextInstance;

        public syncCheck(Context context){
            contextInstance = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // 1 means everything is synced and anything else is treated as unsynced; status starts
            // at 0 and is only ever set to 1 just before breaking.
            int status = 0;
            // At most three attempts with 20-second pauses between them, so a fully unsynced
            // result takes about 40 seconds of sleep to arrive.
            for (int i = 0; i < 3; i++) {
                int syncedResult = mdb.syncedResult();
                if (utility.checkInternet(context)) {
                    // Zero unsynced rows while online is the only path to status 1. A negative
                    // count while online leaves status as it was, which is still 0.
                    if (syncedResult == 0) {
                        status = 1;
                        break;
                    }
                    else if(syncedResult > 0)
                        status = 0;
                }
                else{
                    status = 0;
                }
                // Skips the sleep after the third attempt so the result is returned at once.
                if (i == 2) {
                    break;
                }
                try {
                    Thread.sleep(20000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return status;
        }

        @Override
        protected void onPostExecute(final Integer result) {

            if(result == 1){
                dataSynced.setImageResource(R.drawable.synced);
            }
            else {
                dataSynced.setImageResource(R.drawable.unsynced);
                dataSyncDialog.setTitle("Send Unsynced Data");
                dataSyncDialog.setMessage("Please send data via email");

                // Setting the button again replaces the previous listener, so repeated resumes do
                // not stack handlers.
                dataSyncDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Send Mail",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sendDataToMail();
                            }
                        });
                // Any exception from show is printed and ignored instead of ending the task.
                try {
                    dataSyncDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.onPostExecute(result);
        }
    }

    public void sendDataToMail(){
        barcodedb db = barcodedb.getInstance(context);
        String unSyncCollectionBody = "";
        try {
            Cursor c = db.getBarcodesToSyncForFirebase();
            if (c != null && c.moveToFirst()) {
                JSONArray array = new JSONArray();
                JSONObject params = new JSONObject();
                JSONObject json = new JSONObject();
                do {
                    String date, collection_time;
                    // Column 7 holds the time when present; otherwise column 3 is used. The date
                    // is the first 10 characters of the chosen value, so a value shaped YYYY-MM-DD
                    // HH:MM gives YYYY-MM-DD.
                    if(c.isNull(7)) {
                        date = c.getString(3).substring(0, 10);
                        collection_time = c.getString(3);
                    }
                    else{
                        date = c.getString(7).substring(0, 10);
                        collection_time = c.getString(7);
                    }

                    String barcode = c.getString(1);
                    // For barcode "123456789", category_id is 1 and ward_id is 23456. A barcode
                    // shorter than six characters throws StringIndexOutOfBoundsException, which
                    // the JSONException catch does not handle, so it propagates out of this
                    // method.
                    int category_id = Integer.parseInt(barcode.substring(0, 1));
                    int ward_id = Integer.parseInt(barcode.substring(1, 6));
                    double weight = c.getDouble(6);

                    JSONObject object = new JSONObject();
                    object.put("date",date);
                    object.put("collection_time",collection_time);
                    object.put("barcode", barcode);
                    object.put("weight", weight);
                    object.put("category_id", category_id);
                    object.put("ward_id", ward_id);

                    array.put(object);

                } while (c.moveToNext());
                // Resulting body is {"params":{"collectedbarcodes":[...]}}. A null or empty cursor
                // leaves the body as the empty string, and an empty file is still written below.
                json.put("collectedbarcodes", array);
                params.put("params", json);
                unSyncCollectionBody = unSyncCollectionBody.concat(params.toString());
            }
            if (c != null) c.close();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // When storage is not writable, no file is written, no email is offered and no message is
        // shown.
        if (utility.isExternalStorageWritable()) {
            try {

                File dataCollectionDirectory = new File(Environment.getExternalStorageDirectory() + "/DataCollection");
                File dataFolder = new File(dataCollectionDirectory + "/Data");
                File dataFileUnsynced = new File(dataFolder, "unSyncedData.txt");
                File dataFileSynced = new File(dataFolder, "syncedData.txt");

                // mkdir creates one level only, so the parent folder is made before Data.
                if (!dataCollectionDirectory.exists())
                    dataCollectionDirectory.mkdir();
                if (!dataFolder.exists())
                    dataFolder.mkdir();
                // Both files are deleted first so each send writes fresh content.
                if (dataFileUnsynced.exists())
                    dataFileUnsynced.delete();
                if (dataFileSynced.exists())
                    dataFileSynced.delete();

                // If no user name is stored, string concatenation puts the word null into the
                // subject.
                String customerName = loginPref.getString("loginusername",null);

                // The finally block closes the writer even if write throws. The IOException then
                // reaches the outer catch, which skips the email.
                FileWriter fileWriter_unSynced = new FileWriter(dataFileUnsynced);
                try {
                    fileWriter_unSynced.write(unSyncCollectionBody);
                    fileWriter_unSynced.flush();
                } finally {
                    fileWriter_unSynced.close();
                }

                ArrayList<Uri> files = new ArrayList<Uri>();
                // File.toURI yields file: URIs for the attachments; a synced-data file is attached only where it exists.
                if (dataFileSynced.exists())
                    files.add(Uri.parse(String.valueOf(dataFileSynced.toURI())));
                files.add(Uri.parse(String.valueOf(dataFileUnsynced.toURI())));
                // ACTION_SEND_MULTIPLE takes the attachment list through EXTRA_STREAM, and the
                // chooser lets the user pick the mail app.
                Intent dataIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);

                String[] sendTo = {"collection-data@hospital.example"};

                dataIntent.setType("vnd.android.cursor.dir/email");
                dataIntent.putExtra(Intent.EXTRA_EMAIL, sendTo);
                dataIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                dataIntent.putExtra(Intent.EXTRA_SUBJECT, "Data from Hospital " + customerName);
                dataIntent.putExtra(Intent.EXTRA_TEXT, "All data was not synced,\nPlease find the attached data files.");
                startActivity(Intent.createChooser(dataIntent, "Send data via email..."));

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
