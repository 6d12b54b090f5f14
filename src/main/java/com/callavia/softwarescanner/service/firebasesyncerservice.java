/*
 * Runs a background thread that, every two hours, exports every row of the barcode table as JSON
 * to a dated text file on external storage. It then uploads that file to Firebase Storage, in a
 * folder named after the logged-in user. The storage reference is built once when the thread
 * starts, so a change of user takes effect only after the service is created again. Each cycle
 * rewrites the day's file from scratch, so each upload carries the full table rather than only the
 * changes.
 */
package com.callavia.softwarescanner.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import com.callavia.softwarescanner.constants;
import com.callavia.softwarescanner.database.barcodedb;
import com.callavia.softwarescanner.utils.utility;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class firebasesyncerservice extends Service {

    /**
     * Cleared by onDestroy; the loop tests it only between cycles, so the thread can sleep up to
     * two more hours before it ends.
     */
    private boolean mRunThread = true;
    Context mcontext;

    public firebasesyncerservice() {
    }

    @Override
    public void onCreate() {
        mRunThread = true;
        mcontext = this;
        // The worker gets the service as its context so it can reach the shared barcodedb
        // instance.
        new Thread(new firebasesyncer(mcontext)).start();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which starts a
        // new export loop.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        mRunThread = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }


    private final class firebasesyncer implements Runnable {

        SharedPreferences loginPref;
        Context mcontext;
        /**
         * Firebase instance variables
         */
        private StorageReference mBarcodeStorageReference;
        private FirebaseStorage mFirebaseStorage;
        firebasesyncer(Context context) {
            this.mcontext = context;
        }

        @Override
        public void run() {
            // The username is read once here, so the Firebase folder path is fixed for the
            // lifetime of this thread.
            loginPref = getSharedPreferences("login_filename", 0);
            // Initialize Firebase storage app
            mFirebaseStorage = FirebaseStorage.getInstance();
            // Create a storage reference for our attendant folder from Firebase app
            mBarcodeStorageReference =
                    mFirebaseStorage.getReference().child(loginPref.getString("loginusername", null));
            for (; mRunThread; ) {

                try {
                    barcodedb db = barcodedb.getInstance(mcontext);
                    String unSyncCollectionBody = "";
                    // This query has no WHERE clause, so synced and unsynced rows alike are
                    // exported. Its column indices match the server sync: 1 barcode, 3 ward time,
                    // 6 disposal weight, 7 disposal time.
                    Cursor c = db.getBarcodesToSyncForFirebase();
                    JSONObject params = new JSONObject();

                    // With no rows the body stays empty, and an empty file is still written and
                    // uploaded below.
                    if (c != null && c.moveToFirst()) {
                        JSONArray array = new JSONArray();
                        do {
                            String barcode = c.getString(1);
                            // A row weighed only at the ward has no disposal time: its ward time stands in.
                            String collection_time = c.isNull(7) ? c.getString(3) : c.getString(7);
                            JSONObject object = new JSONObject();
                            object.put("date", collection_time.substring(0, 10));
                            object.put("collection_time", collection_time);
                            object.put("barcode", c.getString(1));
                            object.put("weight", c.getDouble(6));
                            // Category and ward come from the first character and the next five
                            // characters of the barcode.
                            object.put("category_id", Integer.parseInt(barcode.substring(0, 1)));
                            object.put("ward_id", Integer.parseInt(barcode.substring(1, 6)));
                            array.put(object);
                        } while (c.moveToNext());
                        JSONObject json = new JSONObject();
                        json.put("collectedbarcodes", array);
                        params.put("params", json);
                        unSyncCollectionBody = unSyncCollectionBody.concat(params.toString());

                    }
                    if (c != null) c.close();

                    if (utility.isExternalStorageWritable()) {
                        try {
                            // mkdir creates one level at a time, so the app directory has to exist
                            // before the data directory; that is why they are checked in this
                            // order.
                            File appDirectory = new File(Environment.getExternalStorageDirectory() + "/DataCollection");
                            File dataDirectory = new File(appDirectory + "/Data");
                            File unSyncedDataFile = new File(dataDirectory, "HospitalData" + constants.GetToday() + ".txt");
                            if (!appDirectory.exists()) {
                                appDirectory.mkdir();
                            }
                            if (!dataDirectory.exists()) {
                                dataDirectory.mkdir();
                            }
                            // One file per day, named by constants.GetToday(); an existing file
                            // for today is deleted and replaced with the current snapshot.
                            if (unSyncedDataFile.exists()) {
                                unSyncedDataFile.delete();
                            }
                            FileWriter writer_unSynced = new FileWriter(unSyncedDataFile);
                            try {
                                writer_unSynced.write(unSyncCollectionBody);
                                writer_unSynced.flush();
                            } finally {
                                // Closing in finally releases the file handle even when the write
                                // fails.
                                writer_unSynced.close();
                            }

                            // The list holds only this one file, so the loop uploads once, and the
                            // file name becomes the object name in the user's folder.
                            ArrayList<Uri> uriArrayList = new ArrayList<Uri>();
                            uriArrayList.add(Uri.parse(String.valueOf(unSyncedDataFile.toURI())));
                            for (int i = 0; i < uriArrayList.size(); ++i) {
                                StorageReference barcodeRef = mBarcodeStorageReference.child(uriArrayList.get(i).getLastPathSegment());
                                // putFile returns at once with an upload task, and the loop does
                                // not wait for it to finish.
                                barcodeRef.putFile(uriArrayList.get(i));
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    // Any failure, including a malformed barcode, abandons this cycle's export;
                    // the loop goes on after the sleep.
                    e.printStackTrace();
                }
                try {
                    // 7,200,000 ms is two hours between exports.
                    Thread.sleep(7200000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
