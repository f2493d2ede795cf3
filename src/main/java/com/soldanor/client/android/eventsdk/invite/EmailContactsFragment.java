/*
 * Lists the device's email contacts. createAdapter queries every row of the email data table,
 * sorted by display name, and wraps the resulting EmailContactsAdapter in an EmptyMessageAdapter,
 * so an empty result shows the NO_EMAIL_CONTACTS_ERROR message instead of a blank list.
 */
package com.soldanor.client.android.eventsdk.invite;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;

/**
 * A contact selection fragment that uses the {@link EmailContactsAdapter}.
 */
public class EmailContactsFragment extends ContactsFragment {
    
    private static final String CLASS_TAG = EmailContactsFragment.class.getSimpleName();

	private static final String SORT_COLUMN = "display_name";
	/**
	 * Builds the SQL order clause "display_name COLLATE NOCASE ASC", so names sort A to Z ignoring
	 * case.
	 */
	private static final String NAME_SORT_ASC = SORT_COLUMN +  " COLLATE NOCASE ASC";

	public EmailContactsFragment() {
		// Keeps this fragment instance across activity re-creation.
		setRetainInstance(true);
	}
	
	@Override
    protected ListAdapterWrapper<ContactsAdapter> createAdapter() {
        final Activity activity = getActivity();
        
        final ContentResolver contentResolver = activity.getContentResolver();
        
        Cursor contacts = contentResolver.query(Email.CONTENT_URI,
                                                null,
                                                null,
                                                null,
                                                NAME_SORT_ASC);
        
        EmailContactsAdapter adapter = new EmailContactsAdapter(
            activity,
            contacts,
            SORT_COLUMN);
        
        return new EmptyMessageAdapter<ContactsAdapter>(activity, adapter, Resources.NO_EMAIL_CONTACTS_ERROR);
    }
}
