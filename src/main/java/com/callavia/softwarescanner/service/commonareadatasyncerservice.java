/*
 * Runs a background thread that, every ten seconds, posts barcode rows whose common-area sync flag
 * is still zero to a server, and flags them as synced once the server answers with success. The
 * shared-preference flag scanAtWard chooses the endpoint, the cursor query and the time key for
 * each cycle. The stored session id goes in the request header. run fills barcodesToSyncCA while
 * it builds the request, and onPostExecute reads that list on the same thread right after the
 * reply, so the flags set always match the batch just sent. An expired session passes this object
 * to utility.Login as its callback, and processFinish stores the session from a login reply.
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

public class commonareadatasyncerservice extends Service {
    /**
     * Cleared by onDestroy; the worker checks it only once per cycle, so the thread ends after any
     * request in progress and the current sleep.
     */
    private boolean mRunThread = true;
    Context mcontext;
    public commonareadatasyncerservice() {
    }

    @Override
    public void onCreate() {
        mRunThread = true;
        mcontext = this;
        // The sync loop gets its own thread because it blocks on network and database work and
        // sleeps between cycles.
        new Thread(new datasyncer()).start();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, and onCreate
        // then starts a fresh loop.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        mRunThread = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so a bind attempt ends in this exception.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    private final class datasyncer implements Runnable, IAsyncResponse {

        private String mTag = "Data Syncer";
        /**
         * Barcodes of the batch being posted; it is rebuilt for each request and read by
         * onPostExecute to set the sync flags.
         */
        ArrayList<String> barcodesToSyncCA;

        @Override
        public void run() {
            for(; mRunThread;) {
                Cursor c = null;
                HttpURLConnection connection = null;
                try {
                    // Session and mode are reread every cycle, so a new login or a changed
                    // scanAtWard setting takes effect on the next pass.
                    SharedPreferences pref = getSharedPreferences("login_filename",0);
                    String session_id = pref.getString("session_id", "");
                    URL posturl;
                    barcodedb db = barcodedb.getInstance(mcontext);
                    String syncTimeat;
                    // With scanAtWard set, only rows that already have a disposal time are sent,
                    // newest _ID first; otherwise every row whose common-area flag is zero is
                    // sent. On success, both paths set the same common-area flag.
                    if (pref.getBoolean("scanAtWard", false)) {
                        posturl = new URL(constants.COMMONAREA_URL);
                        c = db.getBarcodestoSyncCommonArea();
                        syncTimeat = "common_area_time";
                    }
                    else {
                        posturl = new URL(constants.COLLECTION_URL);
                        c = db.getBarcodestoSyncCollectionArea();
                        syncTimeat = "collection_time";
                    }
                    JSONObject params = new JSONObject();
                    // An empty result skips the request, so no connection is opened when nothing
                    // is pending.
                    if (c != null && c.moveToFirst()) {

                        JSONArray array = new JSONArray();
                        barcodesToSyncCA = new ArrayList<>();
                        connection = (HttpURLConnection) posturl.openConnection();
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/json");
                        connection.setRequestProperty("X-Openerp-Session-Id", session_id);
                        connection.setDoInput(true);
                        connection.setDoOutput(true);
                        JSONObject json = new JSONObject();
                        do {
                            // A row weighed only at the ward has no disposal time: its ward time stands in.
                            String timeOfScan = c.isNull(7) ? c.getString(3) : c.getString(7);
                            // Column indices follow the projection of both sync queries: 1 is the
                            // barcode, 3 the ward time, 6 the disposal weight and 7 the disposal
                            // time. The date is the first ten characters of the chosen time
                            // string.
                            String date = timeOfScan.substring(0, 10);
                            String barcode = c.getString(1);
                            // The first character of the barcode is the category and the next five
                            // are the ward, so a barcode starting 712345 gives category 7 and ward
                            // 12345. A shorter or non-numeric barcode throws, the outer catch
                            // absorbs it, and the whole batch is tried again next cycle.
                            int category_id = Integer.parseInt(barcode.substring(0, 1));
                            int ward_id = Integer.parseInt(barcode.substring(1, 6));
                            double weight = c.getDouble(6);
                            JSONObject object = new JSONObject();
                            object.put("date", date);
                            object.put(syncTimeat, timeOfScan);
                            object.put("barcode", barcode);
                            object.put("weight", weight);
                            object.put("category_id", category_id);
                            object.put("ward_id", ward_id);
                            array.put(object);
                            barcodesToSyncCA.add(c.getString(1));

                        } while (c.moveToNext());
                        json.put("collectedbarcodes", array);
                        // The body is {"params":{"collectedbarcodes":[...]}}, written as UTF-8.
                        params.put("params", json);
                        DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                        wr.write(params.toString().getBytes("UTF-8"));
                        wr.flush();
                        wr.close();
                        InputStream in = connection.getInputStream();
                        BufferedReader rd= new BufferedReader(new InputStreamReader(in));
                        StringBuilder strBuilder = new StringBuilder();
                        String line;
                        while ((line = rd.readLine()) != null) {
                            // Lines are joined with carriage returns, which the JSON parser treats
                            // as whitespace.
                            strBuilder.append(line).append('\r');
                        }
                        rd.close();
                        // This runs on the worker thread before the finally block, so the sync
                        // flags are set before the next query.
                        onPostExecute(new JSONObject(strBuilder.toString()));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally {
                   // Runs on success and failure alike, so neither the cursor nor the connection
                   // outlives a cycle.
                   try{
                       if (c!=null) c.close();
                       if (connection != null) connection.disconnect();
                   }
                   catch (Exception e){
                       e.printStackTrace();
                   }
                }
                try {
                    Thread.sleep(10000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        void onPostExecute(JSONObject result) {

            JSONObject err = result.optJSONObject("error");
            if(err != null)
            {
                // A missing message defaults to a value that never matches, so only the exact
                // expiry text starts a new login. Any other error leaves the rows unsynced for the
                // next cycle.
                String errMsg = err.optString("message", "Active");
                if(errMsg.equals("Odoo Session Expired"))
                {
                    SharedPreferences pref = getSharedPreferences("login_filename",0);
                    // This object is handed over as the IAsyncResponse, so processFinish receives
                    // the login reply.
                    utility.Login(pref, this);
                }
            }
            else {
                String status = result.optString("result", "error");
                if(status.equals("success"))
                {
                    // Each barcode in the batch gets commonarea_synced set to true by its own
                    // update. Any other result value leaves the rows pending, and they are sent
                    // again.
                    for (int i = 0; i < barcodesToSyncCA.size(); i++) {
                        barcodedb.getInstance(mcontext).setBarcodeSyncedCommonArea(barcodesToSyncCA.get(i), true);
                    }
                }
            }
        }

        @Override
        public void processFinish(JSONObject jsonObject) {
            try {
                SharedPreferences pref = getSharedPreferences("login_filename", 0);
                // optJSONObject returns null when result is absent, so the getString below throws
                // a NullPointerException, which is logged as a failed login. optLong gives 0 when
                // session_expiry is missing.
                JSONObject data = jsonObject.optJSONObject("result");
                String sessionID = data.getString("session_id");
                utility.saveSession(pref, sessionID, data.optLong("session_expiry"));
            } catch (JSONException e) {
                e.printStackTrace();
                Log.v(mTag, "Bad json response");
            }
            catch (NullPointerException e){
                e.printStackTrace();
                Log.v(mTag, "Failed to login");
            }
        }
    }
}
