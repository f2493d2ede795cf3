package com.soldanor.client.android.eventsdk.invite;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.FragmentActivity;

public class SMSContactsFragment extends ContactsFragment {

    private static final String CLASS_TAG = SMSContactsFragment.class.getSimpleName();
    
    private static final String SORT_COLUMN = ContactsContract.Contacts.DISPLAY_NAME;
    /**
     * COLLATE NOCASE sorts case-insensitively, so "alice" and "Alice" sit together.
     */
    private static final String NAME_SORT_ASC = SORT_COLUMN + " COLLATE NOCASE ASC";

    /**
     * Retaining the instance keeps the fragment and its adapter across rotation.
     */
    public SMSContactsFragment() {
        // We want to persist this between rotates
        setRetainInstance(true);
    }
    
    @Override
    protected ListAdapterWrapper<ContactsAdapter> createAdapter() {

        // Get our dataset of phone contacts
        FragmentActivity activity = getActivity();
        ContentResolver cr = activity.getContentResolver();
        // Phone rows come one per number, so a contact with two numbers is listed twice.
        Cursor cursor = cr.query(Phone.CONTENT_URI, null, null, null, NAME_SORT_ASC);

        // The empty-message wrapper shows NO_PHONE_CONTACTS_ERROR when the query returns no rows.
        ContactsAdapter adapter = new PhoneContactsAdapter(activity, cursor, SORT_COLUMN);

        // We want this wrapped in something that will dynamically display an
        // empty message when our result set is returned empty.
        return new EmptyMessageAdapter<ContactsAdapter>(activity, adapter, Resources.NO_PHONE_CONTACTS_ERROR);
    }
}
