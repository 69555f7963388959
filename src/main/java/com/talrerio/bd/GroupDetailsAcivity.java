/*
 * Shows one saved group's members, lets the user mark some or all of them, add members by hand or
 * from the contact picker, and open the SMS compose screen for the marked ones. The group arrives
 * as JSON in the GROUP_JSON extra, and its member list is parsed into the jsonArray field, which
 * the select-all box and both add methods change in place before handing it to a new adapter. The
 * adapter reports marks back through getMarkedMobileNumber, which rebuilds the phone string and
 * users list that composeClick passes on. Added members are written with updateGroup, and the list
 * is redrawn only in its callback.
 */
package com.talrerio.bd;

import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.onegravity.contactpicker.contact.Contact;
import com.onegravity.contactpicker.contact.ContactDescription;
import com.onegravity.contactpicker.contact.ContactSortOrder;
import com.onegravity.contactpicker.core.ContactPickerActivity;
import com.onegravity.contactpicker.picture.ContactPictureType;
import com.talrerio.bd.adapter.PersonAdopter;
import com.talrerio.bd.localdb.Group_Database;

import java.util.ArrayList;
import java.util.List;

public class GroupDetailsAcivity extends AppCompatActivity {

    /**
     * Parsed from the intent in onCreate; only its member JSON, created timestamp and name are
     * read.
     */
    PersonGroup personGroup;
    TextView groupNameTV;
    RecyclerView personRV;
    CheckBox selectAllTV;
    LinearLayout composeLL;
    LinearLayout emptyListLL;


    /**
     * The group's created timestamp, passed as the first argument of every updateGroup call so the
     * save targets this group.
     */
    String TIME = "";
    /**
     * Comma-joined numbers of the marked members with no trailing comma, such as "p1,p3"; empty
     * when nothing is marked, which also hides the compose bar.
     */
    String phone = "";

