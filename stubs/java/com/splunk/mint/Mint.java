// Stand-in for the crash-reporting service's client (not served here): it only logs what the app reports.
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class Mint {
    private static final String TAG = "Mint";

    private Mint() {
    }

    public static void initAndStartSession(Context context, String apiKey) {
        Log.i(TAG, "session started for " + context.getPackageName());
    }

    public static void setLogging(int lines) {
        Log.i(TAG, "logging the last " + lines + " lines");
    }

    public static void addExtraData(String key, String value) {
        Log.i(TAG, "extra data " + key + "=" + value);
    }

    public static void logException(Map<String, Object> data, Exception exception) {
        Log.e(TAG, "exception " + data, exception);
    }
}
