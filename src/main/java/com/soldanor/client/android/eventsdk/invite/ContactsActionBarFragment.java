/*
 * Action bar for the contacts page: it registers the Contacts page, keeps its instance and sets
 * the title once the view exists.
 */
package com.soldanor.client.android.eventsdk.invite;

import android.os.Bundle;
import android.view.View;

public class ContactsActionBarFragment extends NavigationActionBarFragment {
	public ContactsActionBarFragment() {
		super(SpitfireLog.Page.Contacts);
		setRetainInstance(true);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		MedioActionBar actionBar = getActionBar();
		actionBar.setTitle(Resources.SELECT_CONTACTS);
	}
}
