/*
 * Stand-in for the contact picker library (see core/ContactPickerActivity): a chosen contact with
 * its phone numbers by ContactsContract phone type.
 */
package com.onegravity.contactpicker.contact;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Contact implements Serializable {

    private final String displayName;
    private final Map<Integer, String> phones = new HashMap<>();

    public Contact(String displayName) {
        this.displayName = displayName;
    }

    public void addPhone(int type, String phone) {
        phones.put(type, phone);
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPhone(int type) {
        return phones.get(type);
    }
}
