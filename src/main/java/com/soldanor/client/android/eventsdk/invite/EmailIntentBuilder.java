/*
 * Turns an invite and a contact into an ACTION_SENDTO intent whose mailto: URI carries the
 * contact's address plus the invite's subject and body.
 */
package com.soldanor.client.android.eventsdk.invite;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.soldanor.client.android.eventsdk.invite.model.Invite;

/**
 * An {@link android.content.Intent} builder for device-originated email.
 *
 */
public class EmailIntentBuilder extends ContactIntentBuilder {
    private static final String CLASS_TAG = EmailIntentBuilder.class.getSimpleName();

    @Override
    public Intent createIntent(Invite invite, Contact contact) {
        String message = invite.getInviteMessage();
        String subject = invite.getInviteSubject();

        // Build a mailto: URI carrying the subject and body as query parameters

        Uri.Builder base = new Uri.Builder();
        base.scheme("mailto");

        // This separate builder holds only query parameters and renders as just
        // "?subject=...&body=..." with the values encoded. For example, subject Hi and body Join
        // us give ?subject=Hi&body=Join%20us, which is appended to the mailto: string.
        Uri.Builder querystring = new Uri.Builder();

        base.opaquePart(contact.getAddress());

        querystring.appendQueryParameter("subject", subject);
        querystring.appendQueryParameter("body", message);

        String uri = base.toString() + querystring.toString();

        Log.d(CLASS_TAG, uri);

        Uri sendTo = Uri.parse(uri);

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(sendTo);

        return intent;
    }
}
