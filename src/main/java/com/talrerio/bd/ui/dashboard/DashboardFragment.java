/*
 * Lets the user build a list of SMS recipients and send one message of at most 160 characters to
 * all of them through Helper.sendSms, charging an account balance read and written through
 * FirebaseDatabaseHelper. Recipients come from three inputs: autocomplete suggestions over the
 * device's phone contacts, a number typed and confirmed with the Done key, and a multi-select
 * contact picker. Each input adds to SEND_PHONE_NUMBERS, which the horizontal recycler view's
 * adapter displays and can replace through its callback. Sending runs as a chain of callbacks:
 * confirmation dialog, balance lookup, send, balance update, then a local log entry of the
 * outcome. notifyDatasetChange follows each change to the list so the strip and the recipient
 * count stay in step.
 */
package com.talrerio.bd.ui.dashboard;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.onegravity.contactpicker.contact.Contact;
import com.onegravity.contactpicker.contact.ContactDescription;
import com.onegravity.contactpicker.contact.ContactSortOrder;
import com.onegravity.contactpicker.core.ContactPickerActivity;
import com.onegravity.contactpicker.picture.ContactPictureType;
import com.talrerio.bd.AutoCompleteContactAdapter;
import com.talrerio.bd.Helper;
import com.talrerio.bd.HomeActivity;
import com.talrerio.bd.LocalContact;
import com.talrerio.bd.R;
import com.talrerio.bd.SmsLog;
import com.talrerio.bd.adapter.SendOnContactAdopter;
import com.talrerio.bd.firebase.FirebaseDatabaseHelper;
import com.talrerio.bd.localdb.Group_Database;
import com.talrerio.bd.ui.home.HomeFragment;

import java.util.ArrayList;
import java.util.List;

public class DashboardFragment extends Fragment {

    /**
     * Only the number and display name columns are fetched; fillContactList reads them by column
     * index.
     */
    private static final String[] PROJECTION = {ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};

    AutoCompleteTextView toET;
    EditText messageET;
    TextView sendSmsTV;
    RecyclerView contactRV;
    SendOnContactAdopter contactAdapter;
    TextView recipientTV,charecterTV;
    ImageView contactIV;
    /**
     * Non-cancelable; shown when the send is confirmed, and each branch of the callbacks below
     * dismisses it.
     */
    ProgressDialog progressDialog;
    /** For the send's answers, which can arrive after this fragment has left its activity. */
    Context context;
    private DashboardViewModel dashboardViewModel;
    /**
     * Comma-terminated numbers from the last contact-picker result; onCreateView copies it into
     * the recipient field.
     */
    String phone = "";
    String users = "";
    /**
     * Character count of the message field, updated on each edit and checked against 160 in
     * sendMessage.
     */
    int length=0;
    public static final int MAX_PICK_CONTACT = 10;
    public static final int REQUEST_CODE_PICK_CONTACT = 1;
    /**
     * Request code passed to the contact picker and matched in onActivityResult.
     */
    public static int REQUEST_CODE = 1;
    /**
     * Recipients to send to; the adapter is given this list and its callback may swap in a
     * different list, so code reads the field each time rather than keeping the reference.
     */
    private ArrayList<LocalContact> SEND_PHONE_NUMBERS = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        dashboardViewModel =
                ViewModelProviders.of(this).get(DashboardViewModel.class);
        View root = inflater.inflate(R.layout.fragment_dashboard, container, false);

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Sending sms...");
        progressDialog.setCancelable(false);
        context = getContext().getApplicationContext();

        toET = root.findViewById(R.id.toET);
        contactRV = root.findViewById(R.id.contactRV);
        charecterTV = root.findViewById(R.id.charecterTV);
        messageET = root.findViewById(R.id.messageET);
        sendSmsTV = root.findViewById(R.id.sendSmsTV);
        recipientTV = root.findViewById(R.id.recipientTV);
        contactIV = root.findViewById(R.id.contactIV);

