/*
 * Fills a list with one row per PersonGroup, showing the group name, a member count and a shared
 * icon. Tapping a row opens GroupDetailsAcivity with the whole group serialized to JSON. The
 * member count comes from parsing the group's stored JSON text as an array and taking its length.
 */
package com.talrerio.bd.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.talrerio.bd.GroupDetailsAcivity;
import com.talrerio.bd.PersonGroup;
import com.talrerio.bd.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GroupAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<PersonGroup> groups;

    public GroupAdapter(Context mContext, ArrayList<PersonGroup> groups) {
        this.mContext = mContext;
        this.groups = groups;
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
            // A recycled row is reused as is, so every field and the click listener below are set
            // again and no value from its previous position is left behind.
            view = LayoutInflater.from(mContext).inflate(R.layout.group, null);
        }
        TextView members = view.findViewById(R.id.MembersTV);
        TextView name = view.findViewById(R.id.PackageNameTV);
        ImageView profileImage = view.findViewById(R.id.profile_image);

        name.setText(groups.get(position).getGroupName());
        members.setText("Members: " + getGroupMember(groups.get(position)));
        Picasso.with(mContext).load("http://api.app-host.example/app/icon/group.png")
                .into(profileImage);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, GroupDetailsAcivity.class);
                // Gson writes the PersonGroup's fields as JSON under the GROUP_JSON extra, and the
                // receiving activity must read the same key.
                intent.putExtra("GROUP_JSON",new Gson().toJson(groups.get(position)));
                mContext.startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Returns the length of the group's JSON array. Null or empty text gives 0, malformed text is
     * logged and also gives 0, and "[{},{}]" gives 2. Text that parses but is not an array makes
     * getAsJsonArray throw IllegalStateException, which the JsonSyntaxException catch does not
     * take.
     */
    private int getGroupMember(PersonGroup personGroup) {
        JsonArray jsonArray = new JsonArray();
        try {
            if (personGroup.getGroupJson() != null && !personGroup.getGroupJson().equals("")) {
                jsonArray = new JsonParser().parse(personGroup.getGroupJson()).getAsJsonArray();
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        int size = 0;
        try {
            size = jsonArray.size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }


}
