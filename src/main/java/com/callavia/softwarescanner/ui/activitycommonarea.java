/*
 * Common-area screen where scanned bags of five categories are collected, weighed and submitted.
 * Scanner results return through onActivityResult as comma-separated "barcode:weight" tokens,
 * which are routed by their leading digit to one of five Bags rows that display the totals.
 * ProcessWeights stores each bag's weight in the local barcodedb, inserting rows that are missing,
 * and then calls sendToFirebase. That method writes all rows returned for upload into a text file
 * on external storage and uploads it under the logged-in user's folder, after which the screen
 * finishes with RESULT_OK. Each row's barcode map survives recreation through the saved-instance
 * Bundle.
 */
package com.callavia.softwarescanner.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.callavia.softwarescanner.R;
import com.callavia.softwarescanner.bluetooth.baseactivity;
import com.callavia.softwarescanner.constants;
import com.callavia.softwarescanner.database.barcodedb;
import com.callavia.softwarescanner.utils.utility;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.splunk.mint.Mint;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class activitycommonarea extends baseactivity implements Serializable {
    public static String TAG = "CommonArea";
    private static final String DEVICE_NAME = "DEVICE_NAME";
    private static final int COARSE_LOCATION_PERMISSION_CODE = 22;
    /**
     * Request codes that onActivityResult uses to tell scanner results from signature results.
     */
    public static final int SCAN_ACTIVITY = 0, SIGNATURE_ACTIVITY = 1;
    /**
     * Timestamp taken once in onCreate; it serves as the yard time and the stored date, and its
     * first ten characters serve as the date part.
     */
    String Today;
    SharedPreferences loginPref;
    /**
     * Receives the "data" extra from a completed signature result.
     */
    String base64String = "";
    static final int PERMISSIONS_REQUEST_CAMERA = 101;


    private final static int NO_OF_BAG_ROWS = 5;

    String mContents = "";
    AlertDialog.Builder dialogBuilder;
    AlertDialog alertDialog;
    barcodedb mdb;
    /**
     * Row order matters because a barcode's leading digit d selects index d - 1, with the
     * exceptions handled in onActivityResult.
     */
    Bags bagrows[] = new Bags[NO_OF_BAG_ROWS];


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commonarea);

        mdb = barcodedb.getInstance(this);
        dialogBuilder = new AlertDialog.Builder(this);
        alertDialog = dialogBuilder.create();
        // The single dialog that unableToDisplay reuses for every invalid barcode.
        alertDialog.setCanceledOnTouchOutside(false);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        requestCoarseLocationPermission();
        // When a rationale should be shown, the code only logs and does not request the camera
        // permission; otherwise it requests it.
        if (ContextCompat.checkSelfPermission(activitycommonarea.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activitycommonarea.this, Manifest.permission.CAMERA)) {
                Log.d(TAG, "camera");

            } else {
                ActivityCompat.requestPermissions(activitycommonarea.this,
                        new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CAMERA);
            }
        }

        Today = constants.GetToday();

        // Category ids are 1, 2, 3, 4 and 6: leading digit 5 has no row and is reported as
        // invalid, while digit 6 goes to index 4.
        bagrows[0] = new Bags(findViewById(R.id.blue_count), findViewById(R.id.blue_weight), 1);
        bagrows[1] = new Bags(findViewById(R.id.red_count), findViewById(R.id.red_weight), 2);
        bagrows[2] = new Bags(findViewById(R.id.yellow_count), findViewById(R.id.yellow_weight), 3);
        bagrows[3] = new Bags(findViewById(R.id.container_count), findViewById(R.id.container_weight), 4);
        bagrows[4] = new Bags(findViewById(R.id.cytotoxic_count), findViewById(R.id.cytotoxic_weight), 6);

        if (savedInstanceState != null) {
            for (int i = 0; i < NO_OF_BAG_ROWS; i++) {
                // Keys must match the "oldbagrows" + i names written in onSaveInstanceState.
                bagrows[i].setHashMapOfBagDetails((HashMap<String, Double>) savedInstanceState.getSerializable("oldbagrows" + i));
            }
        }

    }

    private void requestCoarseLocationPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    COARSE_LOCATION_PERMISSION_CODE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(DEVICE_NAME, "Device");

        for (int i = 0; i < NO_OF_BAG_ROWS; i++) {
            // Only the barcode-to-weight maps are saved; counts and weights are recomputed from
            // them when shown.
            outState.putSerializable("oldbagrows" + i, bagrows[i].getHashMapOfBagDetails());

        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    //Returns a Camera instance, or null if the camera is in use or missing
    private static Camera getCameraInstance() {
        // Opens the default camera, returning null when it cannot be opened.
        Camera c = null;
        try {
            c = Camera.open(); // attempt to get a Camera instance
        } catch (Exception e) {
            e.printStackTrace();// Camera is not available (in use or does not exist)
        }
        return c; // returns null if camera is unavailable
    }

    public void FindWhichCameraModeisSupported(View view) {

        // The scan result comes back to onActivityResult under SCAN_ACTIVITY.
        Intent intent = new Intent(this, BarcodeCaptureActivity.class);
        intent.putExtra("AutoFocus", true);
        intent.putExtra("UseFlash", true);
        startActivityForResult(intent, SCAN_ACTIVITY);
    }

    /**
     * Both UpdateInputs and ShowData push every row's scanned totals into its fields and return
     * the number of rows, which is five.
     */
    public int UpdateInputs() {
        int count = 0;
        for (Bags row : bagrows) {

            row.showCount();
            count++;

        }
        return count;
    }

    public int ShowData() {
        int count = 0;
        for (Bags row : bagrows) {

            row.showCount();
            count++;

        }
        return count;
    }

    public int UpdateData() {
        // Reads the typed count and weight of every row back into the Bags objects.
        int count = 0;
        for (Bags row : bagrows) {

            row.updateData();
            count++;

        }
        return count;

    }


    public void ProcessWeights(View view) {

        JSONObject params = new JSONObject();

        try {

            // Typed values are read first, but only scanned barcodes in each row's map are
            // submitted.
            UpdateData();

            JSONArray array = new JSONArray();

            for (Bags row : bagrows) {
                for (int i = 0; i < row.getBag_details().size(); i++) {
                    JSONObject json = new JSONObject();
                    String tempBarcode = row.getBag_details().get(i);
                    // The category and ward ids are the first digit and the next five characters
                    // of the barcode, stored as strings; a barcode shorter than six characters
                    // throws and shows the submit-failure toast.
                    String category_id = tempBarcode.substring(0, 1);
                    String ward_id = tempBarcode.substring(1, 6);
                    json.put("barcode", tempBarcode);
                    double bagWeightAtCommonArea = row.getHashMapOfBagDetails().get(row.getBag_details().get(i));
                    json.put("weight", bagWeightAtCommonArea);


                    // When setBagWeight returns 0, the barcode is inserted as a new row with a
                    // ward weight of 0.0 and this common-area weight.
                    if (mdb.setBagWeight(tempBarcode, bagWeightAtCommonArea, Today,false) == 0)
                        mdb.putBarcodeIntoDB(tempBarcode, 0.0, null, category_id, ward_id, bagWeightAtCommonArea, Today, false, false,Today.substring(0, 10),new Date().getTime());
                    array.put(json);
                }
            }

            JSONObject json = new JSONObject();
            json.put("yard_time", Today);
            json.put("collectedbarcodes", array);
            params.put("params", json);
            // The upload runs asynchronously, so its callbacks can fire after the screen has
            // finished.
            sendToFirebase();
            // processFinish receives the built body and closes the screen with RESULT_OK.
            processFinish(params.toString());
        } catch (Exception e) {
            // Database writes already made for earlier barcodes remain, and the screen stays open
            // so the user can try again.
            e.printStackTrace();
            Toast toast = Toast.makeText(this, "Unable to submit, please check the barcodes", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP, 25, 400);
            toast.show();
        }
    }

    public void sendToFirebase() {
        //Firebase Storage setup
        loginPref = getSharedPreferences("login_filename", 0);
        FirebaseStorage mFirebaseStorage;
        mFirebaseStorage = FirebaseStorage.getInstance();
        // The user's login name stored in preferences becomes the storage folder name.
        String foldername = loginPref.getString("loginusername", null);
        StorageReference mBarcodeStorageReference = mFirebaseStorage.getReference().child(foldername);
        try {
            barcodedb db = barcodedb.getInstance(this);
            String unSyncCollectionBody = "";
            Cursor c = db.getBarcodesToSyncForFirebase();
            // Cursor columns used: 1 barcode, 3 ward time, 6 weight, 7 common-area time.
            if(c!=null && c.moveToFirst()){
                JSONArray array = new JSONArray();
                JSONObject params = new JSONObject();
                JSONObject json;
                do {
                    String date;
                    String collection_time;

                    // If column 7 has no common-area time, the ward time in column 3 is used for
                    // both the date and collection_time.
                    if (c.isNull(7)) {

                        date = c.getString(3).substring(0, 10);
                        collection_time = c.getString(3);
                    } else {
                        date = c.getString(7).substring(0, 10);
                        collection_time = c.getString(7);
                    }
                    String barcode = c.getString(1);
                    // A parse failure here is not a JSONException, so it propagates to
                    // ProcessWeights and shows its failure toast.
                    int category_id = Integer.parseInt(barcode.substring(0, 1));
                    int ward_id = Integer.parseInt(barcode.substring(1, 6));
                    double weight = c.getDouble(6);

                    json = new JSONObject();
                    json.put("date", date);
                    json.put("collection_time", collection_time);
                    json.put("barcode", barcode);
                    json.put("weight", weight);
                    json.put("category_id", category_id);
                    json.put("ward_id", ward_id);
                    array.put(json);
                } while (c.moveToNext());
                json = new JSONObject();
                json.put("collectedbarcodes", array);
                params.put("params", json);
                // When no rows are returned, the body stays empty and an empty file is still
                // written and uploaded.
                unSyncCollectionBody = unSyncCollectionBody.concat(params.toString());
            }
            if (c != null) c.close();
            // When external storage is not writable, nothing is written or uploaded.
            if (utility.isExternalStorageWritable()) {
                try {
                    //File for unSynced Collection Data
                    File appDirectory_unSynced = new File(Environment.getExternalStorageDirectory() + "/DataCollection");
                    File DataDirectory_unSynced = new File(appDirectory_unSynced + "/Data");
                    // One file per GetToday value; an existing file is deleted first, so each
                    // submit rewrites it with the full current set.
                    File unSyncedDataFile = new File(DataDirectory_unSynced, "BarcodeData" + constants.GetToday() + ".txt");
                    if (!appDirectory_unSynced.exists())
                        appDirectory_unSynced.mkdir();

                    if (!DataDirectory_unSynced.exists())
                        DataDirectory_unSynced.mkdir();
                    //Adding UnSynced Collection Data
                    if (unSyncedDataFile.exists())
                        unSyncedDataFile.delete();
                    FileWriter writer_unSynced = new FileWriter(unSyncedDataFile);
                    writer_unSynced.write(unSyncCollectionBody);
                    writer_unSynced.flush();
                    writer_unSynced.close();
                    ArrayList<Uri> uriArrayList = new ArrayList<Uri>();
                    // The list holds this single file, and each entry is uploaded under its file
                    // name inside the user's folder.
                    uriArrayList.add(Uri.parse(String.valueOf(unSyncedDataFile.toURI())));
                    for (int i = 0; i < uriArrayList.size(); i++) {
                        StorageReference barcodeRef = mBarcodeStorageReference.child(uriArrayList.get(i).getLastPathSegment());
                        barcodeRef.putFile(uriArrayList.get(i))
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception exception) {
                                        // Only failures are reported to the user; a successful
                                        // upload does nothing.
                                        Toast.makeText(activitycommonarea.this, "Failed Upload", Toast.LENGTH_SHORT).show();
                                    }
                                })
                                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                    @Override
                                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                    }
                                });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e1) {
            // Only JSON errors are caught here; other exceptions propagate to ProcessWeights.
            e1.printStackTrace();
        }
    }

    public void processFinish(String jsonResponse) {

                try {
                    // The intent targets activityroutemaster but serves only as the result data
                    // for the caller.
                    Intent routeintent = new Intent(getApplicationContext(), activityroutemaster.class);
                    setResult(RESULT_OK, routeintent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }

    }

    /**
     * Back presses are ignored, so this screen is left through ProcessWeights.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle bundle;
        int barcode_category;
        switch (requestCode) {
            case SCAN_ACTIVITY:
                if (resultCode == RESULT_OK) {
                    try {
                        // The scanner returns all scanned tokens as a single comma-separated
                        // string under "RESULT_STRING".
                        mContents = data.getExtras().getString("RESULT_STRING");
                        // If assertions are disabled, a null result instead fails at isEmpty and
                        // shows the "Invalid Barcode" toast below.
                        assert mContents != null : "Data returned from scanner was null";
                        if (!mContents.isEmpty()) {
                            String[] tokens_unclean = mContents.split(",");
                            for (String token : tokens_unclean) {
                                try {
                                    // Examples: a token starting with '3' gives 2 and goes to the
                                    // yellow row; '5' gives 4 and is shown as invalid; '6' gives 5
                                    // and goes to the cytotoxic row. Digit '0' gives -1, which
                                    // indexes out of range and is caught below.
                                    barcode_category = Character.getNumericValue(token.charAt(0)) - 1;
                                    switch (barcode_category) {
                                        case 4:
                                            unableToDisplay(token);
                                            break;
                                        case 5:
                                            bagrows[4].addBarcode(token);
                                            break;
                                        default:
                                            bagrows[barcode_category].addBarcode(token);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Bad tokens are reported to Mint with the token attached and
                                    // shown in the dialog, while the remaining tokens are still
                                    // processed.
                                    HashMap<String, Object> map = new HashMap<>();
                                    map.put("CA-Barcode", token);
                                    Mint.logException(map, e);
                                    unableToDisplay(token);
                                }
                            }
                            // Totals are refreshed once after all tokens are routed.
                            ShowData();
                            mContents = "";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast toast = Toast.makeText(this, "Invalid Barcode", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP, 25, 400);
                        toast.show();
                        mContents = "";
                    }
                }
                break;

            case SIGNATURE_ACTIVITY:
                if (resultCode == RESULT_OK) {
                    bundle = data.getExtras();
                    try {
                        String status = bundle.getString("status");
                        // Only a "done" status keeps the signature data; a missing status throws
                        // and is only logged.
                        if (status.equalsIgnoreCase("done")) {
                            Toast toast = Toast.makeText(this, "Signature capture successful!", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.TOP, 105, 50);
                            toast.show();
                            base64String = bundle.getString("data");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    public void unableToDisplay(String barcode) {
        // Each call overwrites the title, message and button of the single shared dialog before
        // showing it.
        alertDialog.setTitle("Invalid Barcode");
        alertDialog.setMessage("Unable to categorize barcode : " + barcode);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Closes the database helper obtained in onCreate.
        if (mdb != null) mdb.close();
        super.onDestroy();
    }
}
