package com.soldanor.client.android.eventsdk.invite;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import twitter4j.auth.AccessToken;

/**
 * Responsible for the invite process through Twitter direct messages: the user signs in unless
 * an access token is stored, picks mutual followers and edits the server's invite message; then for
 * each friend an invite is registered, the message sent with the friend's own invite link as a
 * direct message and the invite confirmed.
 */
public class TwitterInviteController extends Fragment {
    private static final String CHANNEL = "TWITTER";
    /**
     * The SDK's preferences, which keep the user's Twitter access token.
     */
    private static final String PREFERENCES = "com.soldanor.client.android.eventsdk.Utils";
    private static final String ACCESS_TOKEN = "TwitterAccessToken";
    private static final String ACCESS_TOKEN_SECRET = "TwitterAccessTokenSecret";

    /**
     * The friends picked whose message has not gone out yet; each Send invites them again.
     */
    private LinkedList<Friendship> m_friendships;
    /**
     * Friends still to invite, in selection order.
     */
    private LinkedList<Friendship> m_friendshipsQueue;
    private RegInviteAsyncTask m_regInviteAsyncTask;
    private Campaign m_campaign;
    /**
     * The message as edited on the direct message page.
     */
    private String m_message;
    /**
     * Set when selectContacts() runs before the fragment is attached. onCreate() consumes it once.
     */
    private boolean m_selectOnCreate;
    /**
     * A page change due while the fragment is not resumed, when the activity's state may be saved
     * and a page change would throw. onResume() makes it.
     */
    private Runnable m_onResume;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        m_campaign = (Campaign) getArguments().getSerializable("com.soldanor.client.android.event.invite.CAMPAIGN");
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (m_selectOnCreate) {
            m_selectOnCreate = false;
            selectContacts();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (m_onResume != null) {
            m_onResume.run();
            m_onResume = null;
        }
    }

    /**
     * Makes the page change now if the fragment is resumed, else in onResume().
     */
    private void whenResumed(Runnable change) {
        if (isResumed()) {
            change.run();
        } else {
            m_onResume = change;
        }
    }

    /**
     * Shows the follower list with the stored access token, else the sign-in page first.
     */
    protected void selectContacts() {
        if (getActivity() == null) {
            m_selectOnCreate = true;
            return;
        }
        SharedPreferences preferences = getActivity().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String token = preferences.getString(ACCESS_TOKEN, null);
        if (token != null) {
            TwitterFactory.getSingleton().setOAuthAccessToken(
                    new AccessToken(token, preferences.getString(ACCESS_TOKEN_SECRET, null)));
            showFollowers();
        } else {
            showLogin();
        }
    }

    private void showLogin() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        transaction.replace(InviteUI.ACTION_BAR_FRAGMENT_ID, new TwitterLoginFragment.LoginActionBarFragment());

        TwitterLoginFragment loginFragment = new TwitterLoginFragment();
        loginFragment.setLoginListener(new TwitterLoginFragment.TwitterLoginListener() {
            @Override
            public void onLogin(AccessToken accessToken) {
                getActivity().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                        .putString(ACCESS_TOKEN, accessToken.getToken())
                        .putString(ACCESS_TOKEN_SECRET, accessToken.getTokenSecret())
                        .commit();
                Toast.makeText(getActivity().getApplicationContext(), Resources.AUTHENTICATED,
                        Toast.LENGTH_SHORT).show();
                whenResumed(new Runnable() {
                    @Override
                    public void run() {
                        // the follower list takes the sign-in page's place
                        getFragmentManager().popBackStack();
                        showFollowers();
                    }
                });
            }
        });

