package com.callavia.softwarescanner.bluetooth;

import android.app.Activity;

/**
 * Base class of the ward and common-area weighing screens.
 */
public class baseactivity extends Activity {
}
