/*
 * Checks the local group and SMS-log storage and the screens built on it. Tests write entries
 * straight into Group_Database and then launch activities to show them. Group creation and member
 * adding go through dialogs reached with ShadowDialog. As used here, the retrieve methods also
 * return their list directly, and the tests read that return value while ignoring the callback.
 */
package com.talrerio.bd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.talrerio.bd.adapter.SmsLogAdopter;
import com.talrerio.bd.localdb.Group_Database;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 8 to 10: the SMS log, groups and a group's details. */
public class GroupsAndLogTest extends AppTestBase {

    /**
     * Creates a new helper on every call. Writes made through one helper are seen by the next and
     * by the launched activities.
     */
    private static Group_Database database() {
        return new Group_Database(RuntimeEnvironment.getApplication());
    }

    /**
     * Stores a log whose recipients are the given contacts as Gson JSON, with message "Hi " plus
     * the status and the time as decimal text. The callback asserts the write succeeded. With no
     * contacts, the recipients are "[]".
     */
    private static void log(String status, long time, LocalContact... to) {
        database().addSmsLogLocalDatabase(new SmsLog(new Gson().toJson(Arrays.asList(to)), "Hi " + status, status,
                "" + time), saved -> assertTrue(saved));
    }

    @Test
    public void smsLogListsEverySend() {
        // The second contact has an empty name, so the list shows its number instead.
        log("Delivered", 1700000000000L, new LocalContact("A", "01811111111"), new LocalContact("", "01922222222"));
        log("Not Delivered", 1700003600000L, new LocalContact("B", "01711111111"));
        SmsLogActivity logs = launch(SmsLogActivity.class);
        RecyclerView list = logs.findViewById(R.id.smsLogRV);
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 0 is the first log written, which also has the earlier time.
        assertEquals("Hi Delivered", text(row(list, 0), R.id.messageTV));
        // Each recipient shows as its name, or its phone when the name is empty, joined by " | ".
        assertEquals("A | 01922222222", text(row(list, 0), R.id.toTV));
        // The time line is the formatted time followed by " | " and the status.
        assertEquals(SmsLogAdopter.getTwelveHourTimeFormat("1700003600000") + " | Not Delivered",
                text(row(list, 1), R.id.timeTV));
        tap(screen(logs), "Back");
        assertTrue(logs.isFinishing());
    }

    @Test
    public void smsLogAdopterFormatsRecipientsAndTime() {
        // A null name falls back to the phone just like an empty one. The second log has no
        // recipients and shows an empty line.
        log("Delivered", 0L, new LocalContact("A", "1"), new LocalContact(null, "2"), new LocalContact("C", "3"));
        log("Delivered", 0L);
        RecyclerView list = launch(SmsLogActivity.class).findViewById(R.id.smsLogRV);
        assertEquals("A | 2 | C", text(row(list, 0), R.id.toTV));
        assertEquals("", text(row(list, 1), R.id.toTV));
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // Pins the default zone to UTC so the expected strings hold on any machine. The old zone
        // is put back after the checks.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("UTC"));
        // The format is day.month.year, then " | ", then a 12-hour time with AM or PM. Epoch 0 is
        // midnight, shown as 12:00 AM.
        assertEquals("14.11.2023 | 10:13 PM", SmsLogAdopter.getTwelveHourTimeFormat("1700000000000"));
        assertEquals("01.01.1970 | 12:00 AM", SmsLogAdopter.getTwelveHourTimeFormat("0"));
        java.util.TimeZone.setDefault(zone);
    }

    @Test
    public void groupDatabaseStoresUpdatesAndListsGroups() {
        Group_Database db = database();
        // A fresh database has no groups.
        assertTrue(db.retriveAllGroups(all -> { }).isEmpty());
        db.addGroupInLocalDatabase(new PersonGroup("Family", "100", ""), saved -> assertTrue(saved));
        db.addGroupInLocalDatabase(new PersonGroup("Work", "200", ""), saved -> assertTrue(saved));
        // The update finds the group by its creation time "200" and replaces its member JSON.
        db.updateGroup("200", "[{\"name\":\"A\"}]", done -> assertTrue(done));
        List<PersonGroup> groups = new ArrayList<>();
        db.retriveAllGroups(groups::addAll);
        assertEquals(2, groups.size());
        // Groups come back in insertion order, and Family's empty member JSON stays an empty
        // string.
        assertEquals("Family", groups.get(0).getGroupName());
        assertEquals("", groups.get(0).getGroupJson());
        assertEquals("200", groups.get(1).getGroupCreatedTimestramp());
        assertEquals("[{\"name\":\"A\"}]", groups.get(1).getGroupJson());
        // Deleting by creation time "100" removes Family only.
        db.deleteGroup("100", done -> assertTrue(done));
        assertEquals(1, db.retriveAllGroups(all -> { }).size());
        // Groups and SMS logs are separate stores, and no log was written here.
        assertTrue(db.retriveAllSmsLog(all -> { }).isEmpty());
    }

