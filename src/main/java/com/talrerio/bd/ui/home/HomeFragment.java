/*
 * Builds the home screen: a grid of menu tiles, a banner ad, and labels showing the logged-in
 * user's phone and SMS balance. onCreateView inflates the layout, fills the grid and requests an
 * ad, while onResume refreshes the labels each time the fragment comes back into view. A tile tap
 * reaches requestPermission through the adapter's callback. If contact access is granted,
 * positions 0 and 2 open an activity; otherwise the host activity is asked to request that access.
 */
package com.talrerio.bd.ui.home;

import static android.Manifest.permission.READ_CONTACTS;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.talrerio.bd.CreateGroupAcivity;
import com.talrerio.bd.HomeActivity;
import com.talrerio.bd.PersonGroup;
import com.talrerio.bd.R;
import com.talrerio.bd.SmsSendActivity;
import com.talrerio.bd.adapter.HomePageAdapter;

import java.util.ArrayList;

public class HomeFragment extends Fragment {

    private HomeViewModel homeViewModel;
    private ProgressDialog progressDialog;
    public static final int REQUEST_READ_CONTACTS = 11;
    /**
     * Last tile position passed to requestPermission. It is static and public, so it outlives this
     * fragment instance and other classes can read it; the starting value 100 matches neither
     * position that opens an activity.
     */
    public static int position = 100;

    private TextView phoneTV, smsTV;
    private GridView gridView;
    private AdView mAdView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Scoped to this fragment, so the same instance is returned across configuration changes
        // while the fragment lives.
        homeViewModel =
                ViewModelProviders.of(this).get(HomeViewModel.class);
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Processing...");
        progressDialog.setCancelable(false);

        gridView = root.findViewById(R.id.gridview);
        phoneTV = root.findViewById(R.id.phoneTV);
        smsTV = root.findViewById(R.id.smsCountTV);
        mAdView = root.findViewById(R.id.adView);

        setView();

        showAd();

        return root;
    }

    private void showAd() {
        AdView adView = new AdView(getContext());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getString(R.string.unit_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        // The request is loaded into the banner from the layout
        mAdView.loadAd(adRequest);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Labels are refreshed here rather than in onCreateView, so a balance changed on another
        // screen shows once the user returns.
        setAll();
    }

    private void setAll() {
        // HomeActivity.LOGGED_IN_USER must be set before this fragment resumes, since these calls
        // fail on a null user. A balance of 25 shows as "25 SMS".
        phoneTV.setText(HomeActivity.LOGGED_IN_USER.getPhone());
        smsTV.setText(HomeActivity.LOGGED_IN_USER.getAvailableSms() + " SMS");
    }

    private void setView() {
        // The adapter reports a tap by its index in this list, so this order decides which tiles
        // are 0 and 2; reordering changes which tiles open an activity.
        ArrayList<PersonGroup> list = new ArrayList<>();
        list.add(new PersonGroup("Quick Sms", "http://api.sms-icons.example/sendonbd/icon/quick_sms.png"));
        list.add(new PersonGroup("Sms Log", "http://api.sms-icons.example/sendonbd/icon/dynamic_sms.png"));
        list.add(new PersonGroup("Group SMS", "http://api.sms-icons.example/sendonbd/icon/group_sms.png"));
        list.add(new PersonGroup("Buy SMS", "http://api.sms-icons.example/sendonbd/icon/buy_sms.png"));
        list.add(new PersonGroup("T & C", "http://api.sms-icons.example/sendonbd/icon/tandc.png"));
        list.add(new PersonGroup("Sms Price", "http://api.sms-icons.example/sendonbd/icon/sms_price.png"));
        list.add(new PersonGroup("Support", "http://api.sms-icons.example/sendonbd/icon/support.png"));
        HomePageAdapter adapter = new HomePageAdapter(getContext(), list, new HomePageAdapter.PositionCallBack() {
            @Override
            public void Position(int position) {
                requestPermission(position);
            }
        });
        gridView.setAdapter(adapter);
    }

    // Opens quick SMS (0) or group creation (2) once contacts may be read
    private void requestPermission(int i) {

        position = i;

        // Checked on every tap, so revoking contact access in settings sends the next tap back
        // through the request.
        int permissionCheck = ContextCompat.checkSelfPermission(
                getContext(),
                READ_CONTACTS);

        // With access granted, any position other than 0 or 2 does nothing here.
        if (permissionCheck == PackageManager.PERMISSION_GRANTED){

            if (i == 0) {
                startActivity(new Intent(getContext(), SmsSendActivity.class));
            }
            if (i == 2) {
                startActivity(new Intent(getContext(), CreateGroupAcivity.class));
            }


        } else {

            // Only the permission is requested, and this fragment does not reopen the tapped
            // screen afterwards, so the static position is all that remains of the tap.
            requestContactsPermission();
        }
    }

    private void requestContactsPermission() {
        // The request goes through the host activity, so the outcome arrives at the activity's
        // onRequestPermissionsResult under REQUEST_READ_CONTACTS, not at this fragment.
        ActivityCompat.requestPermissions(
                getActivity(),
                new String[]{READ_CONTACTS},
                REQUEST_READ_CONTACTS);
    }
}
