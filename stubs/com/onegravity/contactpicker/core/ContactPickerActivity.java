/*
 * Stand-in for the contact picker library, which the registry does not serve: lists the phone's
 * contacts from ContactsContract with a tick each (and a "Check all" box when asked), and on Done
 * returns RESULT_OK with the ticked contacts and their numbers by type. Back returns
 * RESULT_CANCELED.
 */
package com.onegravity.contactpicker.core;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.onegravity.contactpicker.contact.Contact;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class ContactPickerActivity extends Activity {

    public static final String EXTRA_CONTACT_BADGE_TYPE = "EXTRA_CONTACT_BADGE_TYPE";
    public static final String EXTRA_SHOW_CHECK_ALL = "EXTRA_SHOW_CHECK_ALL";
    public static final String EXTRA_CONTACT_DESCRIPTION = "EXTRA_CONTACT_DESCRIPTION";
    public static final String EXTRA_CONTACT_DESCRIPTION_TYPE = "EXTRA_CONTACT_DESCRIPTION_TYPE";
    public static final String EXTRA_CONTACT_SORT_ORDER = "EXTRA_CONTACT_SORT_ORDER";
    public static final String RESULT_CONTACT_DATA = "RESULT_CONTACT_DATA";

    private final ArrayList<Contact> contacts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadContacts();
        ArrayList<String> names = new ArrayList<>();
        for (Contact contact : contacts) {
            names.add(contact.getDisplayName());
        }

        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));

        CheckBox checkAll = new CheckBox(this);
        checkAll.setText("Check all");
        checkAll.setOnCheckedChangeListener((box, checked) -> {
            for (int i = 0; i < names.size(); i++) {
                list.setItemChecked(i, checked);
            }
        });

        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(view -> {
            ArrayList<Contact> ticked = new ArrayList<>();
            for (int i = 0; i < contacts.size(); i++) {
                if (list.isItemChecked(i)) {
                    ticked.add(contacts.get(i));
                }
            }
            setResult(RESULT_OK, new Intent().putExtra(RESULT_CONTACT_DATA, ticked));
            finish();
        });

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Of the request extras, this stub reads only EXTRA_SHOW_CHECK_ALL; the badge type,
        // description, description type and sort order extras are ignored. The list keeps a fixed
        // layout and is ordered by display name, unlike the library, which uses these extras to
        // set the picture shape, the line under each name and the sort order.
        if (getIntent().getBooleanExtra(EXTRA_SHOW_CHECK_ALL, false)) {
            root.addView(checkAll);
        }
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(done);
        setContentView(root);
    }

    /** One Contact per contact id, holding each of its numbers under the number's type. */
    private void loadContacts() {
        String[] projection = {Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE};
        Map<Long, Contact> byId = new LinkedHashMap<>();
        try (Cursor cursor = getContentResolver().query(Phone.CONTENT_URI, projection, null, null,
                Phone.DISPLAY_NAME)) {
            while (cursor != null && cursor.moveToNext()) {
                Contact contact = byId.get(cursor.getLong(0));
                if (contact == null) {
                    contact = new Contact(cursor.getString(1));
                    byId.put(cursor.getLong(0), contact);
                }
                contact.addPhone(cursor.getInt(3), cursor.getString(2));
            }
        }
        contacts.addAll(byId.values());
    }
}
