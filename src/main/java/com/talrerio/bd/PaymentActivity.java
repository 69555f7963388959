/*
 * Shows one payment method described by the "json" extra, using its logo, how-to-pay text and
 * name, with the amount prefilled from the "price" extra. Submitting checks that both fields are
 * filled, builds a Transaction from the user's phone, the method name, the transaction ID and the
 * amount, and hands it to FirebaseDatabaseHelper. A non-cancelable progress dialog stays up until
 * the helper reports back.
 */
package com.talrerio.bd;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talrerio.bd.firebase.FirebaseDatabaseHelper;
import com.squareup.picasso.Picasso;

public class PaymentActivity extends AppCompatActivity {

    ImageView logoIV;
    EditText amountET;
    EditText TrxET;
    TextView howToPayTV;

    private ProgressDialog progressDialog;

    String price = "";
    TextView titleTV;

    /**
     * Replaced in onCreate by the parsed "json" extra; submitClick reads "name" from it directly
     * rather than through getAttr.
     */
    JsonObject jsonObject = new JsonObject();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        try {
            price = getIntent().getStringExtra("price");
        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Submitting...");
        progressDialog.setCancelable(false);

        logoIV = findViewById(R.id.logoIV);
        howToPayTV = findViewById(R.id.howToPayIV);
        amountET = findViewById(R.id.amountET);
        TrxET = findViewById(R.id.TrxET);
        titleTV = findViewById(R.id.titleTV);


        amountET.setText(price);

        String string = getIntent().getStringExtra("json");

        JsonParser parser = new JsonParser();
        jsonObject = parser.parse(string).getAsJsonObject();

        Picasso.with(this).load(getAttr(jsonObject, "logo")).into(logoIV);
        howToPayTV.setText(getAttr(jsonObject, "howToPay"));
        titleTV.setText(getAttr(jsonObject, "name"));


    }

    /**
     * Returns the key's value as text, or an empty string when the key is absent.
     */
    private String getAttr(JsonObject jsonObject, String key) {

        String string = "";

        if (jsonObject.has(key)) {
            string = jsonObject.get(key).getAsString();
        }
        return string;
    }

    public void paymentBack(View view) {
        finish();
    }

    /**
     * The dialog is closed and the helper's message shown whether or not iscomplete is true, and
     * the activity stays open either way.
     */
    public void submitClick(View view) {

        if (!check()) {
            return;
        }

        progressDialog.show();

        // The amount is sent as the text typed, not parsed into a number.
        Transaction transaction = new Transaction(HomeActivity.LOGGED_IN_USER.getPhone(), jsonObject.get("name").getAsString(), TrxET.getText().toString(), amountET.getText().toString());

        FirebaseDatabaseHelper firebaseDatabaseHelper = new FirebaseDatabaseHelper(PaymentActivity.this);
        firebaseDatabaseHelper.submitTransaction(transaction, new FirebaseDatabaseHelper.OnCompleteRegistrationListener() {
            @Override
            public void isComplete(String msg, boolean iscomplete) {

                progressDialog.cancel();

                Toast.makeText(getApplicationContext(), "" + msg, Toast.LENGTH_SHORT).show();

            }
        });

    }

    /**
     * Only emptiness is checked, so a space alone passes and the amount is not checked as a
     * number.
     */
    private boolean check() {

        if (amountET.getText().toString().equals("") || TrxET.getText().toString().equals("")) {
            Toast.makeText(getApplicationContext(), "Field can't be empty.", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
