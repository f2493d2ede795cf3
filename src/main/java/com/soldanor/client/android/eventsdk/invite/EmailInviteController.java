package com.soldanor.client.android.eventsdk.invite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.Toast;

import com.soldanor.client.android.eventsdk.EventAPI;
import com.soldanor.client.android.eventsdk.EventUtils;
import com.soldanor.client.android.eventsdk.invite.model.Campaign;
import com.soldanor.client.android.eventsdk.invite.model.Invite;
import com.soldanor.client.android.eventsdk.invite.model.RegInviteResponseWrapper;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Controls the process of sending email from the device to contacts selected by the user.
 */
public class EmailInviteController extends Fragment {
    /**
     * Channel name sent with invite registration and log events.
     */
    private static final String CHANNEL = "EMAIL";
    /**
     * Request code matched in onActivityResult to recognise the email app's return.
     */
    private static final int ACTIVITY_CODE = 1;
    
    private static final String CLASS_TAG = EmailInviteController.class.getSimpleName();
    private static final boolean DEBUG = Log.isLoggable(CLASS_TAG, Log.DEBUG);

    private LinkedList<Invite> m_invites;

    private Queue<Contact> m_contactsQueue;
    private Campaign m_campaign;
    private Intent m_contactIntent;
    private Intent m_appIntent;
    private Contact m_contact;
    // a new invite is registered each time the email client intent is invoked.
    private String m_inviteId;
    private EmailIntentBuilder m_intentBuilder;
    private RegInviteAsyncTask m_regInviteAsyncTask;

    public EmailInviteController() {
        m_intentBuilder = new EmailIntentBuilder();
        // keep all the invites registered with the server
        m_invites = new LinkedList<Invite>();
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // The campaign must be supplied in the fragment arguments under this key.
        m_campaign = (Campaign)getArguments().getSerializable("com.soldanor.client.android.event.invite.CAMPAIGN");
        setRetainInstance(true);
    }

