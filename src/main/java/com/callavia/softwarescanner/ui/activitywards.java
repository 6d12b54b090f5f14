/*
 * Collects scanned bag barcodes for a ward, sorts them into five rows by their first digit and
 * saves them with their weights to the barcode database. The scan button starts
 * BarcodeCaptureActivity. Its comma-separated result is split in onActivityResult, and each token
 * is either added to a row or rejected with a dialog. ProcessWeights first calls UpdateData on
 * every row, then writes one database record per barcode and finishes with RESULT_OK. Row data
 * survives recreation through onSaveInstanceState and the savedInstanceState branch of onCreate;
 * back presses do nothing.
 */
package com.callavia.softwarescanner.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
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
import com.splunk.mint.Mint;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class activitywards extends baseactivity {
    public static final int SCAN_ACTIVITY = 0;
    static final int PERMISSIONS_REQUEST_CAMERA = 101;
    /**
     * Sets the size of bagrows and the bound of the save and restore loops; it must match the five
     * rows built in onCreate.
     */
    private static final int NO_OF_BAG_ROWS = 5;
    public static String TAG = "ScannerApp";
    Context context;
    barcodedb mdb;
    SharedPreferences loginPref;
    AlertDialog.Builder dialogBuilder;
    AlertDialog alertDialog;
    /**
     * Holds the raw scan result only while it is parsed and is reset to the empty string
     * afterwards.
     */
    String mContents = "";
    Bags[] bagrows = new Bags[NO_OF_BAG_ROWS];
    int count=0;
    private Intent mDataSyncerIntent;
    /**
     * Set once in onCreate. It is stored as the collection time, and its first 10 characters are
     * stored as the day in ProcessWeights.
     */
    String Today;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wards_weight);
        context = this;
        mdb = barcodedb.getInstance(this);
        dialogBuilder = new AlertDialog.Builder(this);
        alertDialog = dialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);

        loginPref = getSharedPreferences("login_filename", 0);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // When a rationale should be shown, the code only logs and makes no request.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.CAMERA)) {
                Log.d(TAG,"camera");
            } else {
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA},PERMISSIONS_REQUEST_CAMERA);
            }
        }

        Today = constants.GetToday();

        // The third argument is the category code. Indexes 0 to 3 hold codes 1 to 4, and index 4
        // holds code 6, matching the mapping in onActivityResult.
        bagrows[0] = new Bags(findViewById(R.id.blue_count),findViewById(R.id.blue_weight),1);
        bagrows[1] = new Bags(findViewById(R.id.red_count),findViewById(R.id.red_weight),2);
        bagrows[2] = new Bags(findViewById(R.id.yellow_count),findViewById(R.id.yellow_weight),3);
        bagrows[3] = new Bags(findViewById(R.id.container_count),findViewById(R.id.container_weight),4);
        bagrows[4] = new Bags(findViewById(R.id.cytotoxic_count),findViewById(R.id.cytotoxic_weight),6);

        if (savedInstanceState != null) {
            for (int i = 0; i < NO_OF_BAG_ROWS; i++) {
                // Keys match those written in onSaveInstanceState; the cast is unchecked.
                bagrows[i].setHashMapOfBagDetails((HashMap<String, Double>) savedInstanceState.getSerializable("oldbagrows" + i));
            }
        }
    }

    @Override
    public synchronized void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved under "oldbagrows0" to "oldbagrows4".
        for (int i=0;i<NO_OF_BAG_ROWS;i++)
        {
            outState.putSerializable("oldbagrows" + i, bagrows[i].getHashMapOfBagDetails());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Returns null when Camera.open throws, so any caller must handle null.
     */
    private static Camera getCameraInstance(){
        Camera c = null;
        try {
            c = Camera.open();

        }
        catch (Exception e){
            e.printStackTrace();
        }
        return c;
    }

    /**
     * Requests autofocus and flash from the scanner; the result returns through onActivityResult
     * under SCAN_ACTIVITY.
     */
    public void FindWhichCameraModeisSupportedWard(View view)
    {
        Intent scanIntent = new Intent(this, BarcodeCaptureActivity.class);
        scanIntent.putExtra("AutoFocus", true);
        scanIntent.putExtra("UseFlash", true);
        startActivityForResult(scanIntent,SCAN_ACTIVITY);
    }

    public void UpdateInputs(){
        for(Bags b : bagrows){
            b.showCount();
        }
    }
    public void UpdateData()
    {
        for(Bags b : bagrows){
            b.updateData();
        }
    }

    public void ProcessWeights(View v)
    {
        try {
            UpdateData();
            for (Bags b : bagrows) {
                // Each barcode's weight is looked up in its row's map. A missing entry unboxes
                // null and throws, which the outer catch reports.
                for (int i = 0; i < b.getBag_details().size(); i++) {
                    String tempBarcode = b.getBag_details().get(i);
                    String category_id = tempBarcode.substring(0, 1);
                    String ward_id = tempBarcode.substring(1, 6);
                    // A barcode shorter than six characters throws above. The catch below then skips
                    // processFinish and says so; rows already stored stay and a new submit updates them.
                    double bagWeightAtWard = b.getHashMapOfBagDetails().get(b.getBag_details().get(i));
                    // Stores the barcode with its ward weight, the category and ward split from
                    // its first six characters, and a current timestamp in milliseconds.
                    mdb.putBarcodeIntoDB(tempBarcode, bagWeightAtWard, Today, category_id, ward_id, 0.0, null, false, false, Today.substring(0, 10), new Date().getTime());
                }
            }
            // Reached only when every bag was stored. Any failure leaves the screen open with a
            // message.
            processFinish();
        } catch (Exception e) {
            e.printStackTrace();
            Toast toast = Toast.makeText(context,"Unable to submit, please check the barcodes",Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP,25,400);
            toast.show();
        }
    }

    @Override
    protected void onDestroy() {
        if(mdb!=null){
            mdb.close();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCAN_ACTIVITY:
                if (resultCode == RESULT_OK) {
                    try {
                        // A null intent or missing extras throws here, and the outer catch shows
                        // "Invalid Barcode".
                        mContents = data.getExtras().getString("RESULT_STRING");
                        assert mContents != null;
                        if (!mContents.isEmpty()) {
                            String[] tokens_unclean = mContents.split(",");
                            for (String token : tokens_unclean) {
                                try {
                                    // The first digit minus one gives the row index. For example,
                                    // "3..." gives 2 (the yellow row), "5..." gives 4 and is
                                    // rejected, and "6..." gives 5, which maps to the cytotoxic
                                    // row at index 4.
                                    int barcode_category = Character.getNumericValue(token.charAt(0))-1;
                                    switch (barcode_category){
                                        case 4: unableToDisplay(token);
                                            break;
                                        case 5: bagrows[4].addBarcode(token);
                                            break;
                                        // Covers indexes 0 to 3. Other values, such as a leading 0
                                        // or 7 or a non-digit, give an out-of-range index that
                                        // throws and is caught below.
                                        default: bagrows[barcode_category].addBarcode(token);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Map<String, Object> crashData = new HashMap<String, Object>();
                                    crashData.put("Wards-Barcode", token);
                                    // Records the offending token with the exception before the
                                    // dialog is shown.
                                    Mint.logException(crashData, e);
                                    unableToDisplay(token);
                                }
                            }
                            // Counts are refreshed once, after all tokens are sorted.
                            UpdateInputs();
                            mContents ="";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast toast = Toast.makeText(context,"Invalid Barcode",Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP,25,400);
                        toast.show();
                        mContents = "";
                    }
                    break;
                }
        }
    }

    public void unableToDisplay(String token) {
        // Reuses the single dialog from onCreate, so a later invalid token replaces the earlier
        // message.
        alertDialog.setTitle("Invalid Barcode");
        alertDialog.setMessage("Unable to categorize barcode : " + token);

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    @Override
    public void onBackPressed() {
    }

    /**
     * Shows the success toast and closes the screen with RESULT_OK; any exception is printed and
     * the screen stays open.
     */
    public void processFinish() {
        try {
            Toast toast = Toast.makeText(this,"Successfully Submitted",Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP,25,400);
            toast.show();
            Intent i = new Intent(getApplicationContext(),activityroutemaster.class);
            setResult(RESULT_OK, i);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
