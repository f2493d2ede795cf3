package com.soldanor.client.android.eventsdk.invite;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.soldanor.client.android.eventsdk.EventUtils;
import com.soldanor.client.android.eventsdk.invite.model.Campaign;
import com.soldanor.client.android.eventsdk.invite.model.Invite;
import com.soldanor.client.android.eventsdk.invite.model.RegInviteResponseWrapper;

import java.util.LinkedList;
import java.util.List;

import twitter4j.Friendship;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;

/**
 * Responsible for the invite process through Twitter direct messages: the user picks mutual
 * followers, and for each one an invite is registered, its message sent as a direct message and
 * the invite confirmed.
 */
public class TwitterInviteController extends Fragment {
    private static final String CHANNEL = "TWITTER";

    /**
     * Friends still to invite, in selection order.
     */
    private LinkedList<Friendship> m_friendshipsQueue;
    private RegInviteAsyncTask m_regInviteAsyncTask;
    private Campaign m_campaign;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        m_campaign = (Campaign) getArguments().getSerializable("com.soldanor.client.android.event.invite.CAMPAIGN");
        setRetainInstance(true);
    }

    protected void selectContacts() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        transaction.replace(102, new ContactsActionBarFragment());

        TwitterContactsFragment contactsFragment = new TwitterContactsFragment();
        contactsFragment.setFriendshipSelectListener(new TwitterContactsFragment.TwitterFriendshipSelectListener() {
            @Override
            public void onFriendshipsSelect(List<Friendship> friendships) {
                SpitfireLog.log(SpitfireLog.Page.Contacts, SpitfireLog.Event.SelectContact, CHANNEL);
                m_friendshipsQueue = new LinkedList<Friendship>(friendships);
                sendNextInvite();
            }
        });

        transaction.replace(101, contactsFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void sendNextInvite() {
        // An empty queue ends the loop and leaves the follower list.
        if (m_friendshipsQueue.isEmpty()) {
            getFragmentManager().popBackStack();
            return;
        }
        showProgress();
        registerInviteAsync(m_friendshipsQueue.remove());
    }

    /**
     * Registers the invite of one friend with the event server, then sends its message.
     */
    private void registerInviteAsync(final Friendship friendship) {
        Invitee invitee = new Invitee();
        invitee.setInviteeId(EventUtils.sha1Hex(friendship.getScreenName()));
        invitee.setInviteeName(friendship.getName());

        m_regInviteAsyncTask = new RegInviteAsyncTask(m_campaign.getCampaignId(), CHANNEL) {
            @Override
            protected void onPostExecute(List<RegInviteResponseWrapper> responses) {
                if (responses.get(0) == null) {
                    Toast.makeText(getActivity().getApplicationContext(), Resources.OFFER_GET_ERROR,
                            Toast.LENGTH_SHORT).show();
                    getFragmentManager().popBackStack();
                    sendNextInvite();
                } else {
                    new SendDirectMessageAsyncTask(friendship, responses.get(0).getInvite()).execute();
                }
            }
        };
        m_regInviteAsyncTask.execute(invitee);
    }

    /**
     * Shows the progress screen while the invite is registered and the message sent.
     */
    private void showProgress() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        NavigationActionBarFragment actionBarFragment = new TwitterActionBarFragment();
        actionBarFragment.setOnBackListener(new ActionBarFragment.OnBackListener() {
            @Override
            public void onBack() {
                m_regInviteAsyncTask.cancel(true);
                getFragmentManager().popBackStack();
            }
        });
        transaction.replace(102, actionBarFragment);
        transaction.replace(101, new ProgressFragment());
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Sends the invite message to one friend through twitter4j, then confirms the invite.
     */
    private class SendDirectMessageAsyncTask extends AsyncTask<Void, Void, TwitterException> {
        private final Friendship m_friendship;
        private final Invite m_invite;

        SendDirectMessageAsyncTask(Friendship friendship, Invite invite) {
            m_friendship = friendship;
            m_invite = invite;
        }

        @Override
        protected TwitterException doInBackground(Void... unused) {
            try {
                TwitterFactory.getSingleton().sendDirectMessage(m_friendship.getId(), m_invite.getInviteMessage());
                return null;
            } catch (TwitterException e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(TwitterException error) {
            if (error == null) {
                new ConfirmInviteAsyncTask(m_invite.getInviteId()).execute();
                SpitfireLog.log(SpitfireLog.Page.TwitterDirectMessage, SpitfireLog.Event.Send, CHANNEL);
                Toast.makeText(getActivity().getApplicationContext(), Resources.INVITE_SENT,
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity().getApplicationContext(), Resources.TWITTER_DM_ERROR,
                        Toast.LENGTH_SHORT).show();
            }
            // dispose of the progress frame, then go on with the next friend
            getFragmentManager().popBackStack();
            sendNextInvite();
        }
    }
}
