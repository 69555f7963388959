/*
 * Drives the payment, price-list, terms and support screens against the config served by the local
 * server, and checks what each shows and which screen it starts. Robolectric records started
 * activities without running them. choosePayment therefore clicks a method by name and launches
 * the recorded PaymentActivity intent itself.
 */
package com.talrerio.bd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

/** Jobs 11 to 14: Buy SMS, SMS price, terms and support, all from the remote config. */
public class ConfigScreensTest extends AppTestBase {

    /**
     * Clicks every cell whose name matches, then expects PaymentActivity to be the next activity
     * started. A name that is not in the grid fails by timeout in nextStarted.
     */
    private static PaymentActivity choosePayment(SelectPaymentMethodActivity methods, String name) {
        GridView grid = methods.findViewById(R.id.gridview);
        // The adapter may not be set at launch, so wait for it before counting cells.
        waitFor(() -> grid.getAdapter() != null);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Calling getView with no recycled view builds a fresh cell, and clicking it runs the
            // listener the adapter attached.
            View cell = grid.getAdapter().getView(i, null, grid);
            if (text(cell, R.id.PackageNameTV).equals(name)) {
                cell.performClick();
            }
        }
        Intent payment = nextStarted(methods);
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        return launch(PaymentActivity.class, payment);
    }

    @Test
    public void buySmsSubmitsOneTransactionAtATime() {
        // Signing in sets the PHONE under which the transaction is stored.
        signedIn("0");
        PaymentActivity pay = choosePayment(launch(SelectPaymentMethodActivity.class), "Nagad");
        View root = screen(pay);
        assertEquals("Nagad", text(root, R.id.titleTV));
        assertEquals("Send money to 01800000002 and enter the TrxID.", text(root, R.id.howToPayIV));
        // An empty amount and TrxID are refused before anything is stored.
        tap(root, "Submit");
        assertEquals("Field can't be empty.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        type(root, R.id.amountET, "30");
        type(root, R.id.TrxET, "TRX1");
        tap(root, "Submit");
        waitForToast("Submitted successful");
        // The transaction is stored at transaction/PHONE, a single entry per user.
        Transaction stored = stored(Transaction.class, "transaction/" + PHONE);
        assertEquals("Nagad TRX1 30", stored.getPayBy() + " " + stored.getTrxId() + " " + stored.getAmount());

        // The amount field still holds 30, so this second submit differs only in its ID, and it is
        // refused while the first is pending.
        type(root, R.id.TrxET, "TRX2");
        tap(root, "Submit");
        waitForToast("You have already a pending Transaction.");
    }

    @Test
    public void smsPriceListsPackagesAndBuysOneAtItsPrice() {
        SmsPackageActivity prices = launch(SmsPackageActivity.class);
        RecyclerView list = prices.findViewById(R.id.smsPackageRV);
        View thousand = row(list, 1);
        assertEquals("1000 SMS", text(thousand, R.id.smsTV));
        assertEquals("Price: 250 BDT", text(thousand, R.id.priceTV));
        // The rate is price divided by count: 250 / 1000 = 0.25.
        assertEquals("Rate: 0.25/SMS", text(thousand, R.id.rateTV));
        tap(thousand, "Buy");
        Intent methods = nextStarted(prices);
        // The price travels as a string extra and prefills the amount on the payment screen.
        assertEquals("250", methods.getStringExtra("price"));
        PaymentActivity pay = choosePayment(launch(SelectPaymentMethodActivity.class, methods), "bKash");
        assertEquals("250", text(screen(pay), R.id.amountET));
    }

    @Test
    public void termsAreNumbered() {
        RecyclerView list = launch(TermsAndConditionActivity.class).findViewById(R.id.tcRV);
        // Three terms come from the config. Numbering starts at 1, so row 1 shows "2.".
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("2.", text(row(list, 1), R.id.pointTV));
        assertEquals("Do not send spam or unlawful messages.", text(row(list, 1), R.id.nameTV));
    }

    @Test
    public void supportDialsTheConfigNumber() throws Exception {
        SupportActivity support = launch(SupportActivity.class);
        waitFor(() -> text(screen(support), R.id.supportNumberTV).equals("01700000000"));
        tap(screen(support), "Call now");
        Intent dial = nextStarted(support);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:01700000000", dial.getDataString());

        // Clearing the cache makes the next screen fetch the config, which now has no support
        // number.
        HomeActivity.PUBLIC_CONFIG = null;
        setConfig("supportNumber", null);
        SupportActivity none = launch(SupportActivity.class);
        // Waiting for the fetch to finish ensures the tap below sees the final state.
        waitFor(() -> HomeActivity.PUBLIC_CONFIG != null);
        tap(screen(none), "Call now");
        // With no support number, Call now starts nothing.
        assertEquals(null, shadowOf(none).getNextStartedActivity());
        tap(screen(none), "Back");
        assertTrue(none.isFinishing());
    }
}
