/*
 * Holds one contact's display name and phone number, both fixed once the object is constructed.
 */
package com.talrerio.bd;

public class LocalContact {
    private String name;
    private String phone;

    public LocalContact(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