    @Test
    public void groupsAreCreatedAndOpened() {
        CreateGroupAcivity groups = launch(CreateGroupAcivity.class);
        tap(screen(groups), "Create group");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Creating a group with an empty name shows a toast and keeps the dialog open.
        tap(dialog.getWindow().getDecorView(), "Create");
        assertEquals("Field can't be empty", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        type(dialog.getWindow().getDecorView(), R.id.nameET, "Friends");
        tap(dialog.getWindow().getDecorView(), "Create");
        assertFalse(dialog.isShowing());

        GridView grid = groups.findViewById(R.id.gridview);
        assertEquals(1, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("Friends", text(cell, R.id.PackageNameTV));
        // A new group's empty member JSON counts as 0 members.
        assertEquals("Members: 0", text(cell, R.id.MembersTV));
        cell.performClick();
        Intent details = nextStarted(groups);
        assertEquals(GroupDetailsAcivity.class.getName(), details.getComponent().getClassName());
        // The whole group travels as JSON in the GROUP_JSON extra.
        assertEquals("Friends", new Gson().fromJson(details.getStringExtra("GROUP_JSON"), PersonGroup.class).getGroupName());
    }

    @Test
    public void groupDetailsAddsMembersAndComposesToTheMarked() {
        // The group is read back from the database, so the screen gets the stored row with its
        // creation time.
        database().addGroupInLocalDatabase(new PersonGroup("Friends", "300", ""), saved -> { });
        GroupDetailsAcivity group = launch(GroupDetailsAcivity.class, new Intent(RuntimeEnvironment.getApplication(),
                GroupDetailsAcivity.class).putExtra("GROUP_JSON", new Gson().toJson(database().retriveAllGroups(all -> { }).get(0))));
        View root = screen(group);
        assertEquals("Friends", text(root, R.id.groupNameTV));
        assertEquals(View.VISIBLE, group.findViewById(R.id.emptyListLL).getVisibility());

        tap(root, "Add member");
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        type(dialog, R.id.nameET, "Dina");
        type(dialog, R.id.phoneET, "123");
        tap(dialog, "Add");
        // A number that fails the phone rules is refused and the dialog stays open.
        assertEquals("Phone number not valid", ShadowToast.getTextOfLatestToast());
        type(dialog, R.id.phoneET, "01511111111");
        tap(dialog, "Add");
        // Adding the first member hides the empty-list notice.
        assertEquals(View.GONE, group.findViewById(R.id.emptyListLL).getVisibility());

        tap(root, "Add member");
        // The contacts icon starts the picker. Contacts are registered after the tap, because the
        // picker only reads them when pickAll launches it.
        ShadowDialog.getLatestDialog().findViewById(R.id.addContactIV).performClick();
        phoneHasContacts();
        SendSmsTest.pickAll(group);
        String saved = database().retriveAllGroups(all -> { }).get(0).getGroupJson();
        // Three members: Dina plus the two picked contacts with valid numbers. Babu's number keeps
        // its +88 prefix.
        assertEquals(3, JsonParser.parseString(saved).getAsJsonArray().size());
        assertTrue(saved.contains("+8801922222222"));

        RecyclerView members = group.findViewById(R.id.personRV);
        assertEquals(3, members.getAdapter().getItemCount());
        assertEquals("Dina", text(row(members, 0), R.id.nameTV));
        // The compose bar appears only while a member is ticked.
        assertEquals(View.GONE, group.findViewById(R.id.composeLL).getVisibility());
        row(members, 0).findViewById(R.id.checkBoxCB).performClick();
        assertEquals(View.VISIBLE, group.findViewById(R.id.composeLL).getVisibility());
        tap(root, "Compose");
        Intent compose = nextStarted(group);
        assertEquals(SmsSendActivity.class.getName(), compose.getComponent().getClassName());
        List<LocalContact> to = new Gson().fromJson(compose.getStringExtra("users"),
                new TypeToken<List<LocalContact>>() { }.getType());
        assertEquals("01511111111", to.get(0).getPhone());
        // Only the ticked member is passed on, as a JSON list in the "users" extra.
        assertEquals(1, to.size());

        group.findViewById(R.id.selectAllTV).performClick();
        idle();
        tap(root, "Compose");
        // Select all ticks every member, and the "phone" extra joins their numbers with commas in
        // list order.
        assertEquals("01511111111,01811111111,+8801922222222", nextStarted(group).getStringExtra("phone"));
        tap(root, "Add member");
        ShadowDialog.getLatestDialog().findViewById(R.id.addContactIV).performClick();
        SendSmsTest.pickAll(group);
        // After another pick, the compose bar is hidden again.
        assertEquals(View.GONE, group.findViewById(R.id.composeLL).getVisibility());
    }
}
