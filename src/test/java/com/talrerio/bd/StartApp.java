/*
 * Follows the app's own screen chain from launch and prints what a user would see on each screen.
 * Each activity is built from the intent the previous one started. The main looper is idled until
 * that activity starts another or finishes, then its visible text and any open dialog are printed.
 * The local server runs for the whole walk and is stopped even on failure.
 */
package com.talrerio.bd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Paths;

import localserver.LocalServer;

/**
 * The app's start on its stand-in host (see README): brings up the local server of stubs/,
 * launches the manifest's launcher activity from the launcher intent under Robolectric, runs the
 * main looper until the config answer has come, and prints each screen the app's own code opens.
 * Run: mvn -q test -Dtest=StartApp [-Dconfig=a config file]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The config file comes from the config system property, defaulting to stubs/config.json;
        // the SMS API credentials from BuildConfig are handed to the server.
        LocalServer server = new LocalServer(LocalServer.port(),
                Paths.get(System.getProperty("config", "stubs/config.json")),
                BuildConfig.SMS_API_USERNAME, BuildConfig.SMS_API_PASSWORD);
        try {
            Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
            // At most five screens are followed, so a chain of screens that keep opening each
            // other still ends.
            for (int screens = 0; intent != null && screens < 5; screens++) {
                Activity activity = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                        .setup().get();
                // Cleared so the walk ends unless this screen starts another within the wait.
                intent = null;
                // Callbacks posted to the main looper only run when it is idled, so it is idled
                // every 20 ms for up to 10 seconds.
                for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
                    shadowOf(Looper.getMainLooper()).idle();
                    intent = shadowOf(activity).getNextStartedActivity();
                    if (intent != null || activity.isFinishing()) {
                        break;
                    }
                    Thread.sleep(20);
                }
                System.out.println("Screen: " + activity.getClass().getSimpleName());
                print(activity.getWindow().getDecorView());
                // The latest dialog may belong to an earlier screen, so it is printed only while
                // still showing.
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    System.out.println("Dialog:");
                    print(dialog.getWindow().getDecorView());
                }
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Hidden views are skipped with all their children. EditText is tested before TextView because
     * it is one, printing hint then text, e.g. "  [Phone] 01712345678". A TextView with empty text
     * prints nothing.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            System.out.println("  [" + field.getHint() + "] " + field.getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
