/*
 * Hosts the bottom navigation across three top-level destinations and holds static state that
 * other screens read: the logged-in user, the config cached by Helper.getConfig, and the device's
 * contact list. When the contacts permission is granted, it reads phone contacts into
 * localContacts once per process and then, by HomeFragment.position, opens SmsSendActivity or
 * CreateGroupAcivity. Back must be pressed twice within two seconds to leave.
 */
package com.talrerio.bd;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.talrerio.bd.ui.home.HomeFragment;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends AppCompatActivity {

    /**
     * Replaced in onCreate by the user passed as JSON in the "user" extra; PaymentActivity reads
     * the phone from it.
     */
    public static User LOGGED_IN_USER = new User();
    /**
     * Stays null until Helper.getConfig gets a 200 response.
     */
    public static JsonObject PUBLIC_CONFIG = null;

    /**
     * Filled once; getContacts does not read again while the list is non-empty.
     */
    public static List<LocalContact> localContacts = new ArrayList<>();

    /**
     * Each row of the phone table is one number, so a contact with two numbers yields two entries
     * with the same name.
     */
    private static final String[] PROJECTION = new String[]{CommonDataKinds.Phone.NUMBER, CommonDataKinds.Phone.DISPLAY_NAME};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        String userStr = getIntent().getStringExtra("user");

        LOGGED_IN_USER = new Gson().fromJson(userStr, User.class);

        getSupportActionBar().hide();


        BottomNavigationView navView = findViewById(R.id.nav_view);
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_home, R.id.navigation_dashboard, R.id.navigation_notifications)
                .build();
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(navView, navController);
    }


    boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {
        // The first press arms the flag and shows a toast; a second press before the 2000 ms timer
        // clears the flag exits.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only the contacts request is handled. Other codes are ignored.
            case HomeFragment.REQUEST_READ_CONTACTS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    getContacts();
                } else {

                    Toast.makeText(this, "Please allow your contacts permission", Toast.LENGTH_SHORT).show();
                }

            }
        }
    }


    /**
     * Reads contacts and navigates only when the list was empty and the query returned a cursor.
     * Navigation sits in finally after close(), so it runs even if reading a row throws. Position
     * 0 opens SmsSendActivity, position 2 opens CreateGroupAcivity, and any other position stays
     * here.
     */
    private void getContacts() {

        if (localContacts != null && localContacts.size() > 0) {

        } else {
            localContacts = new ArrayList<>();

            Cursor contacts = getContentResolver().
                    query(CommonDataKinds.Phone.CONTENT_URI, PROJECTION, null, null, null);

            if (contacts != null) {
                try {

                    // Both columns are in PROJECTION, so these indexes refer to columns the cursor
                    // holds.
                    int phoneIndex = contacts.getColumnIndex(CommonDataKinds.Phone.NUMBER);
                    int nameIndex = contacts.getColumnIndex(CommonDataKinds.Phone.DISPLAY_NAME);

                    while (contacts.moveToNext()) {

                        String phone = contacts.getString(phoneIndex);

                        String name = contacts.getString(nameIndex);

                        LocalContact localContact = new LocalContact(name, phone);
                        localContacts.add(localContact);

                    }


                } finally {
                    contacts.close();
                    if (HomeFragment.position == 0) {

                        startActivity(new Intent(HomeActivity.this, SmsSendActivity.class));

                    }

                    if (HomeFragment.position == 2) {

                        startActivity(new Intent(HomeActivity.this, CreateGroupAcivity.class));

                    }
                }
            }
        }
    }

}
