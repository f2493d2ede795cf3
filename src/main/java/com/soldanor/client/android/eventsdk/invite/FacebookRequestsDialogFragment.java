/*
 * Builds the Facebook requests web dialog for the invite flow. onCreateDialog takes the Invite
 * from the fragment arguments, puts its message in the dialog parameters, and gives the builder
 * the controller's shared session and the completion listener. setOnCompleteListener must
 * therefore be called before the dialog is created, as FacebookInviteController does before
 * show().
 */
package com.soldanor.client.android.eventsdk.invite;

import android.app.Dialog;
import android.os.Bundle;

import com.facebook.widget.WebDialog;
import com.soldanor.client.android.eventsdk.invite.model.Invite;

/**
 * This is just a wrapper for DialogFragment and WebDialog.RequestsDialogBuilder
 */
public class FacebookRequestsDialogFragment extends RetainedDialogFragment
{
    
    private WebDialog.OnCompleteListener m_onCompleteListener;
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Read under the same key FacebookInviteController uses when it fills the arguments.
        Invite invite = (Invite) getArguments().get("com.soldanor.client.android.event.invite.INVITE");
        
        Bundle params = new Bundle();
        params.putString("message", invite.getInviteMessage());

        // Now the RequestsDialogBuilder doesn't support chaining on its own
        WebDialog.RequestsDialogBuilder builder = new WebDialog.RequestsDialogBuilder(getActivity(), FacebookInviteController.getSession(), params);
        // The listener is taken at build time, so one set after the dialog exists does not reach
        // it.
        builder.setOnCompleteListener(m_onCompleteListener);
        return builder.build();
    }
    
    public void setOnCompleteListener(WebDialog.OnCompleteListener onCompleteListener)
    {
        m_onCompleteListener = onCompleteListener;
    }

}