        transaction.replace(InviteUI.MAIN_FRAGMENT_ID, loginFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void showFollowers() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        transaction.replace(InviteUI.ACTION_BAR_FRAGMENT_ID, new ContactsActionBarFragment());

        TwitterContactsFragment contactsFragment = new TwitterContactsFragment();
        contactsFragment.setFriendshipSelectListener(new TwitterContactsFragment.TwitterFriendshipSelectListener() {
            @Override
            public void onFriendshipsSelect(List<Friendship> friendships) {
                SpitfireLog.log(SpitfireLog.Page.Contacts, SpitfireLog.Event.SelectContact, CHANNEL);
                m_friendships = new LinkedList<Friendship>(friendships);
                showDirectMessage();
            }
        });

        transaction.replace(InviteUI.MAIN_FRAGMENT_ID, contactsFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Gets the invite message from the server, as the Facebook channel does, and shows it on the
     * direct message page.
     */
    private void showDirectMessage() {
        new FacebookGetInviteMessageAsyncTask(m_campaign.getCampaignId()) {
            @Override
            protected void onPostExecute(RegInviteResponseWrapper result) {
                if (result == null) {
                    Toast.makeText(getActivity().getApplicationContext(), Resources.OFFER_GET_ERROR,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                FragmentTransaction transaction = getFragmentManager().beginTransaction();

                transaction.replace(InviteUI.ACTION_BAR_FRAGMENT_ID, new TwitterActionBarFragment());

                TwitterDirectMessageFragment messageFragment = new TwitterDirectMessageFragment();
                messageFragment.setMessage(result.getInvite().getInviteMessage());
                messageFragment.setSendListener(new TwitterDirectMessageFragment.TwitterSendListener() {
                    @Override
                    public void onSend(String message) {
                        SpitfireLog.log(SpitfireLog.Page.TwitterDirectMessage, SpitfireLog.Event.Send, CHANNEL);
                        m_message = message;
                        m_friendshipsQueue = new LinkedList<Friendship>(m_friendships);
                        showProgress();
                        sendNextInvite();
                    }
                });

                transaction.replace(InviteUI.MAIN_FRAGMENT_ID, messageFragment);
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
            }
        }.execute();
    }

    private void sendNextInvite() {
        // Back on the progress page stops the loop.
        if (!(getFragmentManager().findFragmentById(InviteUI.MAIN_FRAGMENT_ID) instanceof ProgressFragment)) {
            return;
        }
        // An empty queue ends the loop and leaves the progress, message and follower pages.
        if (m_friendshipsQueue.isEmpty()) {
            whenResumed(new Runnable() {
                @Override
                public void run() {
                    getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            });
            return;
        }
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
                    sendNextInvite();
                } else {
                    new SendDirectMessageAsyncTask(friendship, responses.get(0).getInvite()).execute();
                }
            }
        };
        m_regInviteAsyncTask.execute(invitee);
    }

    /**
     * Shows the progress screen while the invites are registered and the messages sent.
     */
    private void showProgress() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        NavigationActionBarFragment actionBarFragment = new TwitterActionBarFragment();
        actionBarFragment.setOnBackListener(new ActionBarFragment.OnBackListener() {
            @Override
            public void onBack() {
                m_regInviteAsyncTask.cancel(true);
                getFragmentManager().popBackStackImmediate();
            }
        });
        transaction.replace(InviteUI.ACTION_BAR_FRAGMENT_ID, actionBarFragment);
        ProgressFragment progressFragment = new ProgressFragment();
        progressFragment.setMessage(Resources.TWITTER_DM_SENDING);
        transaction.replace(InviteUI.MAIN_FRAGMENT_ID, progressFragment);
        transaction.addToBackStack(null);
        transaction.commit();
        getFragmentManager().executePendingTransactions();
    }

    /**
     * Sends the message with the friend's own invite link through twitter4j, then confirms the
     * invite.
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
                TwitterFactory.getSingleton().sendDirectMessage(m_friendship.getId(),
                        m_message + " " + m_invite.getInviteUrl());
                return null;
            } catch (TwitterException e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(TwitterException error) {
            if (error == null) {
                m_friendships.remove(m_friendship);
                new ConfirmInviteAsyncTask(m_invite.getInviteId()).execute();
                Toast.makeText(getActivity().getApplicationContext(), Resources.INVITE_SENT,
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity().getApplicationContext(), Resources.TWITTER_DM_ERROR,
                        Toast.LENGTH_SHORT).show();
            }
            sendNextInvite();
        }
    }
}
