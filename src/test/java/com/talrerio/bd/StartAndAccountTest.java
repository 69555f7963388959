/*
 * Drives the app's first four jobs through its real screens under Robolectric: the launcher screen
 * reading the remote config, sign-in, registering a number with an SMS code, and setting the PIN.
 * Each test launches one activity, types into its fields and taps its buttons, then checks the
 * next started intent, toasts, field errors and whether the activity is finishing. Answers that
 * arrive later are awaited with waitFor and waitForToast. The registration tests take the sent
 * code from the PhoneAuthProvider log, so they rely on that tag and on the code being the last six
 * characters of its newest message.
 */
package com.talrerio.bd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Jobs 1 to 4: start and remote config, sign in, register a number, set the PIN. */
public class StartAndAccountTest extends AppTestBase {

    /**
     * Before launching, this checks that the manifest's launcher intent resolves to
     * SplashActivity, so a changed launcher entry fails here.
     */
    private SplashActivity start() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        return launch(SplashActivity.class, launcher);
    }

    @Test
    public void startFetchesTheConfigThenOpensSignIn() {
        SplashActivity splash = start();
        assertEquals(SignInActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // PUBLIC_CONFIG is a static field on HomeActivity, so the splash screen's config fetch can
        // be checked without opening home.
        assertEquals("01700000000", HomeActivity.PUBLIC_CONFIG.get("supportNumber").getAsString());
    }

    @Test
    public void startShowsMaintenanceWhenInactive() throws Exception {
        // With isActive false, the splash screen shows the maintenance text and stays open without
        // starting another screen.
        setConfig("isActive", false);
        SplashActivity splash = start();
        waitFor(() -> splash.findViewById(R.id.underMaintainenceTV).getVisibility() == View.VISIBLE);
        assertFalse(splash.isFinishing());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void startAsksToUpdateWhenItsVersionMustUpdate() throws Exception {
        // The must-update list is comma-separated and includes the running VERSION_NAME, so this
        // build is forced to update.
        setConfig("mustUpdateVersions", "1.0.0," + BuildConfig.VERSION_NAME);
        SplashActivity splash = start();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you really want to Update?", text(dialog.getWindow().getDecorView(), android.R.id.message));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button opens the store page for the app's package id.
        assertEquals("market://details?id=com.talrerio.bd", nextStarted(splash).getDataString());
    }

    @Test
    public void signInOpensHomeWithTheStoredUser() {
        // A stored user with "7" SMS must exist before signing in; its activity is finished at
        // once because only the stored data is needed.
        signedIn("7").finish();
        SignInActivity signIn = launch(SignInActivity.class);
        type(screen(signIn), R.id.phoneET, PHONE);
        type(screen(signIn), R.id.pinET, "654321");
        tap(screen(signIn), "Sign in");
        // A wrong PIN gives only the mismatch toast; the follow-up asserts show that home is
        // opened only after the correct entry.
        waitForToast("Phone or pin doesn't match");

        // The number is typed in its local 11-digit form, yet the user handed to home must carry
        // PHONE, so the lookup has to match the two forms.
        type(screen(signIn), R.id.phoneET, "01712345678");
        type(screen(signIn), R.id.pinET, PIN);
        tap(screen(signIn), "Sign in");
        Intent home = nextStarted(signIn);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        User user = new Gson().fromJson(home.getStringExtra("user"), User.class);
        assertEquals(PHONE, user.getPhone());
        assertEquals("7", user.getAvailableSms());

        tap(screen(signIn), "Register");
        assertEquals(PhoneVerificationActivity.class.getName(), nextStarted(signIn).getComponent().getClassName());
    }

    @Test
    public void signInRefusesAnEmptyFieldAndExitsOnSecondBack() {
        SignInActivity signIn = launch(SignInActivity.class);
        type(screen(signIn), R.id.phoneET, PHONE);
        tap(screen(signIn), "Sign in");
        assertEquals("Please input field properly", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(signIn).getNextStartedActivity());

        // The first back press only warns and leaves the screen open; a second press finishes it.
        signIn.onBackPressed();
        assertFalse(signIn.isFinishing());
        signIn.onBackPressed();
        assertTrue(signIn.isFinishing());
    }

    /** Registration up to the PIN screen, code taken from the phone auth stand-in's log. */
    private PhoneVerificationActivity sendCode(String phone) {
        PhoneVerificationActivity verify = launch(PhoneVerificationActivity.class);
        type(screen(verify), R.id.phn, phone);
        verify.findViewById(R.id.VerifyButton).performClick();
        return verify;
    }

    /**
     * The log line reads "Verification code for <phone>: <code>", so its last six characters are
     * the zero-padded code.
     */
    private static String sentCode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PhoneAuthProvider");
        String line = logs.get(logs.size() - 1).msg;
        return line.substring(line.length() - 6);
    }

    @Test
    public void registerSendsACodeAndOpensSetPinOnTheRightOne() {
        PhoneVerificationActivity verify = sendCode("01811111111");
        waitFor(() -> verify.findViewById(R.id.verificationCodeLL).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, verify.findViewById(R.id.phoneNumberLL).getVisibility());

        // Pressing verify while the code field is still empty sets this field error.
        verify.findViewById(R.id.VerifyCode).performClick();
        assertEquals("Please input verification code", ((EditText) verify.findViewById(R.id.EditCode)).getError());

        String code = sentCode();
        // The wrong code is picked so it can never equal the sent one: 111111 when the sent code
        // happens to be 000000, otherwise 000000.
        type(screen(verify), R.id.EditCode, code.equals("000000") ? "111111" : "000000");
        verify.findViewById(R.id.VerifyCode).performClick();
        waitForToast("Verification code invalid.");

        type(screen(verify), R.id.EditCode, code);
        verify.findViewById(R.id.VerifyCode).performClick();
        Intent setPin = nextStarted(verify);
        assertEquals(SetPinActivity.class.getName(), setPin.getComponent().getClassName());
        assertEquals("+8801811111111", setPin.getStringExtra("phone"));
    }

    @Test
    public void registerChecksTheNumber() {
        // Rejected: a 012 prefix, 10 digits, the +880 form of a 012 number, and 12 digits.
        for (String bad : new String[]{"01212345678", "0171234567", "+8801212345678", "017123456789"}) {
            PhoneVerificationActivity verify = sendCode(bad);
            assertEquals(bad, "Phone number not valid.", ((EditText) verify.findViewById(R.id.phn)).getError());
        }
        for (String good : new String[]{"01312345678", "+8801912345678"}) {
            // The log count is taken before sending so the wait can look for exactly one new
            // entry, which must name the number as typed.
            int sent = ShadowLog.getLogsForTag("PhoneAuthProvider").size();
            PhoneVerificationActivity verify = sendCode(good);
            waitFor(() -> ShadowLog.getLogsForTag("PhoneAuthProvider").size() == sent + 1);
            assertTrue(ShadowLog.getLogsForTag("PhoneAuthProvider").get(sent).msg.contains(good));
        }
        // Once a user is stored for this number, registration stops with a toast and the code step
        // never appears.
        signedIn("0").finish();
        PhoneVerificationActivity verify = sendCode("01712345678");
        waitForToast("You have already registered");
        assertEquals(View.GONE, verify.findViewById(R.id.verificationCodeLL).getVisibility());
    }

    private SetPinActivity setPin(String pin, String confirm, boolean terms) {
        SetPinActivity setPin = launch(SetPinActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SetPinActivity.class).putExtra("phone", PHONE));
        type(screen(setPin), R.id.pinET, pin);
        type(screen(setPin), R.id.confirmPinET, confirm);
        if (terms) {
            setPin.findViewById(R.id.cbtc).performClick();
        }
        tap(screen(setPin), "Register");
        return setPin;
    }

    @Test
    public void setPinStoresTheUserWithNoSms() {
        SetPinActivity setPin = setPin(PIN, PIN, true);
        waitForToast("Registration has been done successfully");
        assertTrue(setPin.isFinishing());
        assertEquals("0", storedSms());

        tap(screen(setPin), "Terms and Conditions");
        assertEquals(TermsAndConditionActivity.class.getName(), nextStarted(setPin).getComponent().getClassName());
    }

    @Test
    public void setPinRefusesEachBadEntry() {
        // Each bad entry is tried on its own fresh screen: a five-digit PIN, a mismatched
        // confirmation, and the terms box left unchecked.
        SetPinActivity shortPin = setPin("12345", "12345", true);
        assertEquals("Pin must be 6 digit length.", ((EditText) shortPin.findViewById(R.id.pinET)).getError());
        SetPinActivity mismatch = setPin(PIN, "123457", true);
        assertEquals("Pin does not match.", ((EditText) mismatch.findViewById(R.id.confirmPinET)).getError());
        SetPinActivity noTerms = setPin(PIN, PIN, false);
        assertEquals("Please check the Terms and Conditions.", ShadowToast.getTextOfLatestToast());
        // Pending main-looper work is run so that a late finish or write would show up in the
        // asserts below.
        idle();
        assertFalse(shortPin.isFinishing() || mismatch.isFinishing() || noTerms.isFinishing());
        assertEquals(null, storedSms());
    }
}
