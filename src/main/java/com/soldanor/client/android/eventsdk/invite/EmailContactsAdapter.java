package com.soldanor.client.android.eventsdk.invite;

import android.content.Context;
import android.database.Cursor;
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
        String address = cursor.getString(cursor.getColumnIndex(Email.DATA));
        String name = cursor.getString(cursor.getColumnIndex(Email.DISPLAY_NAME));
        contact.setAddress(address);
        // A contact without a name is shown under its address, as the address book does.
        contact.setDisplayName(name != null ? name : address);
        return contact;
    }
}
