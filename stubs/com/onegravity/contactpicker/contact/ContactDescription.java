/*
 * Stand-in for the contact picker library (see core/ContactPickerActivity).
 */
package com.onegravity.contactpicker.contact;

public enum ContactDescription {
    ADDRESS
}
