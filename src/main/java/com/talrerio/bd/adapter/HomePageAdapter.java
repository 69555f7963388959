/*
 * Renders the home menu as a list of PersonGroup entries, each showing a name and an image loaded
 * from its own URL, and maps a tap on each row index to an action. Indexes 0 and 2 are reported
 * back to the host through PositionCallBack, and indexes 1 and 3 to 6 each start a fixed activity.
 * Any other index does nothing, so the order of the caller's list must match these indexes.
 */
package com.talrerio.bd.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrerio.bd.PersonGroup;
import com.talrerio.bd.R;
import com.talrerio.bd.SelectPaymentMethodActivity;
import com.talrerio.bd.SmsLogActivity;
import com.talrerio.bd.SmsPackageActivity;
import com.talrerio.bd.SupportActivity;
import com.talrerio.bd.TermsAndConditionActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HomePageAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<PersonGroup> groups;
    private PositionCallBack positionCallBack;

    public HomePageAdapter(Context mContext, ArrayList<PersonGroup> groups, PositionCallBack positionCallBack) {
        this.mContext = mContext;
        this.groups = groups;
        this.positionCallBack = positionCallBack;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.packagename, null);
        }
        TextView services = view.findViewById(R.id.PackageServicesTV);
        TextView name = view.findViewById(R.id.PackageNameTV);
        ImageView profileImage = view.findViewById(R.id.profile_image);
        LinearLayout unavailableTV = view.findViewById(R.id.unavailableTV);

        name.setText(groups.get(position).getGroupName());
        // Picasso takes the image location from the entry itself, so each row can show a different
        // picture.
        Picasso.with(mContext).load(groups.get(position).getImg()).into(profileImage);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position==2) {
                    positionCallBack.Position(2);
                } else if (position==0) {
                    positionCallBack.Position(0);
                } else if (position==4) {
                    mContext.startActivity(new Intent(mContext, TermsAndConditionActivity.class));
                } else if (position==3) {
                    mContext.startActivity(new Intent(mContext, SelectPaymentMethodActivity.class));
                } else if (position==5) {
                    mContext.startActivity(new Intent(mContext, SmsPackageActivity.class));
                } else if (position==6) {
                    mContext.startActivity(new Intent(mContext, SupportActivity.class));
                } else if (position==1) {
                    mContext.startActivity(new Intent(mContext, SmsLogActivity.class));
                }
            }
        });
        return view;
    }

    /**
     * Implemented by the host to handle menu rows that stay on the current screen. It receives
     * only 0 or 2 from this adapter.
     */
    public interface PositionCallBack {
        void Position(int position);
    }
}
