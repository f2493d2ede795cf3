/*
 * Base for building an Intent that sends an invite to a contact. createDummyIntent fills a
 * placeholder invite and contact, using an email address for EmailIntentBuilder and a phone number
 * for any other subclass, and passes them to the subclass's createIntent.
 */
package com.soldanor.client.android.eventsdk.invite;

import android.content.Intent;

import com.soldanor.client.android.eventsdk.invite.model.Invite;

abstract class ContactIntentBuilder {
	protected static final String DUMMY = "dummy";
	protected static final String DUMMY_EMAIL = "dummy@invite.example";
	protected static final String DUMMY_PHONE = "555-1234";

	public Intent createDummyIntent() {
		Invite dummyInvite = new Invite();
		dummyInvite.setInviteMessage(DUMMY);
		dummyInvite.setInviteSubject(DUMMY);

		Contact dummyContact = new Contact();
		dummyContact.setAddress(this instanceof EmailIntentBuilder ? DUMMY_EMAIL : DUMMY_PHONE);

		return createIntent(dummyInvite, dummyContact);
	}

	abstract public Intent createIntent(Invite invite, Contact contact);
}
