/*
 * Runs a background worker in a sticky Android service that every ten seconds reads the ward
 * barcodes not yet synced from the local barcodedb. It posts them as one JSON batch to
 * constants.WARDS_URL, sending the stored session id in a header. When the reply is a success, it
 * marks each barcode it sent as synced. The worker loops while mRunThread is true, which onCreate
 * sets and onDestroy clears, so the loop stops only after its current pass and sleep. On a
 * session-expired error reply, it calls utility.Login with the worker as its IAsyncResponse.
 * processFinish saves a login result's session id and expiry into the same "login_filename"
 * preferences, and the next pass reads them back.
 */
package com.callavia.softwarescanner.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.IBinder;
import android.util.Log;

import com.callavia.softwarescanner.constants;
import com.callavia.softwarescanner.database.barcodedb;
import com.callavia.softwarescanner.interfaces.IAsyncResponse;
import com.callavia.softwarescanner.utils.utility;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class wardsdatasyncerservice extends Service {
/**
 * Loop condition shared by the service and its worker thread; it must be true before the thread
 * starts, which onCreate ensures.
 */
private boolean mRunThread=true;

    @Override
    public void onCreate() {
        mRunThread=true;
        mcontext = this;
        // Only onCreate starts a worker, so each service instance has one syncer however many
        // start commands arrive.
        new Thread(new datasyncer()).start();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Sticky start asks the system to recreate the service after it is killed, and the
        // recreated service starts a fresh worker in onCreate.
        return START_STICKY;

    }

    @Override
    public void onDestroy() {
        mRunThread=false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {

        // Binding is not supported; the service only runs started.
        return null;
    }
        /**
         * Set in onCreate and used by the worker to get the barcodedb instance.
         */
        Context mcontext;
    private final class datasyncer implements Runnable,IAsyncResponse
    {

        private String mTag = "Data Syncer";
        /**
         * Barcodes in the batch being sent, rebuilt on every pass that finds rows; onPostExecute
         * marks exactly these as synced.
         */
        ArrayList<String> barcodesToSyncW;
        @Override
        public void run() {

            while(mRunThread) {
                Cursor c = null;
                HttpURLConnection connection = null;
                try {
                    // The session id is read on every pass, so one saved by processFinish is used
                    // on the next request; with no saved id the header is an empty string.
                    SharedPreferences pref = getSharedPreferences("login_filename", 0);
                    String session_id = pref.getString("session_id", "");
                    barcodedb db = barcodedb.getInstance(mcontext);
                    // Cursor columns used: 1 barcode, 2 weight, 3 timestamp.
                    c = db.getBarcodestoSyncWards();
                    JSONObject params = new JSONObject();
                    DataOutputStream wr;

                    // With no unsynced rows, no connection is opened and the worker just sleeps.
                    if(c!=null && c.moveToFirst() )
                    {
                        barcodesToSyncW =new ArrayList<>();
                        JSONArray array = new JSONArray();
                        connection = (HttpURLConnection) new URL(constants.WARDS_URL).openConnection();
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/json");
                        connection.setRequestProperty("X-Openerp-Session-Id", session_id);
                        connection.setDoInput(true);
                        connection.setDoOutput(true);
                        do {

                            // The first ten characters of the timestamp become "date" and the full
                            // string is sent as "ward_time"; a shorter value throws and abandons
                            // the whole batch for this pass.
                            String date = c.getString(3).substring(0, 10);
                            String ward_time = c.getString(3);

                            String barcode = c.getString(1);
                            // Barcode layout: the first digit is the category and the next five
                            // digits are the ward, so "312345..." gives category 3 and ward 12345.
                            // A non-numeric prefix throws, the outer catch skips the batch, and
                            // the rows stay unsynced for the next try.
                            int category_id = Integer.parseInt(barcode.substring(0, 1));
                            int ward_id = Integer.parseInt(barcode.substring(1, 6));
                            double weight = c.getDouble(2);
                            JSONObject json = new JSONObject();
                            json.put("date", date);
                            json.put("ward_time", ward_time);
                            json.put("barcode", barcode);
                            json.put("weight", weight);
                            json.put("category_id", category_id);
                            json.put("ward_id", ward_id);
                            array.put(json);
                            barcodesToSyncW.add(c.getString(1));

                        } while (c.moveToNext());

                        // The body has the shape {"params":{"collectedbarcodes":[...]}}.
                        JSONObject json = new JSONObject();
                        json.put("collectedbarcodes", array);
                        params.put("params", json);

                        wr = new DataOutputStream(connection.getOutputStream());
                        wr.write(params.toString().getBytes("UTF-8"));
                        wr.flush();
                        wr.close();
                        // read the response
                        InputStream is = connection.getInputStream();
                        // The whole reply is buffered, with lines joined by '\r', before it is
                        // parsed as one JSON object.
                        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                        StringBuilder response = new StringBuilder();
                        String line;

                        // Read Server Response
                        while ((line = rd.readLine()) != null) {
                            response.append(line);
                            response.append('\r');
                        }
                        rd.close();
                        // A reply that is not JSON throws here, so nothing is marked synced.
                        JSONObject result = new JSONObject(response.toString());
                        onPostExecute(result);
                    }

                }
                catch (JSONException e) {

                    // Every failure is only logged; the loop still sleeps and retries the same
                    // unsynced rows.
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finally{
                    try {
                        if(c!=null)
                            c.close();
                        if (connection != null)
                            connection.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // skip the wait when the cursor could not be closed
                        continue;
                    }
                }

                try
                {
                    // A ten-second pause between passes; an interrupt is logged and the loop goes
                    // on.
                    Thread.sleep(10000);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }

            }
        }
        /**
         * An "error" object triggers a re-login only for the session-expired message, and other
         * errors are ignored. Without an error, "result" must equal "success" for the barcodes to
         * be marked, and a missing "result" counts as "error".
         */
        void onPostExecute(JSONObject result) {
            JSONObject error = result.optJSONObject("error");

            if (error != null) {
                // The "Active" default for a missing message can never match the expired message,
                // so no login is attempted.
                String errMessage = error.optString("message", "Active");
                if (errMessage.equals("Odoo Session Expired")) {
                    SharedPreferences pref = getSharedPreferences("login_filename", 0);
                    utility.Login(pref, this);
                }
            } else {
                String status = result.optString("result", "error");
                if (status.equals("success")) {
                    for (int i = 0; i < barcodesToSyncW.size(); i++) {
                        // Each barcode is marked one at a time; a barcode listed twice in the
                        // batch is simply marked twice.
                        barcodedb.getInstance(mcontext).setBarcodeSyncedWards(barcodesToSyncW.get(i), true);
                    }
                }
            }
        }
        @Override
        public void processFinish(JSONObject result) {
            // A missing "result" object leaves json null, which triggers the NullPointerException
            // branch ("Failed to login"). A missing session_id throws JSONException, while a
            // missing session_expiry is saved as 0.
            try {
                SharedPreferences pref = getSharedPreferences("login_filename", 0);
                JSONObject json = result.optJSONObject("result");

                utility.saveSession(pref, json.getString("session_id"), json.optLong("session_expiry"));

            } catch (JSONException e) {
                e.printStackTrace();

                Log.v(mTag, "Bad json response");

            } catch (NullPointerException e) {
                e.printStackTrace();

                Log.v(mTag, "Failed to login");
            }
        }

    }

}