    /*
     * Makes the frames for selecting contacts to invite visible.
     */
    protected void selectContacts() {
        // Cleared when a new invite starts so confirmation only uses an invite registered after it.
        m_inviteId = null;
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        ContactsActionBarFragment actionBarFragment = new ContactsActionBarFragment();
        transaction.replace(InviteUI.ACTION_BAR_FRAGMENT_ID, actionBarFragment);

        ContactsFragment contactsFragment = createContactsFragment();
        contactsFragment.setOnContactSelectListener(new ContactSelectListener() {
            @Override
            public void onContactsSelect(List<Contact> contacts) {
                SpitfireLog.log(SpitfireLog.Page.Contacts, SpitfireLog.Event.SelectContact, CHANNEL);

                if (DEBUG) {
                    Log.d(CLASS_TAG, "Selected Contacts:");
                    for (Contact contact : contacts) {
                        Log.d(CLASS_TAG, "  " + contact.getDisplayName());
                    }
                }

                // Contacts are processed one at a time, in selection order, from this copy.
                m_contactsQueue = new LinkedList<Contact>(contacts);
                // The dummy intent only lists email apps; the real intent is built per contact
                // after registration.
                showSelectIntentDialog(m_intentBuilder.createDummyIntent());
            }
        });
        transaction.replace(InviteUI.MAIN_FRAGMENT_ID, contactsFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    protected ContactsFragment createContactsFragment() {
        // factory function for the contacts list.
        // allows subclasses to override which contacts gets shown
        return new EmailContactsFragment();
    }

    /**
     * Builds the next invite, then queues it up for registry with the server.
     * The success response will trigger the intent to send an email.
     * 
     * In email sending case, this happens each time invite to email is made.
     */
    protected void registerInviteAsync() {
        final Invitee[] invitees = buildNextInvitee();

        m_regInviteAsyncTask = new RegInviteAsyncTask(m_campaign.getCampaignId(), CHANNEL) {
            @Override
            protected void onPostExecute(final List<RegInviteResponseWrapper> responses) {
                // The user left the progress screen (the device's back key): the invite is dropped.
                if (!(getFragmentManager().findFragmentById(InviteUI.MAIN_FRAGMENT_ID) instanceof ProgressFragment)) {
                    return;
                }
                // always use invite which is returned by the server.
                // The first non-null response is used and the loop stops; each null entry before
                // it shows an error toast. With none, the progress frame goes and the next contact
                // follows.
                for (RegInviteResponseWrapper wrapper : responses) {
                    if (wrapper == null) {
                        Context context = getActivity().getApplicationContext();
                        Toast.makeText(context, Resources.OFFER_GET_ERROR, Toast.LENGTH_SHORT).show();
                    } else {
                        Invite invite = wrapper.getInvite();
                
                        m_contactIntent = m_intentBuilder.createIntent(invite, m_contact);                        
                        
                        m_invites.add(invite);
                        // Kept so onActivityResult can confirm this invite.
                        m_inviteId = invite.getInviteId();
                
                        // Removes the progress frame pushed by showProgress before the email app
                        // is launched.
                        getFragmentManager().popBackStack();   // dispose of the progress frame

                        sendInvite();
                        return;
                    }
                }
                getFragmentManager().popBackStack();
                sendNextInvite();
            }
        };

        m_regInviteAsyncTask.execute(invitees);
    }

    /**
     * Builds invitee to pass as a parameter to reg invite.
     * 
     * In email sending case, this happens each time an email-sending is made.
     * 
     * @return the list of invitee which contains only one element.
     */
    protected Invitee[] buildNextInvitee() {
        Invitee invitee = new Invitee();
        Invitee[] invitees = { invitee };

        // Dequeues here, not in sendNextInvite; callers check the queue is non-empty first, since
        // remove throws on an empty queue.
        m_contact = m_contactsQueue.remove();
        // The invitee id is derived from the address, so the same address always gives the same
        // id.
        invitee.setInviteeId(EventUtils.sha1Hex(m_contact.getAddress()));
        invitee.setInviteeName(m_contact.getDisplayName());        
        
        return invitees;
    }

    /**
     * Show a dialog with the application choices for sending email.
     * @param intent A dummy email intent
     */
    private void showSelectIntentDialog(final Intent intent) {
        SelectIntentDialogFragment selector = new SelectIntentDialogFragment();

        // The MMS app is left out of the chooser.
        selector.addBlacklistItem("com.android.mms");

        selector.setOnSelectIntentListener(new SelectIntentDialogFragment.OnSelectIntentListener() {
            @Override
            public void onSelectIntent(Intent resultIntent) {
                // The chosen app is reused for every contact in the queue; the chooser is shown
                // once per selection.
                m_appIntent = resultIntent;
                sendNextInvite();                    
            }
        });

        selector.setTitle(Resources.INVITE_YOUR_FRIEND_BY_EMAIL);
        selector.setIntent(intent);
        selector.show(getFragmentManager(), null);
    }
    
    private void sendNextInvite() {
        // A null or empty queue ends the sequence by popping the back stack.
        if (m_contactsQueue != null && m_contactsQueue.size() > 0) {
            // not to remove element from queue in the middle of process.
        	// remove the top element in registerInviteAsync.
            m_contact = m_contactsQueue.peek();
            // if the contact already has an invite, ask before sending again

            boolean hasExisting = EventAPI.invite().hasExistingInvite(m_contact.getAddress());
            if (hasExisting) {
                ConfirmationDialogFragment dialog = new ConfirmationDialogFragment();
                
                dialog.setOkCancelListener(new ConfirmationDialogFragment.OkCancelListener() {
                    @Override
                    public void cancel() {
                    	// not to remove element from queue in the middle of process.
                    	// just pop dummy Fragment.
                        getFragmentManager().popBackStack();
                    }

					@Override
					public void ok() {
						showProgress();
						registerInviteAsync();
					}
                });
                dialog.show(getFragmentManager(), "ResendDialog");
            } else {
                // if selected contact does not have existing invite previously,
                // just do it.
                showProgress();
                registerInviteAsync();
            }
        } else {
        	// not to remove element from queue in the middle of process.
        	// just pop dummy Fragment.
        	getFragmentManager().popBackStack();
        }    	
    }

    private void sendInvite() {
        // target the application chosen in the selection dialog

        m_contactIntent.setComponent(m_appIntent.getComponent());

        // invoke
        startActivityForResult(m_contactIntent, ACTIVITY_CODE);
    }

    /**
     * Shows a spinner on the contacts screen.
     */
    protected void showProgress() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        NavigationActionBarFragment actionBar = new InviteActionBarFragment();
        actionBar.setOnBackListener(new ActionBarFragment.OnBackListener() {
            @Override
            public void onBack() {
                // A cancelled AsyncTask skips onPostExecute, so no email intent is launched.
                m_regInviteAsyncTask.cancel(true);
                getFragmentManager().popBackStack();
            }
        });
        
        transaction.replace(InviteUI.ACTION_BAR_FRAGMENT_ID, actionBar);

        ProgressFragment progressFrag = new ProgressFragment();
        transaction.replace(InviteUI.MAIN_FRAGMENT_ID, progressFrag);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
        case ACTIVITY_CODE:
            // the email client has returned; confirm the invite.
            ConfirmInviteAsyncTask confirmInviteAsyncTask = new ConfirmInviteAsyncTask(m_inviteId);
            confirmInviteAsyncTask.execute();

            // create a toast upon frame close
            Context context = getActivity().getApplicationContext();
            CharSequence text = Resources.INVITE_SENT;
            int duration = Toast.LENGTH_SHORT;
            Toast toast = Toast.makeText(context, text, duration);
            toast.show();

            // send next invite
            sendNextInvite();

            break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