        // Contacts are read only if permission is already granted; otherwise the autocomplete
        // adapter gets whatever HomeActivity.localContacts already holds.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            fillContactList();
        }
        toET.setText(phone);
        setClickListener();

        final AutoCompleteContactAdapter autoCompleteAdapter = new AutoCompleteContactAdapter(getContext(), HomeActivity.localContacts);
        toET.setAdapter(autoCompleteAdapter);
        setContactRv();
        toET.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dashes and spaces are stripped before validation, so "12-34 56" becomes
                // "123456".
                String number = autoCompleteAdapter.getItem(position).getPhone().replaceAll("-", "");
                number=number.replaceAll(" ", "");
                if (!Helper.isValidPhone(number)) {
                    Toast.makeText(getContext(), "Selected contact not valid", Toast.LENGTH_LONG).show();
                    // The refresh also clears the field, removing the rejected suggestion text.
                    notifyDatasetChange();
                    return;
                }
                LocalContact localContact = new LocalContact(autoCompleteAdapter.getItem(position).getName(), number);
                SEND_PHONE_NUMBERS.add(localContact);
                notifyDatasetChange();

            }
        });

        toET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the Done action adds a number, and the typed text is validated as-is,
                // without the dash and space stripping applied to suggestions.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (Helper.isValidPhone(textView.getText().toString())){
                        LocalContact localContact = new LocalContact("", textView.getText().toString());
                        SEND_PHONE_NUMBERS.add(localContact);
                        notifyDatasetChange();
                    }else {
                        Toast.makeText(getContext(),"Phone number not valid",Toast.LENGTH_SHORT).show();
                    }

                }
                // Returning true consumes every editor action, Done or not.
                return true;
            }
        });
        sendSmsTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage();
            }
        });
        contactIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without the permission the picker is not opened; this tap only makes the
                // request.
                if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    contactClick();
                } else {
                    requestContactsPermission();
                }

            }
        });
        return root;
    }

    private void requestContactsPermission() {
        // The request goes through the host activity with HomeFragment's request code, so its
        // result is delivered to the activity.
        ActivityCompat.requestPermissions(getActivity(),
                new String[]{Manifest.permission.READ_CONTACTS},
                HomeFragment.REQUEST_READ_CONTACTS);
    }

    /**
     * Refreshes the recipient strip, clears the input field and shows the list size as a label
     * such as "3 recipients", hiding the label when the list is empty.
     */
    private void notifyDatasetChange() {
        contactAdapter.notifyDataSetChanged();
        toET.setText("");
        int recipient = 0;
        try {
            recipient = SEND_PHONE_NUMBERS.size();

        } catch (Exception e) {
            e.printStackTrace();
            recipient = 0;
        }
        recipientTV.setText(recipient + " recipients");
        if (recipient == 0) {
            recipientTV.setVisibility(View.INVISIBLE);
        } else {
            recipientTV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the device's phone contacts into HomeActivity.localContacts if not loaded yet
     */
    private void fillContactList() {
        // A non-empty list counts as loaded, so an empty result leads to a fresh query on the next
        // call.
        if (HomeActivity.localContacts != null && HomeActivity.localContacts.size() > 0) {
            return;
        } else {
            HomeActivity.localContacts = new ArrayList<>();

        }
        // No selection or sort order, so every phone row is read and a contact with two numbers
        // yields two entries.
        Cursor phones = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                PROJECTION,
                null,
                null,
                null
        );

        if (phones != null) {
            try {
                int phoneColumn = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                int nameColumn = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                while (phones.moveToNext()) {
                    String phone = phones.getString(phoneColumn);
                    String name = phones.getString(nameColumn);
                    LocalContact localContact = new LocalContact(name, phone);
                    HomeActivity.localContacts.add(localContact);
                }
            } finally {
                // The cursor is closed even if reading a row throws.
                phones.close();
            }
        }


    }

    private void setContactRv() {
        // The adapter shares SEND_PHONE_NUMBERS; when it reports a changed list, that list becomes
        // the field and the view is refreshed.
        contactAdapter = new SendOnContactAdopter(getContext(), SEND_PHONE_NUMBERS, new SendOnContactAdopter.UsersCallBack() {
            @Override
            public void getArray(ArrayList<LocalContact> arrayList) {
                SEND_PHONE_NUMBERS = arrayList;
                notifyDatasetChange();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        contactRV.setLayoutManager(layoutManager);
        contactRV.setAdapter(contactAdapter);
        // Runs once at setup so the label starts hidden for the empty list.
        notifyDatasetChange();
    }

    private void setClickListener() {
        messageET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Example: 150 typed characters show "Remaining Char: 10"; 165 show -5, and
                // sendMessage then refuses to send.
                length=charSequence.length();
                charecterTV.setText("Remaining Char: " + (160 - length));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    public void sendMessage() {
        // Counts the entries Helper.getValidNumberSize accepts; this count, not the list size, is
        // charged against the balance.
        int count = Helper.getValidNumberSize(SEND_PHONE_NUMBERS);

        if (count == 0) {
            Toast.makeText(getContext(), "Please add phone number", Toast.LENGTH_SHORT).show();
            return;
        }
        if ((messageET.getText().toString()).equals("")) {
            Toast.makeText(getContext(), "Message can't be empty.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Uses the length field kept by the text watcher rather than measuring the field again.
        if (length>160){
            Toast.makeText(getContext(),"Message not more than 160 characters.",Toast.LENGTH_SHORT).show();
            return;
        }
        new AlertDialog.Builder(getContext())
                .setMessage("Do you really want to send sms?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        progressDialog.show();
                        // The balance for HomeActivity.LOGGED_IN_USER is fetched only after
                        // confirmation, right before sending.
                        new FirebaseDatabaseHelper(getContext()).getSmsCount(HomeActivity.LOGGED_IN_USER, new FirebaseDatabaseHelper.OnValueGetListener() {
                            @Override
                            public void getValue(String message, boolean success) {
                                if (!success) {
                                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                    progressDialog.dismiss();
                                } else {
                                    // On success the message must be an integer string;
                                    // Integer.valueOf throws otherwise.
                                    int sms = Integer.valueOf(message);
                                    // Example: with 50 SMS left and 4 valid recipients the send
                                    // goes ahead and 46 is passed on as the new balance; with 3
                                    // left it is refused.
                                    if (count > sms) {
                                        progressDialog.dismiss();
                                        Toast.makeText(context, "You don't have enough SMS.", Toast.LENGTH_SHORT).show();
                                    } else {

                                        // The progress dialog stays up; smsSend's callbacks
                                        // dismiss it.
                                        smsSend(toET.getText().toString(),messageET.getText().toString(), sms - count);
                                    }
                                }
                            }
                        });


                    }
                })
                .setNegativeButton(android.R.string.no, null).show();


    }

    /**
     * Joins each recipient's number into one comma-separated string and sends it with the message,
     * then on success stores newSMS as the balance and logs the send locally; any other response
     * is logged as not delivered.
     */
    private void smsSend(String phone, final String message, final int newSMS) {
        int increment=0;
        try {
            increment = SEND_PHONE_NUMBERS.size();
        }catch (Exception e){
            e.printStackTrace();
            increment=0;
        }
        String number="";
        for (int i = 0; i < increment; i++) {
           // Each entry's number is passed through Helper.getValidNumber and followed by a comma.
           number+=Helper.getValidNumber(SEND_PHONE_NUMBERS.get(i).getPhone())+",";
        }
       // The trailing comma is dropped, so entries a and b give "a,b".
       if (number.charAt(number.length()-1)==','){
            number=number.substring(0,number.length()-1);
        }
        Helper.sendSms(number, message, new Helper.ResponseStringCallBack() {
            @Override
            public void Response(int code, String response) {
                // Only a response containing "1101|" counts as sent; the balance is then set to
                // the newSMS computed before sending rather than read again.
                if (response.contains("1101|")) {
                    new FirebaseDatabaseHelper(context).smsUpdate(HomeActivity.LOGGED_IN_USER, "" + newSMS, new FirebaseDatabaseHelper.OnValueGetListener() {
                        @Override
                        public void getValue(String availableSms, boolean success) {
                            if (success) {
                                // The in-memory user takes the value the update reports, keeping
                                // it in step with the stored balance.
                                HomeActivity.LOGGED_IN_USER.setAvailableSms(availableSms);
                                progressDialog.dismiss();
                                // The recipient list is serialized to JSON when this callback
                                // runs, so it reflects the list at that moment.
                                String number=new Gson().toJson(SEND_PHONE_NUMBERS);
                                // The timestamp is the current time in milliseconds as a string;
                                // the toast appears whether or not the save succeeded.
                                new Group_Database(context).addSmsLogLocalDatabase(new SmsLog(number, message, "Delivered", ""+System.currentTimeMillis()), new Group_Database.ProductSavedInLocalDB() {
                                    @Override
                                    public void isSaved(boolean success) {
                                        Toast.makeText(context,"Sms send Successfully",Toast.LENGTH_SHORT).show();
                                    }
                                });

                            } else {
                                // A failed balance update only dismisses the dialog, with no log
                                // entry and no toast.
                                progressDialog.dismiss();
                            }
                        }
                    });


                } else {
                    // Any other response dismisses the dialog and logs the send as "Not
                    // Delivered", leaving the balance unchanged.
                    progressDialog.dismiss();
                    String number=new Gson().toJson(SEND_PHONE_NUMBERS);
                    new Group_Database(context).addSmsLogLocalDatabase(new SmsLog(number, message, "Not Delivered", ""+System.currentTimeMillis()), new Group_Database.ProductSavedInLocalDB() {
                        @Override
                        public void isSaved(boolean success) {
                            Toast.makeText(context,"Something went wrong",Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }
        });

    }

    public void contactClick() {
        // Opens the multi-select picker with round contact badges, a check-all option and
        // automatic sort order; the result comes back to onActivityResult under REQUEST_CODE.
        startActivityForResult(new Intent(getContext(), ContactPickerActivity.class)
                .putExtra(ContactPickerActivity.EXTRA_CONTACT_BADGE_TYPE, ContactPictureType.ROUND.name())
                .putExtra(ContactPickerActivity.EXTRA_SHOW_CHECK_ALL, true)
                .putExtra(ContactPickerActivity.EXTRA_CONTACT_DESCRIPTION, ContactDescription.ADDRESS.name())
                .putExtra(ContactPickerActivity.EXTRA_CONTACT_DESCRIPTION_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                .putExtra(ContactPickerActivity.EXTRA_CONTACT_SORT_ORDER, ContactSortOrder.AUTOMATIC.name())
                , REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks, other request codes and missing data are ignored.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            if (data.hasExtra(ContactPickerActivity.RESULT_CONTACT_DATA)) {
                //the selected contacts
                List<Contact> contacts = (List<Contact>) data.getSerializableExtra(ContactPickerActivity.RESULT_CONTACT_DATA);
                // phone is rebuilt for this pick while the list keeps earlier recipients and grows
                // by appending, so picking the same contact twice adds it twice.
                phone = "";
                if (SEND_PHONE_NUMBERS == null) {
                    SEND_PHONE_NUMBERS = new ArrayList<>();
                }
                for (Contact contact : contacts) {
                    // Only each contact's mobile number is used; contacts without one are skipped.
                    String mobilePhone = contact.getPhone(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                    if (mobilePhone==null)continue;
                    mobilePhone=mobilePhone.replaceAll("-", "");
                    mobilePhone=mobilePhone.replaceAll(" ", "");
                    String name = contact.getDisplayName();
                    // The literal string "null" and empty strings are rejected, as are numbers
                    // Helper.isValidPhone refuses.
                    if (mobilePhone != null && !mobilePhone.equals("null") && !mobilePhone.equals("")) {
                        if (Helper.isValidPhone(mobilePhone)) {
                            phone += mobilePhone + ",";
                            LocalContact localContact = new LocalContact(name, mobilePhone);
                            SEND_PHONE_NUMBERS.add(localContact);
                        }
                    }
                }
                // One refresh after the loop updates the view for all added contacts.
                notifyDatasetChange();
            }

        }
    }

}
