package com.soldanor.client.android.eventsdk.invite;

import java.util.List;

/**
 * Told by ContactsFragment which contacts the user picked.
 */
public interface ContactSelectListener {
    void onContactsSelect(List<Contact> contacts);
}
