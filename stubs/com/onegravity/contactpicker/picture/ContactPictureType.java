/*
 * Stand-in for the contact picker library (see core/ContactPickerActivity).
 */
package com.onegravity.contactpicker.picture;

public enum ContactPictureType {
    ROUND
}
