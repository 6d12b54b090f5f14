/*
 * Sends one JSON POST per executed LoginRequest on a worker thread, reads the whole reply body and
 * parses it, then passes the JSONObject to the IAsyncResponse on the main thread through
 * onPostExecute. Every failure in connecting, writing, reading or parsing is logged and turned
 * into an empty object, so the handler gets an object either way and has to read an empty one as
 * failure.
 */
package com.callavia.softwarescanner.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.callavia.softwarescanner.interfaces.IAsyncResponse;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class communicator {

    /**
     * POSTs a JSON body in the background and hands the parsed reply to the handler on the main
     * thread; an empty object when the server could not be reached or answered no JSON.
     */
    public static class LoginRequest extends AsyncTask<Void, Void, JSONObject> {
        private final String url;
        private final JSONObject post;
        private final IAsyncResponse responseHandler;

        public LoginRequest(String url, JSONObject post, IAsyncResponse responseHandler) {
            this.url = url;
            this.post = post;
            this.responseHandler = responseHandler;
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                // The JSON text goes out as UTF-8 bytes.
                wr.write(post.toString().getBytes("UTF-8"));
                wr.flush();
                wr.close();
                // HttpURLConnection throws here for error statuses, so a 4xx or 5xx reply also
                // ends as an empty object.
                BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = rd.readLine()) != null) {
                    // The line breaks that readLine removes are put back as '\r', which the JSON
                    // parser treats as whitespace, so replies spread over several lines still
                    // parse.
                    response.append(line).append('\r');
                }
                rd.close();
                // A body that is not a JSON object throws JSONException and falls into the catch.
                return new JSONObject(response.toString());
            } catch (Exception e) {
                Log.e("communicator", "Login request failed", e);
                return new JSONObject();
            }
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // Runs on the main thread, so the handler may touch views.
            responseHandler.processFinish(result);
        }
    }
}
