/*
 * Checks the rules the screens depend on. These cover which phone numbers Helper accepts and how
 * it normalizes them, and that Helper.getConfig caches only a 200 answer. They also check that
 * each listed screen's Back control finishes it, and that FirebaseDatabaseHelper answers without
 * the database when no network is up.
 */
package com.talrerio.bd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.talrerio.bd.firebase.FirebaseDatabaseHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the jobs rest on: phone numbers, the config cache and the database helper's answers. */
public class RulesTest extends AppTestBase {

    @Test
    public void phoneNumberRules() {
        // Accepted forms are 11 digits starting 01 with an allowed operator digit, the same number
        // after 88 or +88, or the 10 digits without the leading 0.
        for (String good : new String[]{"01712345678", "+8801712345678", "8801312345678", "1912345678"}) {
            assertTrue(good, Helper.isValidPhone(good));
        }
        // Refused inputs are an 011 prefix, 10 or 12 digits with the leading 0, a dash, an empty
        // string and letters.
        for (String bad : new String[]{"01112345678", "0171234567", "017123456789", "0171-2345678", "", "abc"}) {
            assertFalse(bad, Helper.isValidPhone(bad));
        }
        // isValidNumbers counts comma-separated entries and ignores a trailing empty one. It gives
        // 0 if any entry is invalid or the input is empty.
        assertEquals(2, Helper.isValidNumbers("01712345678,01812345678,"));
        assertEquals(0, Helper.isValidNumbers("01712345678,0181"));
        assertEquals(0, Helper.isValidNumbers(""));
        // getValidNumber drops spaces, dashes and the +88 prefix: "+88 0171-234 5678" becomes
        // "01711234 5678" without the gaps, that is 01712345678.
        assertEquals("01712345678", Helper.getValidNumber("+88 0171-234 5678"));
        // Null counts as zero numbers rather than throwing.
        assertEquals(0, Helper.getValidNumberSize(null));
    }

    private static List<Integer> fetchConfig() {
        List<Integer> codes = new ArrayList<>();
        // The callback gets the parsed config and a status code. The wait is needed because the
        // answer arrives asynchronously.
        Helper.getConfig((json, code) -> codes.add(code));
        waitFor(() -> !codes.isEmpty());
        return codes;
    }

    @Test
    public void getConfigCachesOnlyAnOkAnswer() throws Exception {
        // With no config file, the server answers 403 and nothing is cached.
        Files.delete(config);
        assertEquals("[403]", fetchConfig().toString());
        assertEquals(null, HomeActivity.PUBLIC_CONFIG);

        Files.copy(java.nio.file.Paths.get("stubs/config.json"), config);
        assertEquals("[200]", fetchConfig().toString());
        assertTrue(HomeActivity.PUBLIC_CONFIG.get("isActive").getAsBoolean());

        // Once a config is cached, getConfig answers 200 even though the server's file is gone.
        // The copy that follows restores the file.
        Files.delete(config);
        assertEquals("[200]", fetchConfig().toString());
        Files.copy(java.nio.file.Paths.get("stubs/config.json"), config);
    }

    @Test
    public void everyScreensBackControlClosesIt() {
        for (Class<? extends Activity> type : Arrays.asList(PhoneVerificationActivity.class, SetPinActivity.class,
                SmsSendActivity.class, SmsLogActivity.class, CreateGroupAcivity.class, GroupDetailsAcivity.class,
                SelectPaymentMethodActivity.class, PaymentActivity.class, SmsPackageActivity.class,
                SupportActivity.class, TermsAndConditionActivity.class)) {
            // Both extras go to every screen, so any screen that reads one of them finds parseable
            // JSON.
            Activity screen = launch(type, new Intent(RuntimeEnvironment.getApplication(), type)
                    .putExtra("GROUP_JSON", "{}").putExtra("json", "{\"logo\": \"http://logo.example/l.png\"}"));
            tap(screen(screen), "Back");
            assertTrue(type.getSimpleName(), screen.isFinishing());
        }
    }

    @Test
    public void databaseHelperAnswersNoInternetWithoutANetwork() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With both network types removed, the helper sees no connection.
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        FirebaseDatabaseHelper helper = new FirebaseDatabaseHelper(RuntimeEnvironment.getApplication());
        List<String> answers = new ArrayList<>();
        helper.signIn(new User(PHONE, PIN), (message, user, ok) -> answers.add(message + ok));
        helper.registerUser(new User(PHONE, PIN), (message, ok) -> answers.add(message + ok));
        helper.getSmsCount(new User(PHONE, PIN), (message, ok) -> answers.add(message + ok));
        helper.submitTransaction(new Transaction(PHONE, "bKash", "T", "1"), (message, ok) -> answers.add(message + ok));
        // All four answers arrive without idling, so each call answers before this line.
        assertEquals(4, answers.size());
        for (String answer : answers) {
            assertEquals("No Internet Connection" + false, answer);
        }
        // Nothing was written to the database.
        assertEquals(null, storedSms());
    }
}
