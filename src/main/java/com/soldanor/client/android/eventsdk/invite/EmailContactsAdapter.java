/*
 * Fills a Contact from one e-mail data row of the address book. The name comes from the
 * display-name column and the address from the e-mail data column.
 */
package com.soldanor.client.android.eventsdk.invite;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;

/**
 * Contacts from the e-mail rows of the address book: one row per address.
 */
class EmailContactsAdapter extends ContactsAdapter {

    public EmailContactsAdapter(Context context, Cursor cursor, String sortColumn) {
        super(context, cursor, sortColumn);
    }

    @Override
    protected Contact getContact(Cursor cursor, Contact contact) {
        contact.setDisplayName(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
        contact.setAddress(cursor.getString(cursor.getColumnIndex(Email.DATA)));
        return contact;
    }
}
