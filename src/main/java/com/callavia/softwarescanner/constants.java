/*
 * Gathers shared string keys for stored settings and login state, server endpoint URLs and a
 * helper that formats the current time. The endpoint URLs are built once, when the class
 * initializes, from a single base URL.
 */
package com.callavia.softwarescanner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class constants   {
    public static final String settings_filename = "settings";
    public static final String login_username = "loginusername";
    public static final String login_password = "loginpassword";
    public static final String login_database = "logindatabase";
    public static final String login_filename = "login_filename";
    public static final String max_weight ="max_weight";
    public static final String days_of_data = "2";
    public static final String session_id     = "session_id";
    public static final String session_expiry = "session_expiry";
    public static final String barcode_length = "barcode_dialog";
    public static final String database = "database";
    public static final String MINT_API_KEY="YOUR_MINT_API_KEY";
    public static final String company_registry = "company_registry";
    public static final String customerID = "customer_ID";
    public static final String customerName = "username";
    public static final String hospitalsDB = "bangalore";
    public static final String lastloginday="lastloginday";
    public static final String login_keepLoggedIn = "keeploggedin";

    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;

    /**
     * Not final, so it is null until some code assigns it.
     */
    public static String BARCODE_LICENSE;

    public static final String TAG = "SPP_TERMINAL";

    // The server's address is the system property "odoo.url"; the fixed IP is only its default.
    public static final String SERVER_URL = System.getProperty("odoo.url", "http://203.0.113.10:8069");
    /**
     * The base is read once at class initialization, so all four endpoints share it and later
     * property changes have no effect.
     */
    public static final String LOGIN_URL = SERVER_URL + "/web/session/authenticate";
    public static final String COLLECTION_URL = SERVER_URL + "/api/collection/";
    public static final String COMMONAREA_URL = SERVER_URL + "/api/common_area/";
    public static final String WARDS_URL  = SERVER_URL + "/api/ward/";

    /**
     * Formats the current instant as year-month-day and 24-hour time in GMT, whatever the device's
     * time zone; a new formatter is made per call because SimpleDateFormat is not thread-safe.
     */
    public static String GetToday()
    {
        Date now = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        return df.format(now);

    }
}
