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

/**
 * Responsible for invite process using the SMS API.
 * The presenter uses this fragment controller to:
 * start the process and
 * get the invite result
 *
 */
public class SMSInviteController extends Fragment {
    private static final String CHANNEL = "SMS";
    private static final String CLASS_TAG = SMSInviteController.class.getSimpleName();
    private static final boolean debugEnabled = Log.isLoggable(CLASS_TAG, Log.DEBUG);

    /**
     * The Activity result request code.
     */
    private static final int ACTIVITY_CODE = 1;


    private SMSIntentBuilder m_intentBuilder;

    /**
     * Contacts still to invite, with the current one at the head. sendNextInvite peeks at it and
     * buildNextInvitee removes it.
     */
    private LinkedList<Contact> m_contactsQueue;
    private LinkedList<Invite> m_invites;
    private RegInviteAsyncTask m_regInviteAsyncTask;
    private Intent m_appIntent;
    private Campaign m_campaign;
    private String m_inviteId;
    private Contact m_contact;
    private Intent m_contactIntent;

    public SMSInviteController() {
        m_intentBuilder = new SMSIntentBuilder();
        m_invites = new LinkedList<Invite>();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The arguments must carry the campaign under this key, or registerInviteAsync fails when
        // it reads m_campaign.
        m_campaign = (Campaign) this.getArguments().getSerializable("com.soldanor.client.android.event.invite.CAMPAIGN");

        // Retaining the instance keeps the contact queue, the chosen app intent and the running
        // task across configuration changes.
        setRetainInstance(true);
    }



    protected void selectContacts() {
        // Cleared when a new invite starts. It is set only after a registration succeeds, and
        // onActivityResult confirms whatever value it holds.
        m_inviteId = null;
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        // nav action bar
        ContactsActionBarFragment actionBarFragment = new ContactsActionBarFragment();
        transaction.replace(InviteUI.ACTION_BAR_FRAGMENT_ID, actionBarFragment);

        ContactsFragment contactsFragment = createContactsFragment();
        contactsFragment.setOnContactSelectListener(new ContactSelectListener() {
            public void onContactsSelect(List<Contact> contacts) {
                SpitfireLog.log(SpitfireLog.Page.Contacts,
                        SpitfireLog.Event.SelectContact,
                        CHANNEL);

                if (debugEnabled) {
                    Log.d(CLASS_TAG, "Selected Contacts:");
                    for (Contact c : contacts) {
                        Log.d(CLASS_TAG, "  " + c.getDisplayName());
                    }
                }
                // Copied, so later changes to the listener's list don't alter the queue.
                m_contactsQueue = new LinkedList<Contact>(contacts);

                // this is the trick. We need this to get the user to select the app, if there
                // are multiple apps. Only ONE app actually potentially sends the SMS, and that's
                // the app the user must choose.
                Intent intent = m_intentBuilder.createDummyIntent();
                // The app picked for this dummy intent is kept in m_appIntent, and its component
                // is copied onto every per-contact intent in sendInvite.
                showSelectIntentDialog(intent);

            }
        });

        transaction.replace(InviteUI.MAIN_FRAGMENT_ID, contactsFragment);
        // Lets popBackStack return from the contact list.
        transaction.addToBackStack(null);
        transaction.commit();

    }

    /**
     * Create the default contact fragment to show the user the contacts to select.
     */
    protected ContactsFragment createContactsFragment() {
        return new SMSContactsFragment();
    }


    /**
     * This starts the async task to register the invite with the event server.
     */
    protected void registerInviteAsync() {
        Invitee[] invitees = buildNextInvitee();
        m_regInviteAsyncTask = new RegInviteAsyncTask(m_campaign.getCampaignId(), CHANNEL) {
            @Override
            protected void onPostExecute(List<RegInviteResponseWrapper> responses) {
                // The user left the progress screen (the device's back key): the invite is dropped.
                if (!(getFragmentManager().findFragmentById(InviteUI.MAIN_FRAGMENT_ID) instanceof ProgressFragment)) {
                    return;
                }
                // Only the first non-null response is used. Each null before it shows an error
                // toast. If all are null, no SMS is started, the progress screen goes and the next
                // contact follows.
                for (RegInviteResponseWrapper wrapper : responses) {
                    if (wrapper != null) {
                        Invite invite = wrapper.getInvite();
                        m_invites.add(invite);
                        // Read later by onActivityResult to confirm this invite.
                        m_inviteId = invite.getInviteId();

                        m_contactIntent = m_intentBuilder.createIntent(invite, m_contact);

                        // Pops the progress screen pushed by showProgress before the SMS app is
                        // started.
                        getFragmentManager().popBackStack();
                        sendInvite();
                        return;
                    }
                    else {
                        Toast.makeText(getActivity().getApplicationContext(),
                                Resources.OFFER_GET_ERROR,
                                Toast.LENGTH_SHORT).show();
                    }
                }
                getFragmentManager().popBackStack();
                sendNextInvite();
            }
        };
        m_regInviteAsyncTask.execute(invitees);
    }


