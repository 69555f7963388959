/*
 * Covers the home screen and sending from the Quick SMS screen and the dashboard tab. Each send
 * test signs in with a balance, adds recipients, confirms in the dialog, and waits for the gateway
 * on the local server. LocalServer.SENT records each number and text the gateway accepted. After a
 * successful send, the stored balance drops by one per recipient and the local SMS log records a
 * status. pickAll drives the contact picker and is shared with the group tests.
 */
package com.talrerio.bd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.onegravity.contactpicker.core.ContactPickerActivity;
import com.talrerio.bd.localdb.Group_Database;
import com.talrerio.bd.ui.dashboard.DashboardFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import localserver.LocalServer;

/** Jobs 5 to 7: Home, Quick SMS and the Dashboard tab. */
public class SendSmsTest extends AppTestBase {

    @Test
    public void homeShowsTheUserAndOpensEachItem() {
        HomeActivity home = signedIn("25");
        View root = screen(home);
        assertEquals(PHONE, text(root, R.id.phoneTV));
        assertEquals("25 SMS", text(root, R.id.smsCountTV));
        assertEquals("Ad", ((AdView) home.findViewById(R.id.adView)).getText().toString());

        GridView grid = home.findViewById(R.id.gridview);
        // Null entries are the items that do not start an activity straight away.
        assertEquals(7, grid.getAdapter().getCount());
        Class<?>[] opens = {null, SmsLogActivity.class, null, SelectPaymentMethodActivity.class,
                TermsAndConditionActivity.class, SmsPackageActivity.class, SupportActivity.class};
        for (int i = 0; i < 7; i++) {
            grid.getAdapter().getView(i, null, grid).performClick();
            if (opens[i] != null) {
                assertEquals(opens[i].getName(), nextStarted(home).getComponent().getClassName());
            }
        }
        // Quick Sms and Group SMS first ask for the contacts.
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // A denial only shows a toast and starts nothing.
        home.onRequestPermissionsResult(11, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Please allow your contacts permission", ShadowToast.getTextOfLatestToast());
        phoneHasContacts();
        // After a grant, all three contacts are loaded, Chad included, and the group screen opens.
        home.onRequestPermissionsResult(11, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(CreateGroupAcivity.class.getName(), nextStarted(home).getComponent().getClassName());
        assertEquals(3, HomeActivity.localContacts.size());

        home.findViewById(R.id.navigation_dashboard).performClick();
        idle();
        assertTrue(visibleFragment(home) instanceof DashboardFragment);
        home.findViewById(R.id.navigation_home).performClick();
        idle();
        // Two back presses are needed before the activity finishes.
        home.onBackPressed();
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    private static Fragment visibleFragment(HomeActivity home) {
        // The nav host's child manager tracks the fragment currently shown.
        return home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private SmsSendActivity quickSms(String sms) {
        signedIn(sms);
        return launch(SmsSendActivity.class);
    }

    private static void addNumber(View root, String number) {
        AutoCompleteTextView to = root.findViewById(R.id.toET);
        to.setText(number);
        // Pressing Done on the field is what adds the typed number as a recipient.
        to.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private static void confirmSend(View root, String message) {
        type(root, R.id.messageET, message);
        tap(root, "Send");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static String lastLogStatus(Activity activity) {
        ArrayList<SmsLog> logs = new Group_Database(activity).retriveAllSmsLog(all -> { });
        // The latest log is last in the list. Null means nothing was logged.
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).getStatus();
    }

    @Test
    public void quickSmsSendsToEachRecipientAndTakesTheBalance() {
        SmsSendActivity send = quickSms("5");
        View root = screen(send);
        // A 7-digit number is refused with a toast and not added.
        addNumber(root, "0171234");
        assertEquals("Phone number not valid", ShadowToast.getTextOfLatestToast());
        addNumber(root, "01811111111");
        addNumber(root, "01922222222");
        assertEquals("2 recipients", text(root, R.id.recipientTV));
        type(root, R.id.messageET, "Hello");
        // 160 minus the 5 characters of "Hello" leaves 155.
        assertEquals("Remaining Char: 155", text(root, R.id.charecterTV));

        confirmSend(root, "Hello");
        waitForToast("Sms send Successfully");
        // The gateway gets one request per recipient, in the order the recipients were added.
        assertEquals(Arrays.asList("01811111111: Hello", "01922222222: Hello"), LocalServer.SENT);
        // A balance of 5 minus 2 recipients gives 3, both in the database and in the in-memory
        // user.
        assertEquals("3", storedSms());
        assertEquals("3", HomeActivity.LOGGED_IN_USER.getAvailableSms());
        assertEquals("Delivered", lastLogStatus(send));
        // A successful send closes the screen.
        assertTrue(send.isFinishing());
    }

    @Test
    public void quickSmsLogsNotDeliveredWhenTheGatewayRefuses() throws Exception {
        // A different password makes the gateway refuse the app's login. The finally block
        // restores the server so later tests can send.
        startServer("another password");
        try {
            SmsSendActivity send = quickSms("5");
            addNumber(screen(send), "01811111111");
            confirmSend(screen(send), "Hello");
            waitForToast("Something went wrong");
            assertEquals("Not Delivered", lastLogStatus(send));
            assertTrue(LocalServer.SENT.isEmpty());
            // A refused send records no message at the gateway and takes nothing from the balance.
            assertEquals("5", storedSms());
        } finally {
            startServer(BuildConfig.SMS_API_PASSWORD);
        }
    }

    @Test
    public void quickSmsRefusesWhatItCannotSend() {
        SmsSendActivity send = quickSms("1");
        View root = screen(send);
        tap(root, "Send");
        assertEquals("Please add phone number", ShadowToast.getTextOfLatestToast());
        addNumber(root, "01811111111");
        tap(root, "Send");
        assertEquals("Message can't be empty.", ShadowToast.getTextOfLatestToast());
        // 161 copies of 'a', one over the limit.
        type(root, R.id.messageET, new String(new char[161]).replace('\0', 'a'));
        tap(root, "Send");
        assertEquals("Message not more than 160 characters.", ShadowToast.getTextOfLatestToast());
        addNumber(root, "01922222222");
        confirmSend(root, "Hello");
        // Two recipients with a balance of 1 are refused before any request is made or any log is
        // written.
        waitForToast("You don't have enough SMS.");
        assertTrue(LocalServer.SENT.isEmpty());
        assertEquals(null, lastLogStatus(send));
    }

    @Test
    public void quickSmsTakesRecipientsFromContactsAndThePicker() {
        phoneHasContacts();
        SmsSendActivity send = quickSms("5");
        View root = screen(send);
        AutoCompleteTextView to = root.findViewById(R.id.toET);
        to.setText("bab");
        // Typing part of a name filters the contacts, and only Babu matches "bab".
        waitFor(() -> to.getAdapter().getCount() == 1);
        // Calls the suggestion listener directly, as if the first row were tapped.
        to.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("1 recipients", text(root, R.id.recipientTV));

        root.findViewById(R.id.contactIV).performClick();
        pickAll(send);
        assertEquals("3 recipients", text(root, R.id.recipientTV));
        RecyclerView chosen = root.findViewById(R.id.contactRV);
        // Babu from the suggestion is row 0, so the first picked contact sits in row 1.
        RecyclerView.ViewHolder ali = chosen.findViewHolderForAdapterPosition(1);
        assertEquals("Ali", text(ali.itemView, R.id.nameOrPhoneTV));
        // Removing a chosen contact lowers the count by one.
        ali.itemView.findViewById(R.id.removeIV).performClick();
        assertEquals("2 recipients", text(root, R.id.recipientTV));
    }

    /** Ticks every contact in the picker that the activity opened, and hands the result back. */
    static void pickAll(Activity activity) {
        // The activity started the picker but Robolectric does not run it, so it is launched here
        // from that intent.
        Intent request = nextStarted(activity);
        assertEquals(ContactPickerActivity.class.getName(), request.getComponent().getClassName());
        ContactPickerActivity picker = launch(ContactPickerActivity.class, request);
        tap(screen(picker), "Check all");
        tap(screen(picker), "Done");
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Delivers the picker's result to the activity as the system would, matched to the
        // original request.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        idle();
    }

    @Test
    public void dashboardTabSendsAndPicksContacts() {
        HomeActivity home = signedIn("5");
        home.findViewById(R.id.navigation_dashboard).performClick();
        idle();
        View root = visibleFragment(home).getView();
        root.findViewById(R.id.contactIV).performClick();
        // Without the permission, the tab asks for it instead of opening the picker.
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);

        phoneHasContacts();
        root.findViewById(R.id.contactIV).performClick();
        pickAll(home);
        // Chad's number is invalid, so two of the three contacts become recipients.
        assertEquals("2 recipients", text(root, R.id.recipientTV));
        confirmSend(root, "Hi");
        // Leaving the tab does not stop a send that has already started.
        home.findViewById(R.id.navigation_home).performClick();
        waitForToast("Sms send Successfully");
        assertEquals(Arrays.asList("01811111111: Hi", "01922222222: Hi"), LocalServer.SENT);
        // A balance of 5 minus two recipients gives 3.
        assertEquals("3", storedSms());
    }
}
