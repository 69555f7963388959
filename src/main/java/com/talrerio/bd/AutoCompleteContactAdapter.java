/*
 * Adapts a list of LocalContact items for an auto-complete view, drawing each row from the person
 * layout with its checkbox hidden. Typing runs contactFilter, which builds the matching
 * suggestions from a private full copy of the contacts. publishResults then replaces the adapter's
 * visible items with those suggestions. When a suggestion is chosen, convertResultToString puts
 * that contact's name into the text field.
 */
package com.talrerio.bd;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Filtering shrinks the displayed list, while contactListFull keeps every contact so later,
 * broader queries can find them again.
 */
public class AutoCompleteContactAdapter extends ArrayAdapter<LocalContact> {
    /**
     * New list made at construction from the passed contacts; it is the only source the filter
     * searches.
     */
    private List<LocalContact> contactListFull;

    public AutoCompleteContactAdapter(@NonNull Context context, List<LocalContact> contactList) {
        super(context, 0, contactList);
        contactListFull = new ArrayList<>(contactList);
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return contactFilter;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View v = convertView;

        // Reuses a recycled row when one is given, and inflates a new row only when convertView is
        // null.
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(
                    R.layout.person, parent, false
            );
        }
        TextView nameTV = v.findViewById(R.id.nameTV);
        TextView phoneTV = v.findViewById(R.id.phoneTV);
        CheckBox checkBoxCB = v.findViewById(R.id.checkBoxCB);
        LocalContact contactItem = getItem(position);
        if (contactItem != null) {
            nameTV.setText(contactItem.getName());
            phoneTV.setText(contactItem.getPhone());
            // INVISIBLE hides the layout's checkbox but keeps its space in the row.
            checkBoxCB.setVisibility(View.INVISIBLE);
        }
        return v;
    }

    // Matches contacts whose name or phone contains the typed text.
    private Filter contactFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            List<LocalContact> suggestions = new ArrayList<>();
            // A null or empty query yields every contact.
            if (constraint == null || constraint.length() == 0) {
                suggestions.addAll(contactListFull);
            } else {
                // The query is lowercased and trimmed, but names and phones are only lowercased.
                // For example, " Ann" becomes "ann" and matches "Joanna".
                String filterPattern = constraint.toString().toLowerCase().trim();
                for (LocalContact item : contactListFull) {
                    if (item.getName().toLowerCase().contains(filterPattern)) {
                        suggestions.add(item);
                    } else if (item.getPhone().toLowerCase().contains(filterPattern)) {
                        suggestions.add(item);
                    }
                }
            }
            results.values = suggestions;
            results.count = suggestions.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Clearing and then adding swaps the shown items for the suggestions, while
            // contactListFull stays untouched for later queries.
            clear();
            addAll((List) results.values);
            notifyDataSetChanged();
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return ((LocalContact) resultValue).getName();
        }
    };
}
