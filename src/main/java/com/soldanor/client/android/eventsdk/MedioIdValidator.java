/*
 * Accepts an id only if it is non-null, at most 100 characters long, and made only of ASCII
 * letters, digits and hyphens.
 */
package com.soldanor.client.android.eventsdk;

public final class MedioIdValidator {

    private String id;

    public MedioIdValidator(String id) {
        this.id = id;
    }

    public final boolean isValid() {
        if (this.id != null && this.id.length() <= 100) {
            return this.id.matches("[A-Za-z0-9-]+");
        }
        else {
            return false;
        }
    }
}
