/*
 * Renders invite data from EventAPI.invite() into one ListView. onAttach registers this fragment
 * for sync callbacks and calls refresh. refresh either starts a sync with a listener when no
 * campaigns are cached, or picks the campaign and renders. refreshUI builds a MergeAdapter from a
 * banner, invite-method rows and pending and accepted sections. It routes row clicks through a
 * MergedItemClickListener to the CampaignListener. m_campaign and m_invites are shared between
 * refresh and refreshUI, and refreshUI does nothing until onCreateView has set m_listView.
 */
package com.soldanor.client.android.eventsdk.invite;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.soldanor.client.android.eventsdk.EventAPI;
import com.soldanor.client.android.eventsdk.invite.model.Campaign;
import com.soldanor.client.android.eventsdk.invite.model.Invite;
import com.soldanor.client.android.eventsdk.invite.model.InviteStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the chosen campaign (else the first), its invite methods, and pending and accepted
 * invites. It re-renders on every sync while attached.
 */
public class CampaignFragment extends Fragment implements SyncListener {
	private final static String CLASS_TAG = CampaignFragment.class.getSimpleName();
    /**
     * Fixed at class load.
     */
    private final static boolean debugEnabled = Log.isLoggable(CLASS_TAG, Log.DEBUG);
	
    /**
     * Set by the host; row clicks are ignored while it is null.
     */
    private CampaignListener m_campaignListener;
    private Campaign m_campaign;
    /**
     * refresh always overwrites this, while refreshUI overwrites it only when campaigns exist.
     */
    private List<Invite> m_invites;
    private ListView m_listView;

