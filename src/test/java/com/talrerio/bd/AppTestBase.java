/*
 * Test helpers drive the app the way a user would. signedIn writes a user to the database and
 * opens HomeActivity, tap finds a control by its text and clicks it, and waitFor pumps the main
 * looper until a condition holds. The looper pumping is needed because server answers arrive on
 * other threads and are posted back to that looper. The server starts once per JVM and is replaced
 * only by startServer, but the config file it serves is restored before every test. Contacts gives
 * the app a fixed contacts table once phoneHasContacts registers it.
 */
package com.talrerio.bd;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talrerio.bd.ui.home.HomeFragment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

/**
 * Runs the app under Robolectric against the local server of stubs/, with the app's shared state
 * (config cache, signed-in user, contacts, the database stand-in) reset before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** A registered number, as registration stores it: with its +88 prefix. */
    static final String PHONE = "+8801712345678";
    static final String PIN = "123456";
    /**
     * Created on the first test and shared by later ones. startServer replaces it.
     */
    static LocalServer server;
    /**
     * A temp file the server serves as the config. resetApp overwrites it before each test.
     */
    static Path config;

    @Before
    public void resetApp() throws Exception {
        // Only the first test creates the file and the server, and later tests reuse them.
        if (server == null) {
            config = Files.createTempFile("config", ".json");
            server = startServer(BuildConfig.SMS_API_PASSWORD);
        }
        // Restores the config, so a file deleted or edited by one test does not leak into the
        // next.
        Files.copy(Paths.get("stubs/config.json"), config, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        LocalServer.SENT.clear();
        // Clearing the cached config makes the next screen fetch it from the server again.
        HomeActivity.PUBLIC_CONFIG = null;
        HomeActivity.localContacts = new ArrayList<>();
        HomeFragment.position = 100;
        // Writing null removes the node, so no user or transaction from an earlier test survives.
        FirebaseDatabase.getInstance().getReference("users").setValue(null);
        FirebaseDatabase.getInstance().getReference("transaction").setValue(null);
    }

    /**
     * Stops any running server first so its port can be reused. The password passed in becomes the
     * one the server expects, so passing a different one makes the gateway refuse the app's login.
     */
    static LocalServer startServer(String gatewayPassword) throws Exception {
        if (server != null) {
            server.stop();
        }
        server = new LocalServer(LocalServer.port(), config, BuildConfig.SMS_API_USERNAME, gatewayPassword);
        return server;
    }

    /** Sets one key of the served config; null removes it. */
    static void setConfig(String key, Object value) throws Exception {
        // Reads the whole file, removes the key, then adds the value converted by Gson. For
        // example, setConfig("supportNumber", null) leaves that key out.
        JsonObject json = JsonParser.parseString(new String(Files.readAllBytes(config))).getAsJsonObject();
        json.remove(key);
        if (value != null) {
            json.add(key, new com.google.gson.Gson().toJsonTree(value));
        }
        Files.write(config, json.toString().getBytes());
    }

    static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start, resume and visible, so the returned
        // activity is on screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** A registered user with this balance, signed in: HomeActivity is showing. */
    static HomeActivity signedIn(String sms) {
        // Stores the user under users/PHONE/PIN and idles so the write lands before the activity
        // reads it. The user is then passed in the "user" extra, serialized by Helper.
        User user = new User(PHONE, PIN);
        user.setAvailableSms(sms);
        FirebaseDatabase.getInstance().getReference("users").child(PHONE).child(PIN).setValue(user);
        idle();
        return launch(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("user", Helper.getUserString(user)));
    }

    /** What the database stand-in holds at users/PHONE/PIN/availableSms. */
    static String storedSms() {
        return stored(String.class, "users/" + PHONE + "/" + PIN + "/availableSms");
    }

    static <T> T stored(Class<T> type, String path) {
        // The one-element array lets the anonymous listener hand its value back to this method.
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path)
                .addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
                    public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                        value[0] = snapshot.getValue(type);
                    }

                    public void onCancelled(com.google.firebase.database.DatabaseError error) {
                    }
                });
        // Idling runs the queued listener, so value[0] is filled only after this line. A path with
        // no data gives null.
        idle();
        return type.cast(value[0]);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (and its clock) until done, as answers come from other threads. */
    static void waitFor(BooleanSupplier done) {
        // Ten-second limit: the assertion fails the test instead of letting it hang.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Advances the looper clock by 10 ms so delayed posts run, then sleeps so server
            // threads can answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void waitForToast(String text) {
        // Only the latest toast is compared, so an earlier toast with the same text does not
        // satisfy the wait.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The next activity this one started, waiting for it. */
    static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        // Each poll takes one started intent off the queue, and the assignment inside the
        // condition keeps the one found.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** A row of a list, once it is laid out. */
    static View row(androidx.recyclerview.widget.RecyclerView list, int position) {
        // RecyclerView lays out rows on a later pass, so polling until the holder exists avoids a
        // null.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** Taps the visible control that shows this text. */
    static void tap(View root, String label) {
        View control = find(root, label);
        // Fails with the label in the message rather than with a NullPointerException.
        assertTrue("no control " + label, control != null);
        control.performClick();
        // Idling runs whatever the click posted, such as a toast, a dialog or a started activity.
        idle();
    }

    /**
     * Searches depth-first in child order and returns the first TextView, Buttons included, whose
     * text equals the label exactly.
     */
    private static View find(View view, String label) {
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The phone's contacts (the device's data): Ali and Babu with mobiles, Chad with a bad one. */
    static void phoneHasContacts() {
        // Grants the permission the app checks before reading contacts, then registers Contacts
        // under the contacts authority so queries there reach it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    public static class Contacts extends ContentProvider {
        /**
         * Each row holds contact_id, display_name, data1 (the number) and data2 (its type). data1
         * and data2 are the column names behind Phone.NUMBER and Phone.TYPE.
         */
        private static final Object[][] ROWS = {
                {1L, "Ali", "01811111111", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE},
                {2L, "Babu", "+8801922222222", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE},
                {3L, "Chad", "12345", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Builds the cursor with exactly the requested columns and ignores the selection and
            // sort order. Every query therefore returns all three rows, and any other column gets
            // null.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : ROWS) {
                MatrixCursor.RowBuilder builder = cursor.newRow();
                for (String column : projection) {
                    builder.add(column.equals("contact_id") ? row[0] : column.equals("display_name") ? row[1]
                            : column.equals("data1") ? row[2] : column.equals("data2") ? row[3] : null);
                }
            }
            return cursor;
        }

        /**
         * Returns true so the provider counts as loaded. The write methods below do nothing, since
         * the tests only read.
         */
        public boolean onCreate() {
            return true;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
