/*
 * Finds the launcher activities of the app's own package, keeps those whose label matches the
 * application label, starts each one through the full Robolectric lifecycle and prints its title
 * and login-form texts. It asserts nothing: it fails only if a view is missing or has another
 * type.
 */
package com.callavia.softwarescanner;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.design.widget.TextInputLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app's launcher activity (the launcher entry under the app's own label) in its host,
 * Robolectric, and prints what it shows: mvn test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        // setPackage limits the query to this app's activities.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            // Launcher entries labelled otherwise than the application are skipped.
            if (!info.loadLabel(pm).equals(app.getApplicationInfo().loadLabel(pm))) {
                continue;
            }
            // setup runs create, start and resume, and the launcher intent is handed to the
            // activity as its starting intent.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
            System.out.println("Started " + info.activityInfo.name + " (" + activity.getTitle() + ")");
            // These casts throw if the layout changes these views to other types.
            System.out.println("User name: " + ((TextInputLayout) activity.findViewById(R.id.input_layout_name)).getHint());
            System.out.println("Password: " + ((TextInputLayout) activity.findViewById(R.id.input_layout_password)).getHint());
            System.out.println("Keep me logged in: " + ((TextView) activity.findViewById(R.id.keep_logged_in)).getText());
            System.out.println(((TextView) activity.findViewById(R.id.copyright)).getText());
        }
    }
}