    /**
     * Build a single invitee to pass to the register invite call
     * @return an array holding the next invitee
     */
    protected Invitee[] buildNextInvitee() {
        Invitee invitee = new Invitee();

        // just pick one to pass
        Invitee[] invitees = new Invitee[] {invitee};
        // Removes the same contact that sendNextInvite peeked at. Throws NoSuchElementException if
        // the queue is empty.
        m_contact = m_contactsQueue.remove();

        // The invitee id is the SHA-1 hex of the address, not the address itself.
        invitee.setInviteeId(EventUtils.sha1Hex(m_contact.getAddress()));
        invitee.setInviteeName(m_contact.getDisplayName());

        return invitees;
    }

    private void showSelectIntentDialog(Intent intent) {
        SelectIntentDialogFragment dialogFragment = new SelectIntentDialogFragment();
        dialogFragment.setOnSelectIntentListener(new SelectIntentDialogFragment.OnSelectIntentListener() {
            @Override
            public void onSelectIntent(Intent intent) {
                m_appIntent = intent;
                sendNextInvite();
            }
        });
        dialogFragment.setTitle(Resources.INVITE_YOUR_FRIEND_BY_SMS);
        dialogFragment.setIntent(intent);

        dialogFragment.show(getFragmentManager(), null);
    }

    private void sendNextInvite() {
        // An empty or never-filled queue ends the loop and leaves the current screen.
        if (m_contactsQueue == null || m_contactsQueue.size() <= 0) {
            getFragmentManager().popBackStack();
            return;
        }

        // Peek, not remove: if the resend dialog is cancelled, the contact stays queued, and it is
        // dequeued only once registration starts.
        m_contact = m_contactsQueue.peek();

        if (EventAPI.invite().hasExistingInvite(m_contact.getAddress())) {
            ConfirmationDialogFragment dialog = new ConfirmationDialogFragment();
            dialog.setOkCancelListener(new ConfirmationDialogFragment.OkCancelListener() {
                @Override
                public void ok() {
                    // we initiate the rest call here only when the user
                    // has responded to the resend query
                    showProgress();
                    registerInviteAsync();
                }

                @Override
                public void cancel() {
                    // go back to contact selection
                    getFragmentManager().popBackStack();
                }
            });
            dialog.show(getFragmentManager(), "ResendDialog");
        }
        else {
            // Allow proceed if the contact is not already invited
            showProgress();
            registerInviteAsync();
        }
    }

    // This is called to start the sms activity.
    private void sendInvite() {
        // m_appIntent must already be set by the app-selection dialog.
        m_contactIntent.setComponent(m_appIntent.getComponent());
        startActivityForResult(m_contactIntent, ACTIVITY_CODE);
    }


    /**
     * This shows the progress indication UI to inform the user that
     * we're in the middle of registering the invite with the event server.
     */
    protected void showProgress() {

        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        // nav action bar
        NavigationActionBarFragment actionBarFragment = new InviteActionBarFragment();
        actionBarFragment.setOnBackListener(new ActionBarFragment.OnBackListener() {
            @Override
            public void onBack() {
                // Non-null here, because registerInviteAsync is always called right after
                // showProgress.
                m_regInviteAsyncTask.cancel(true);
                getFragmentManager().popBackStack();
            }
        });

        transaction.replace(InviteUI.ACTION_BAR_FRAGMENT_ID, actionBarFragment);

        // progress
        ProgressFragment progressFragment = new ProgressFragment();
        transaction.replace(InviteUI.MAIN_FRAGMENT_ID, progressFragment);
        // Pressing back or popBackStack removes the progress screen and action bar together.
        transaction.addToBackStack(null);
        transaction.commit();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case ACTIVITY_CODE:
                // Confirmation runs for any resultCode, using the id from the last successful
                // registration.
                ConfirmInviteAsyncTask confirmTask = new ConfirmInviteAsyncTask(m_inviteId);
                confirmTask.execute();
                Context context = this.getActivity().getApplicationContext();
                Toast.makeText(context, Resources.INVITE_SENT, Toast.LENGTH_SHORT).show();
                // Continues with the next queued contact, and ends once the queue is empty.
                sendNextInvite();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
