/*
 * Fills a Contact from one phone data row of the address book. The name comes from the
 * display-name column and the address from the phone number column.
 */
package com.soldanor.client.android.eventsdk.invite;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

/**
 * Contacts from the phone rows of the address book: one row per number.
 */
class PhoneContactsAdapter extends ContactsAdapter {

    public PhoneContactsAdapter(Context context, Cursor cursor, String sortColumn) {
        super(context, cursor, sortColumn);
    }

    @Override
    protected Contact getContact(Cursor cursor, Contact contact) {
        contact.setDisplayName(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
        contact.setAddress(cursor.getString(cursor.getColumnIndex(Phone.NUMBER)));
        return contact;
    }
}
