/*
 * Collects recipients for a bulk SMS, checks the user's remaining SMS allowance, sends one message
 * to all of them and logs the outcome locally. Recipients live in SEND_PHONE_NUMBERS. That list
 * can be seeded from a JSON "users" extra and grown by picking an autocomplete suggestion, typing
 * a number and pressing Done, or returning from the contact picker. It is also replaced by the
 * list the adapter reports through its callback, and every such change goes through
 * notifyDatasetChange to refresh the strip and counter. sendMessage validates and confirms, then
 * reads the allowance from Firebase. smsSend then joins the numbers, calls Helper.sendSms, and on
 * success writes the reduced allowance back before saving a "Delivered" log; otherwise it saves a
 * "Not Delivered" log. Autocomplete suggestions come from the static cache
 * HomeActivity.localContacts, which is shared with other screens.
 */
package com.talrerio.bd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.onegravity.contactpicker.contact.Contact;
import com.onegravity.contactpicker.contact.ContactDescription;
import com.onegravity.contactpicker.contact.ContactSortOrder;
import com.onegravity.contactpicker.core.ContactPickerActivity;
import com.onegravity.contactpicker.picture.ContactPictureType;
import com.talrerio.bd.adapter.SendOnContactAdopter;
import com.talrerio.bd.firebase.FirebaseDatabaseHelper;
import com.talrerio.bd.localdb.Group_Database;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SmsSendActivity extends AppCompatActivity {
    AutoCompleteTextView toET;
    RecyclerView contactRV;
    TextView recipientTV, charecterTV;
    EditText messageET;
    /**
     * Request code passed to the contact picker and matched again in onActivityResult.
     */
    public static int REQUEST_CODE = 1;
    SendOnContactAdopter contactAdapter;
    ProgressDialog progressDialog;
    /**
     * Initial text for the recipient box, taken from the "phone" extra.
     */
    String phone = "";
    String users = "";
    /**
     * Current message length, kept up to date by the text watcher and checked against 160 in
     * sendMessage.
     */
    int length = 0;

    public static final int REQUEST_CODE_PICK_CONTACT = 1;
    public static final int MAX_PICK_CONTACT = 10;

    /**
     * Columns read from the phone-data table in fillContactList, looked up by column index rather
     * than by position.
     */
    private static final String[] PROJECTION = new String[]{
            ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Contacts.DISPLAY_NAME_PRIMARY};

    /**
     * Recipients for the next send; the field can be replaced wholesale by the Gson parse or by
     * the adapter callback, so code must read it at use time.
     */
    private ArrayList<LocalContact> SEND_PHONE_NUMBERS = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_send);
        progressDialog = new ProgressDialog(SmsSendActivity.this);
        progressDialog.setMessage("Sending sms...");
        progressDialog.setCancelable(false);
        toET = findViewById(R.id.toET);
        contactRV = findViewById(R.id.contactRV);
        charecterTV = findViewById(R.id.charecterTV);
        messageET = findViewById(R.id.messageET);
        recipientTV = findViewById(R.id.recipientTV);

        try {
            phone = getIntent().getStringExtra("phone");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            users = getIntent().getStringExtra("users");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Parses the extra only when it is non-empty; malformed JSON is caught and the list keeps
        // its empty initial value.
        if (users != null && !users.equals("")) {
            try {
                Gson gson = new Gson();
                Type listType = new TypeToken<ArrayList<LocalContact>>(){}.getType();
                SEND_PHONE_NUMBERS = gson.fromJson(users,listType);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        // Must run before the autocomplete adapter is built, since it fills the
        // HomeActivity.localContacts list that the adapter is given.
        fillContactList();
        toET.setText(phone);
        setClickListener();

        AutoCompleteContactAdapter adapter = new AutoCompleteContactAdapter(this, HomeActivity.localContacts);
        toET.setAdapter(adapter);

        // Creates contactAdapter, which notifyDatasetChange dereferences, so this has to happen
        // before any listener can add a recipient.
        setContactRv();

        toET.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dashes and spaces are stripped before validation, e.g. "12-34 56" becomes
                // "123456", and the stripped form is what gets stored.
                String phone = adapter.getItem(position).getPhone().replaceAll("-", "").replaceAll(" ", "");
                boolean isValid = Helper.isValidPhone(phone);
                if (!isValid) {
                    Toast.makeText(SmsSendActivity.this, "Selected contact not valid", Toast.LENGTH_LONG).show();
                    // The refresh also clears the typed text, so a rejected pick leaves the box
                    // empty.
                    notifyDatasetChange();
                    return;
                }
                LocalContact localContact = new LocalContact(adapter.getItem(position).getName(), phone);
                SEND_PHONE_NUMBERS.add(localContact);
                notifyDatasetChange();
            }
        });

        toET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action adds the typed text, unstripped and with an empty name;
                // returning true marks every editor action as handled, including the ones that are
                // not Done.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    boolean isValid = Helper.isValidPhone(v.getText().toString());
                    if (isValid) {
                        LocalContact localContact = new LocalContact("", v.getText().toString());
                        SEND_PHONE_NUMBERS.add(localContact);
                        notifyDatasetChange();
                    } else {
                        Toast.makeText(getApplicationContext(), "Phone number not valid", Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            }
        });
    }

    /**
     * Refreshes the recipient strip, clears the input box and shows "N recipients"; INVISIBLE
     * rather than GONE keeps the label's space in the layout when N is 0.
     */
    private void notifyDatasetChange() {

        contactAdapter.notifyDataSetChanged();
        toET.setText("");
        int size = 0;
        // If the list is null, size() throws, the exception is caught, and the count stays 0,
        // which hides the label.
        try {
            size = SEND_PHONE_NUMBERS.size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        recipientTV.setText(size + " recipients");
        if (size == 0) {
            recipientTV.setVisibility(View.INVISIBLE);
        } else {
            recipientTV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the device's phone rows into the shared cache once; a non-empty cache is reused as is.
     * Each phone row becomes its own entry, so a contact with two numbers appears twice.
     */
    private void fillContactList() {
        if (HomeActivity.localContacts != null && HomeActivity.localContacts.size() > 0)
            return;
        HomeActivity.localContacts = new ArrayList<>();
        ContentResolver contentResolver = getContentResolver();
        Cursor cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PROJECTION, null, null, null);
        if (cursor != null) {
            try {
                final int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                final int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_PRIMARY);
                String phoneNumber;
                String name;
                while (cursor.moveToNext()) {
                    phoneNumber = cursor.getString(phoneIndex);
                    name = cursor.getString(nameIndex);
                    LocalContact localContact = new LocalContact(name, phoneNumber);
                    HomeActivity.localContacts.add(localContact);
                }
            } finally {
                // Closing in finally releases the cursor even when reading a row throws.
                cursor.close();
            }
        }
    }

    private void setContactRv() {
        // The adapter hands back its current list; the field is pointed at that list, not copied,
        // and the view is refreshed.
        SendOnContactAdopter.UsersCallBack callBack = new SendOnContactAdopter.UsersCallBack() {
            @Override
            public void getArray(ArrayList<LocalContact> localContacts) {
                SEND_PHONE_NUMBERS = localContacts;
                notifyDatasetChange();
            }
        };
        contactAdapter = new SendOnContactAdopter(this, SEND_PHONE_NUMBERS, callBack);
        // Recipients are shown as a horizontal strip.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        contactRV.setLayoutManager(mLayoutManager);
        contactRV.setAdapter(contactAdapter);
        notifyDatasetChange();
    }

    private void setClickListener() {
        messageET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // With 150 characters the label reads "Remaining Char: 10"; at 165 it reads -5,
                // and sendMessage then refuses to send.
                length = s.length();
                charecterTV.setText("Remaining Char: " + (160 - length));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void sendSmsBackClick(View view) {
        finish();
    }

    public void sendMessage(View view) {
        // Only numbers that Helper.getValidNumberSize counts as valid make up count, which is both
        // the gate here and the amount charged against the allowance.
        int count = Helper.getValidNumberSize(SEND_PHONE_NUMBERS);
        if (count == 0) {
            Toast.makeText(getApplicationContext(), "Please add phone number", Toast.LENGTH_SHORT).show();
            return;
        }
        // Checks run in order: at least one valid number, non-empty text, at most 160 characters;
        // only then is confirmation asked.
        if (messageET.getText().toString().equals("")) {
            Toast.makeText(getApplicationContext(), "Message can't be empty.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (length > 160) {
            Toast.makeText(getApplicationContext(), "Message not more than 160 characters.", Toast.LENGTH_SHORT).show();
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage("Do you really want to send sms?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        progressDialog.show();

                        FirebaseDatabaseHelper databaseHelper = new FirebaseDatabaseHelper(SmsSendActivity.this);

                        // When found, value is the allowance as a string; when not found, it is a
                        // message shown to the user as is.
                        databaseHelper.getSmsCount(HomeActivity.LOGGED_IN_USER, new FirebaseDatabaseHelper.OnValueGetListener() {
                            @Override
                            public void getValue(String value, boolean isFound) {
                                if (!isFound) {
                                    Toast.makeText(getApplicationContext(), value, Toast.LENGTH_SHORT).show();
                                    progressDialog.dismiss();
                                } else {
                                    int available = Integer.valueOf(value);
                                    // E.g. available 5 and count 7 is rejected; with count 3 the
                                    // send goes ahead and the new allowance passed on is 2. The
                                    // progress dialog stays open until smsSend's callbacks dismiss
                                    // it.
                                    if (count > available) {
                                        progressDialog.dismiss();
                                        Toast.makeText(getApplicationContext(), "You don't have enough SMS.", Toast.LENGTH_SHORT).show();
                                    } else {
                                        smsSend(toET.getText().toString(), messageET.getText().toString(), available - count);
                                    }
                                }
                            }
                        });
                    }
                })
                .setNegativeButton(android.R.string.no, null).show();
    }

    private void smsSend(String to, final String message, final int newSMS) {
        String phoneNumber = "";
        int size = 0;
        try {
            size = SEND_PHONE_NUMBERS.size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each number is normalised by Helper.getValidNumber and followed by a comma, so two
        // recipients give "A,B,".
        for (int i = 0; i < size; i++) {
            phoneNumber = phoneNumber + Helper.getValidNumber(SEND_PHONE_NUMBERS.get(i).getPhone()) + ",";
        }
        // Drops the trailing comma; sendMessage guarantees at least one recipient, so the string
        // is non-empty here.
        if (phoneNumber.charAt(phoneNumber.length() - 1) == ',') {
            phoneNumber = phoneNumber.substring(0, phoneNumber.length() - 1);
        }

        Helper.sendSms(phoneNumber, message, new Helper.ResponseStringCallBack() {
            @Override
            public void Response(int statusCode, String response) {
                // Success is judged only by the response text containing "1101|"; only on that
                // path is the allowance decremented in Firebase.
                if (response.contains("1101|")) {
                    FirebaseDatabaseHelper databaseHelper = new FirebaseDatabaseHelper(SmsSendActivity.this);
                    databaseHelper.smsUpdate(HomeActivity.LOGGED_IN_USER, newSMS + "", new FirebaseDatabaseHelper.OnValueGetListener() {
                        @Override
                        public void getValue(String value, boolean isFound) {
                            if (isFound) {
                                // Keeps the in-memory user in step with the value returned by the
                                // update.
                                HomeActivity.LOGGED_IN_USER.setAvailableSms(value);
                                progressDialog.dismiss();
                                // The log stores the recipients as JSON, the message, a status and
                                // the send time in milliseconds as text.
                                String userStr = new Gson().toJson(SEND_PHONE_NUMBERS);
                                Group_Database groupDatabase = new Group_Database(SmsSendActivity.this);
                                groupDatabase.addSmsLogLocalDatabase(new SmsLog(userStr, message, "Delivered", System.currentTimeMillis() + ""), new Group_Database.ProductSavedInLocalDB() {
                                    @Override
                                    public void isSaved(boolean isFound) {
                                        Toast.makeText(getApplicationContext(), "Sms send Successfully", Toast.LENGTH_SHORT).show();
                                        // The screen closes only after the local log save reports
                                        // back, whatever its result.
                                        finish();
                                    }
                                });
                            } else {
                                // If the allowance update does not report a value, the dialog is
                                // dismissed but no log is written and the screen stays open.
                                progressDialog.dismiss();
                            }
                        }
                    });
                } else {
                    // On failure the attempt is still logged as "Not Delivered", and the screen
                    // stays open with the recipients and text intact.
                    progressDialog.dismiss();
                    String userStr = new Gson().toJson(SEND_PHONE_NUMBERS);
                    Group_Database groupDatabase = new Group_Database(SmsSendActivity.this);
                    groupDatabase.addSmsLogLocalDatabase(new SmsLog(userStr, message, "Not Delivered", System.currentTimeMillis() + ""), new Group_Database.ProductSavedInLocalDB() {
                        @Override
                        public void isSaved(boolean isFound) {
                            Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });


    }


    public void contactClick(View view) {
        // Opens the library's contact picker with round badges, a check-all option, mobile numbers
        // as the description and automatic sorting; the result returns under REQUEST_CODE.
        startActivityForResult(new Intent(this, ContactPickerActivity.class)
                .putExtra("EXTRA_CONTACT_BADGE_TYPE", ContactPictureType.ROUND.name())
                .putExtra("EXTRA_SHOW_CHECK_ALL", true)
                .putExtra("EXTRA_CONTACT_DESCRIPTION", ContactDescription.ADDRESS.name())
                .putExtra("EXTRA_CONTACT_DESCRIPTION_TYPE", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                .putExtra("EXTRA_CONTACT_SORT_ORDER", ContactSortOrder.AUTOMATIC.name()), REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other requests, cancelled picks and results without contact data.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null && data.hasExtra("RESULT_CONTACT_DATA")) {
            List<Contact> list = (List<Contact>) data.getSerializableExtra("RESULT_CONTACT_DATA");
            phone = "";
            if (SEND_PHONE_NUMBERS == null) {
                SEND_PHONE_NUMBERS = new ArrayList<>();
            }
            for (Contact contact : list) {
                // Only each contact's mobile number is used; contacts without one are skipped.
                String phn = contact.getPhone(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                if (phn == null) {
                    continue;
                }
                String phone = phn.replaceAll("-", "").replaceAll(" ", "");
                String name = contact.getDisplayName();
                // Skips numbers that are the literal text "null", empty after stripping, or
                // rejected by Helper.isValidPhone.
                if (phone == null || phone.equals("null") || phone.equals("")) {
                    continue;
                }
                if(!Helper.isValidPhone(phone))
                    continue;
                // The local phone shadows the field, so this.phone is needed to append to the
                // comma-separated list kept on the activity.
                this.phone = this.phone + phone + ",";
                LocalContact localContact = new LocalContact(name, phone);
                SEND_PHONE_NUMBERS.add(localContact);
            }
            // The view is refreshed once after the whole batch rather than per contact.
            notifyDatasetChange();
        }
    }
}
