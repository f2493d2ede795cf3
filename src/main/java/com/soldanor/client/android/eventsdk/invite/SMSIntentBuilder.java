/*
 * Turns an invite and a contact into an SMS compose intent. The contact address becomes the opaque
 * part of an sms URI, and the invite message goes into the sms_body extra.
 */
package com.soldanor.client.android.eventsdk.invite;

import android.content.Intent;
import android.net.Uri;

import com.soldanor.client.android.eventsdk.invite.model.Invite;

public class SMSIntentBuilder extends ContactIntentBuilder {

    @Override
    public Intent createIntent(Invite invite, Contact contact) {
        
        String body = invite.getInviteMessage();        

        // Build the URI of the recipient of a message
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("sms");
        uriBuilder.opaquePart(contact.getAddress());
        Uri data = Uri.parse(uriBuilder.toString());

        // Create the intent
        Intent i = new Intent(Intent.ACTION_SENDTO);
        i.putExtra("sms_body", body);
        i.setData(data);
        
        return i;
    }
}
