/*
 * Holds an account's phone, PIN and remaining SMS balance. The balance is stored as text such as
 * "25".
 */
package com.talrerio.bd;

public class User {
    private String phone;
    /**
     * The PIN has no setter, so only the two-argument constructor sets it.
     */
    private String pin;
    private String availableSms;

    public User() {
    }

    public User(String phone, String pin) {
        this.phone = phone;
        this.pin = pin;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPin() {
        return pin;
    }

    public String getAvailableSms() {
        return availableSms;
    }

    public void setAvailableSms(String availableSms) {
        this.availableSms = availableSms;
    }
}
