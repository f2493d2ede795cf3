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
        String address = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        contact.setAddress(address);
        // A contact without a name is shown under its number, as the address book does.
        contact.setDisplayName(name != null ? name : address);
        return contact;
    }
}