    /**
     * Starts empty, so a group with no stored members, or with member JSON that fails to parse,
     * shows the empty view instead of failing.
     */
    JsonArray jsonArray = new JsonArray();
    /**
     * Holds the same marked members as phone, in the same order, as name and number pairs for the
     * compose screen.
     */
    ArrayList<LocalContact> users = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_details_acivity);

        String groupStr = getIntent().getStringExtra("GROUP_JSON");

        // The activity expects the GROUP_JSON extra to hold a PersonGroup serialized with Gson.
        personGroup = new Gson().fromJson(groupStr, PersonGroup.class);


        try {
            // Null or empty member JSON skips parsing; a syntax error is only logged. Either way
            // jsonArray stays the empty array.
            if (personGroup.getGroupJson() != null && !personGroup.getGroupJson().equals("")) {
                jsonArray = new JsonParser().parse(personGroup.getGroupJson()).getAsJsonArray();
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        TIME = personGroup.getGroupCreatedTimestramp();

        groupNameTV = findViewById(R.id.groupNameTV);
        personRV = findViewById(R.id.personRV);
        selectAllTV = findViewById(R.id.selectAllTV);
        composeLL = findViewById(R.id.composeLL);
        emptyListLL = findViewById(R.id.emptyListLL);

        groupNameTV.setText(personGroup.getGroupName());


        // Nothing is marked on first display, so phone and users stay empty until the adapter
        // reports marks.
        setPersonsAdopter(jsonArray);

        setClickListener();


    }

    /**
     * Redraws the list from scratch: it picks the empty view by size, then installs a new adapter
     * whose mark callback feeds getMarkedMobileNumber. The size is read inside try, so a failure
     * there counts as zero and shows the empty view.
     */
    private void setPersonsAdopter(JsonArray array) {

        int size = 0;
        try {
            size = array.size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (size == 0) {
            emptyListLL.setVisibility(View.VISIBLE);
        } else {
            emptyListLL.setVisibility(View.GONE);
        }

        // A fresh layout manager is set because this method runs on every redraw, not only once.
        personRV.setLayoutManager(new LinearLayoutManager(this));


        PersonAdopter adopter = new PersonAdopter(this, array, new PersonAdopter.ArrayCallBack() {
            @Override
            public void getArray(JsonArray array) {
                getMarkedMobileNumber(array);
            }
        });
        personRV.setAdapter(adopter);

    }

    /**
     * Recomputes phone and users from every entry whose isMarked is true; entries without isMarked
     * count as unmarked. Example: three entries where the first and third are marked with p1 and
     * p3 build "p1,p3," in the loop, which the trim makes "p1,p3", with two users and the compose
     * bar shown.
     */
    private void getMarkedMobileNumber(JsonArray array) {

        int size = 0;
        try {
            size = array.size();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both are reset first so that unmarking a member removes it rather than leaving stale
        // values.
        phone = "";
        users = new ArrayList<>();

        for (int i = 0; i < size; i++) {
            if (array.get(i).getAsJsonObject().has("isMarked") && array.get(i).getAsJsonObject().get("isMarked").getAsBoolean()) {
                phone = phone + array.get(i).getAsJsonObject().get("phone").getAsString() + ",";
                users.add(new LocalContact(array.get(i).getAsJsonObject().get("name").getAsString(), array.get(i).getAsJsonObject().get("phone").getAsString()));
            }

        }

        // drop the trailing separator; nothing to trim when no one is marked
        if (!phone.equals("") && phone.charAt(phone.length() - 1) == ',') {
            phone = phone.substring(0, phone.length() - 1);
        }

        if (phone.equals("")) {
            composeLL.setVisibility(View.GONE);
        } else {
            composeLL.setVisibility(View.VISIBLE);
        }


    }

    private void setClickListener() {


        // Checking sets isMarked true on every member and unchecking sets it false, then the whole
        // list is redrawn from the changed jsonArray.
        selectAllTV.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {

                    for (int i = 0; i < jsonArray.size(); i++) {

                        JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                        jsonObject.addProperty("isMarked", true);
                        jsonArray.set(i, jsonObject);
                    }

                    setPersonsAdopter(jsonArray);

                } else {

                    for (int i = 0; i < jsonArray.size(); i++) {

                        JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                        jsonObject.addProperty("isMarked", false);
                        jsonArray.set(i, jsonObject);
                    }
                    setPersonsAdopter(jsonArray);

                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void backClickGroupDetails(View view) {
        finish();
    }

    /**
     * The dialog either returns a hand-entered member, appended through addPerson, or asks to pick
     * from contacts, which opens the picker. The window is set to full width and wrapped height
     * after it is shown.
     */
    public void addMemberClick(View view) {
        AddMemberDialog dialog = new AddMemberDialog(this, new AddMemberDialog.PersonCallBack() {
            @Override
            public void Person(JsonObject jsonObject) {

                addPerson(jsonObject);

            }

            @Override
            public void AddFromContact(boolean b) {
                startContactActivity();
            }
        });

        dialog.show();
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Asks the picker for round badges, a check-all control, mobile numbers as the description
     * type and automatic sorting. The request code is SmsSendActivity.REQUEST_CODE, the same code
     * onActivityResult tests.
     */
    private void startContactActivity() {
        Intent intent = new Intent(GroupDetailsAcivity.this, ContactPickerActivity.class).putExtra("EXTRA_CONTACT_BADGE_TYPE", ContactPictureType.ROUND.name()).
                putExtra("EXTRA_SHOW_CHECK_ALL", true).
                putExtra("EXTRA_CONTACT_DESCRIPTION", ContactDescription.ADDRESS.name()).
                putExtra("EXTRA_CONTACT_DESCRIPTION_TYPE", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).
                putExtra("EXTRA_CONTACT_SORT_ORDER", ContactSortOrder.AUTOMATIC.name());
        startActivityForResult(intent, SmsSendActivity.REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the group unchanged.
        if (requestCode == SmsSendActivity.REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null && data.hasExtra("RESULT_CONTACT_DATA")) {
                // The picker returns its selection as a serialized list under RESULT_CONTACT_DATA.
                List<Contact> contacts = (List<Contact>) data.getSerializableExtra("RESULT_CONTACT_DATA");

                // Clears the phone field; inside the loop, phone names a local variable that hides
                // the field.
                phone = "";
                JsonArray jsonArray1 = new JsonArray();
                for (Contact contact : contacts) {

                    String phone = contact.getPhone(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                    String name = contact.getDisplayName();


                    // A contact with no mobile number can give null or the text "null". Only
                    // numbers that pass isValidPhone are added, each stamped with the import time
                    // in milliseconds.
                    if (phone != null && !phone.equals("null") && !phone.equals("")) {
                        if (Helper.isValidPhone(phone)) {
                            JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("name", name);
                            jsonObject.addProperty("phone", phone);
                            jsonObject.addProperty("time", "" + System.currentTimeMillis());
                            jsonArray1.add(jsonObject);
                        }
                    }
                }


                // All valid picked contacts are saved in one update; if none were valid, an empty
                // array is appended and the group is still saved.
                addPersons(jsonArray1);

            }


        }
    }

    /**
     * Appends one member and saves the group. isMarked is removed from every entry first so it is
     * never saved, which also clears the on-screen selection. The list and the compose bar are
     * redrawn only after the database callback.
     */
    private void addPerson(JsonObject jsonObject) {

        // The same object the dialog built is appended, so the isMarked removal below applies to
        // it as well.
        jsonArray.add(jsonObject);

        int size = 0;
        try {
            size = jsonArray.size();
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (int i = 0; i < size; i++) {
            if (jsonArray.get(i).getAsJsonObject().has("isMarked")) {
                jsonArray.get(i).getAsJsonObject().remove("isMarked");
            }
        }

        String array = new Gson().toJson(jsonArray);
        Group_Database db = new Group_Database(GroupDetailsAcivity.this);
        // The callback redraws whatever isDone is, and since no entry is marked any more,
        // getMarkedMobileNumber leaves phone empty and hides the compose bar.
        db.updateGroup(TIME, array, new Group_Database.DeleteComplete() {
            @Override
            public void isDeletedComplete(boolean isDone) {

                setPersonsAdopter(jsonArray);
                getMarkedMobileNumber(jsonArray);
            }
        });
    }

    /**
     * Same steps as addPerson for a whole batch. Numbers already in the group are not checked, so
     * picking an existing contact adds a second entry.
     */
    private void addPersons(JsonArray jsonArray1) {

        jsonArray.addAll(jsonArray1);

        int size = 0;
        try {
            size = jsonArray.size();
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (int i = 0; i < size; i++) {
            if (jsonArray.get(i).getAsJsonObject().has("isMarked")) {
                jsonArray.get(i).getAsJsonObject().remove("isMarked");
            }
        }

        String array = new Gson().toJson(jsonArray);
        Group_Database db = new Group_Database(GroupDetailsAcivity.this);
        db.updateGroup(TIME, array, new Group_Database.DeleteComplete() {
            @Override
            public void isDeletedComplete(boolean isDone) {

                setPersonsAdopter(jsonArray);
                getMarkedMobileNumber(jsonArray);
            }
        });
    }

    /**
     * Sends the values from the last getMarkedMobileNumber run: the comma-joined phone string as
     * "phone" and the users list as Gson JSON under "users".
     */
    public void composeClick(View view) {

        String userStr = new Gson().toJson(users);

        Intent intent = new Intent(GroupDetailsAcivity.this, SmsSendActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("users", userStr);
        startActivity(intent);
    }

}