    public CampaignFragment() {
        // Keeps fields such as m_campaign and the listener across activity recreation.
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // A campaign passed in arguments is the one shown; refreshUI replaces it with its synced
        // copy, or with the first synced campaign when it is gone.
        Bundle args = getArguments();
        // Missing arguments are only logged; the fragment then falls back to the first synced
        // campaign.
        if (args == null) {
            Log.e(CLASS_TAG, "getArguments() null");
        } else if (args.containsKey("com.soldanor.client.android.event.invite.CAMPAIGN")) {
            m_campaign = (Campaign) args.getSerializable("com.soldanor.client.android.event.invite.CAMPAIGN");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (debugEnabled) { Log.d(CLASS_TAG, "onCreateView"); }

        Context context = inflater.getContext();
        Resources res = new Resources(context);
        
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The padding constant is in dp and is converted to pixels for the current display.
        int padding = res.dpToPx(Resources.CAMPAIGN_FRAGMENT_PADDING_DP);
        layout.setPadding(padding, padding, padding, padding);
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        // root level switches between Merge, NoCampaign and LoadingCampaign adapters

        ListView list = new ListView(context);
        list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        // The loading placeholder stays until refreshUI swaps in a real adapter.
        list.setAdapter(new LoadingCampaignAdapter(context));
        m_listView = list;
        m_listView.setCacheColorHint(Color.TRANSPARENT);

        layout.addView(list);
        
        layout.setBackgroundColor(Color.TRANSPARENT);
        return layout;
    }

    @Override
 	public void onViewCreated(View view, Bundle savedInstanceState) {
         // The refresh called from onAttach runs before the view exists and stops at refreshUI's
         // null check, so this call does the first real render.
         refresh();
     }

    void refresh() {
        List<Campaign> campaigns = EventAPI.invite().getCampaigns();
        m_invites = EventAPI.invite().getInvites();

        // With no cached campaigns a sync is started, and the listener passed to
        // addNextSyncListener renders once it finishes. This fragment is also registered through
        // addSyncListener, so onSync may render as well.
        if (campaigns == null || campaigns.size() == 0) {
            EventAPI.invite().addNextSyncListener(new SyncListener() {
                @Override
                public void onSync() {
                    if (debugEnabled) { Log.d(CLASS_TAG, "Syncing"); }
                    refreshUI();
                }
            });
            EventAPI.invite().sync();
        } else {
            m_campaign = syncedCampaign(campaigns);
            refreshUI();
        }
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Paired with removeSyncListener in onDetach, so sync callbacks through this registration
		// stop after detach.
		EventAPI.invite().addSyncListener(this);
		refresh();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        if (m_campaign != null) {
            outState.putSerializable("com.soldanor.client.android.event.invite.CAMPAIGN", m_campaign);
        }
	}

	@Override
	public void onDetach() {
		EventAPI.invite().removeSyncListener(this);
		super.onDetach();
	}

    /**
     * The synced copy of the shown campaign (same id), or the first campaign when none is shown or
     * it is gone.
     */
    private Campaign syncedCampaign(List<Campaign> campaigns) {
        // Precondition: the list is non-empty, or get(0) throws; both callers check the size
        // first. For example, if the shown id is "b" and the list holds a and b, b's fresh object
        // is returned. A null shown campaign or an unknown id returns the first entry.
        for (Campaign campaign : campaigns) {
            if (m_campaign != null && TextUtils.equals(campaign.getCampaignId(), m_campaign.getCampaignId())) {
                return campaign;
            }
        }
        return campaigns.get(0);
    }

    /**
     * Update list view with campaigns or a placeholder
     */
    private void refreshUI() {
        // Null before onCreateView, in which case nothing is rendered.
        if (m_listView != null) {
            List<Campaign> campaigns = EventAPI.invite().getCampaigns();
            List<Invite> invites = EventAPI.invite().getInvites();
            // If the sync brought no campaigns, the previous campaign and invites are kept and
            // shown again.
            if(campaigns != null && campaigns.size() > 0) {
                m_campaign = syncedCampaign(campaigns);
                m_invites = invites;
            }
            
            Context context = getActivity(); // pull current Fragment context
            // A sync callback can arrive after detach, when getActivity returns null and no
            // adapter can be built.
            if (context == null) {
                if (debugEnabled) { Log.d(CLASS_TAG, "Fragment no longer attached, not recreating campaign adapter."); }
            } else {
                ListAdapter adapter;
                if (m_campaign == null) {
                    if (debugEnabled) { Log.d(CLASS_TAG, "No campaign adapter."); }
                    // Reached only when no campaign came from the arguments and none has been
                    // synced.
                    adapter = new NoCampaignAdapter(context);
                } else {
                    // root adapter is a MergeAdapter; init click listener
                    MergeAdapter mergeAdapter = new MergeAdapter();
                    adapter = mergeAdapter;
                    MergedItemClickListener mergedItemClickListener = new MergedItemClickListener(mergeAdapter);
                    // The listener is attached before the sections are added; each later add call
                    // binds a handler to the rows of one adapter.
                    m_listView.setOnItemClickListener(mergedItemClickListener);

                    // level 1: campaign banner
                    mergeAdapter.addAdapter(new CampaignsAdapter(context, new Campaign[] { m_campaign }));

                    // level 2: invite send using available methods for this device
                    ArrayList<String> inviteMethods = new ArrayList<String>();

                    // Methods are added in the fixed order SMS, EMAIL, FACEBOOK, TWITTER, whatever
                    // order the campaign lists them in. For example, channels [TWITTER, FACEBOOK]
                    // without the Facebook classes give [TWITTER].
                    if (m_campaign.getChannels() != null) { // if invite methods are defined in the Campaign
                        if (m_campaign.getChannels().contains("SMS"))
                            inviteMethods.add("SMS");
                        if (m_campaign.getChannels().contains("EMAIL"))
                            inviteMethods.add("EMAIL");
                        if (facebookSdkAvailable() && m_campaign.getChannels().contains("FACEBOOK")) {
                            inviteMethods.add("FACEBOOK");
                        }
                        if (m_campaign.getChannels().contains("TWITTER"))
                            inviteMethods.add("TWITTER");
                    }

                    HeaderAdapter invitesHeaderAdapter = new HeaderAdapter(context, Resources.NEW_INVITE);
                    mergeAdapter.addAdapter(invitesHeaderAdapter);

                    InviteMethodAdapter inviteMethodAdapter = new InviteMethodAdapter(context, inviteMethods);
                    mergeAdapter.addAdapter(inviteMethodAdapter);

                    mergedItemClickListener.add(new AdapterView.OnItemClickListener() { // invite method click handler
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The row's tag is cast to String; any other tag type would throw
                            // ClassCastException.
                            String inviteMethod = (String)view.getTag();
                            if (m_campaignListener != null) {
                                m_campaignListener.inviteMethodSelect(m_campaign, inviteMethod); // callback with invite method
                            }
                        }}, inviteMethodAdapter);

                    // level 3: pending and accepted invites
                    // shared click handler (both groups will have their own adapter)
                    AdapterView.OnItemClickListener inviteClickListener = new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Each invite row's tag is cast to the Invite it shows.
                            Invite invite = (Invite) view.getTag();
                            if (m_campaignListener != null) {
                                m_campaignListener.inviteSelect(invite);
                            }
                        }};

                    // group invites into pending and accepted lists
                    ArrayList<Invite> pending = new ArrayList<Invite>();
                    ArrayList<Invite> accepted = new ArrayList<Invite>();

                    if (m_invites != null)
                    for (Invite invite : m_invites) {
                        InviteStatus status = invite.getInviteStatus();
                        // PENDING and CLICKED count as pending, and INSTALLED and CLAIMED as
                        // accepted. Any other status appears in neither section.
                        if (status == InviteStatus.PENDING || status == InviteStatus.CLICKED) {
                            pending.add(invite);
                        }
                        else if (status == InviteStatus.INSTALLED || status == InviteStatus.CLAIMED) {
                            accepted.add(invite);
                        }
                    }

                    // pending
                    HeaderAdapter headerAdapter = new HeaderAdapter(context, Resources.PENDING_INVITES);
                    mergeAdapter.addAdapter(headerAdapter);
                    InvitesAdapter invitesAdapter = new InvitesAdapter(context, pending);
                    // The wrapper shows the no-pending message when the list is empty. The click
                    // handler is bound to the wrapper because that is the adapter the MergeAdapter
                    // holds.
                    EmptyMessageAdapter emptyMessageAdapter = new EmptyMessageAdapter(context, invitesAdapter, Resources.NO_PENDING_INVITES);
                    mergeAdapter.addAdapter(emptyMessageAdapter);
                    mergedItemClickListener.add(inviteClickListener, emptyMessageAdapter);

                    // accepted
                    headerAdapter = new HeaderAdapter(context, Resources.ACCEPTED_INVITES);
                    mergeAdapter.addAdapter(headerAdapter);
                    invitesAdapter = new InvitesAdapter(context, accepted);
                    emptyMessageAdapter = new EmptyMessageAdapter(context, invitesAdapter, Resources.NO_ACCEPTED_INVITES);
                    mergeAdapter.addAdapter(emptyMessageAdapter);
                    mergedItemClickListener.add(inviteClickListener, emptyMessageAdapter);
                }
                // Each render replaces the whole adapter instead of updating the existing one.
                m_listView.setAdapter(adapter);
            }
        }
    }

    public void setCampaignListener(CampaignListener listener) {
        m_campaignListener = listener;
    }

    /**
     * The check is done by reflection: Class.forName succeeds only when com.facebook.Session can
     * be loaded. If it cannot, the stack trace is printed and the result is false.
     */
    protected boolean facebookSdkAvailable()
    {
        boolean facebookSDKAvail = false;

        try {

            /* Verify that the Facebook Android SDK is available */
            String className = "com.facebook.Session";
            Class<?> c = Class.forName(className);

            if (c != null)
                facebookSDKAvail = true;
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (SecurityException e)
        {
            e.printStackTrace();
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }

        return facebookSDKAvail;
    }

	@Override
	public void onSync() {
        if (debugEnabled) { Log.d(CLASS_TAG, "onSync"); }
        // Called through the addSyncListener registration made in onAttach.
        refreshUI();
	}

	/**
	 * Implemented by the host to handle taps on invite methods and on existing invites.
	 */
	public interface CampaignListener {
		void inviteMethodSelect(Campaign campaign, String inviteMethod);
		void inviteSelect(Invite invite);
	}
}
