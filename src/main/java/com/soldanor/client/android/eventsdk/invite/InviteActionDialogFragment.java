/*
 * Shows a two-item menu, remove or cancel, for an existing invite. setInvite must be called before
 * the dialog is created, because the click handler reads m_invite. The first item asks EventAPI to
 * delete the invite and logs Delete, any other choice logs Cancel, and both dismiss the dialog.
 * The instance is retained across configuration changes, so m_invite stays set.
 */
package com.soldanor.client.android.eventsdk.invite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.soldanor.client.android.eventsdk.EventAPI;
import com.soldanor.client.android.eventsdk.invite.model.Invite;

public class InviteActionDialogFragment extends RetainedDialogFragment 
{
    
    Invite m_invite;
    
    public InviteActionDialogFragment() 
    {
        setRetainInstance(true);
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) 
    {
        m_invite.getInviteStatus();
        
        // TODO - This may have to change when we do the dialog for messaging invites
        String[] actions = {Resources.REMOVE_INVITE, Resources.CANCEL};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(actions, 
                new DialogInterface.OnClickListener() 
        {
            @Override
            public void onClick(DialogInterface dialog, int which) 
            {
                // Index 0 is REMOVE_INVITE, which follows the order of the actions array.
                if (0 == which)
                {
                    EventAPI.invite().deleteInvite(m_invite);
                    SpitfireLog.log(SpitfireLog.Page.InviteAction, SpitfireLog.Event.Delete);
                }
                else
                { 
                    SpitfireLog.log(SpitfireLog.Page.InviteAction, SpitfireLog.Event.Cancel);
                }
                dismiss();
            }
        });
        
        
        
        // We are doing something with the invite, it's cancelable
        AlertDialog dialog = builder.create();
        // A touch outside the dialog closes it without going through onClick, so nothing is
        // logged.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
    
    public void setInvite(Invite invite)
    {
        m_invite = invite;
        // TODO - Change the dialog as this gets set?
    }
}
