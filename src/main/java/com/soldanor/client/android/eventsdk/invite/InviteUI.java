/*
 * Shows the invite screen. onCreate builds a vertical layout with two id'd placeholder slots, an
 * action bar on top and a main area below. showCampaign then fills them with a
 * CampaignActionBarFragment and a CampaignFragment built from the campaign in the launching
 * intent. Picking a channel in the campaign fragment creates the matching controller, attaches it
 * through invite() and calls its selectContacts; picking an invite opens an
 * InviteActionDialogFragment. onStart and onStop log start and stop events and open or close the
 * event session, and onActivityResult hands results to the Facebook session when that class can be
 * loaded.
 */
package com.soldanor.client.android.eventsdk.invite;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.facebook.Session;
import com.soldanor.client.android.eventsdk.EventAPI;
import com.soldanor.client.android.eventsdk.invite.model.Campaign;
import com.soldanor.client.android.eventsdk.invite.model.Invite;

public class InviteUI extends FragmentActivity
{
  private static final String CLASS_TAG = InviteUI.class.getSimpleName();
  /**
   * Tag for the one live invite controller fragment; invite() looks it up to drop the previous
   * controller before adding a new one.
   */
  private static final String INVITE_CONTROLLER_TAG = "InviteController";
  private static final boolean debugEnabled = true;

  /**
   * These ids are set on the two placeholder containers, so fragment transactions can target them
   * and findFragmentById can spot a main fragment restored by the system.
   */
  static final int MAIN_FRAGMENT_ID = 101;
  static final int ACTION_BAR_FRAGMENT_ID = 102;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // request for no title
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // need to set the theme to no frame explicitly
    setTheme(android.R.style.Theme_Light_NoTitleBar);

    // do the normal thing, bundle is passed in
    super.onCreate(savedInstanceState);

    // configure event sdk
    EventAPI.configure(this);

    // get intent
    Intent intent = getIntent();

    // create empty LinearLayout as the main container
    LinearLayout container = new LinearLayout(this);

    // set the background image or color
    if (InviteUIConfig.dashboardBackgroundImage != null)
    {
      // An image takes precedence over a color; with neither configured the container keeps its
      // default background.
      container.setBackgroundDrawable(InviteUIConfig.dashboardBackgroundImage);
    }
    else if (InviteUIConfig.dashboardBackgroundColor != null)
    {
      container.setBackgroundColor(InviteUIConfig.dashboardBackgroundColor);
    }

    container.setOrientation(LinearLayout.VERTICAL);
    container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    // create a placeholder layout for the action bar fragment
    LinearLayout actionBarContainer = new LinearLayout(this);
    actionBarContainer.setId(ACTION_BAR_FRAGMENT_ID);
    container.addView(actionBarContainer);

    // create a placeholder layout for the campaign/reward list fragment
    LinearLayout fragmentContainer = new LinearLayout(this);
    // With the zero-height, weight-1 params below, this slot stretches over whatever height the
    // action bar leaves.
    fragmentContainer.setId(MAIN_FRAGMENT_ID);
    // the main fragment takes the whole space
    fragmentContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    container.addView(fragmentContainer);

    // set the current view
    setContentView(container);

    // show the campaign unless the main fragment already exists
    FragmentManager fragmentManager = getSupportFragmentManager();
    // After recreation, for example on rotation, the fragment manager restores fragments already
    // added to this id, so a non-null result skips showCampaign and avoids stacking a second pair
    // of fragments.
    Fragment fragment = fragmentManager.findFragmentById(MAIN_FRAGMENT_ID);

    if(fragment == null)
    {
      // Null when the intent has no campaign extra, as from Inviter.invite(Activity, int); the
      // null then goes unchanged into the fragment arguments.
      Campaign campaign = (Campaign) intent.getSerializableExtra(Inviter.EXTRA_CAMPAIGN);
      showCampaign(campaign);
    }
  }

  @Override
  protected void onStart()
  {
    super.onStart();

    // open EventSDK session
    String sessionId = EventAPI.getSessionId();
    // The session is opened only when EventAPI already reports a session id; onStop makes the same
    // check before closing it.
    if(sessionId != null)
      EventAPI.openSession(this);

    // Log event
    EventAPITeleporter.getInstance().logEvent("kInvite_start", null, null);
  }

  @Override
  protected void onStop()
  {
    // Log event
    EventAPITeleporter.getInstance().logEvent("kInvite_stop", null, null);

    // close EventSDK session
    String sessionId = EventAPI.getSessionId();
    if(sessionId != null)
      EventAPI.closeSession(this);
    super.onStop();
  }

  /**
   * Hands the campaign to the controller through its arguments. In one transaction it removes any
   * fragment under INVITE_CONTROLLER_TAG and adds the controller with no container view. Every
   * caller passes INVITE_CONTROLLER_TAG as tag, so each new controller replaces the last.
   */
  private void invite(FragmentManager fragmentManager, Fragment inviteController, Campaign campaign, String tag)
  {
    // Arguments must be set before the fragment is added, since setArguments is refused on an
    // active fragment.
    Bundle arguments = new Bundle();
    arguments.putSerializable(Inviter.EXTRA_CAMPAIGN, campaign);
    inviteController.setArguments(arguments);

    FragmentTransaction ft = fragmentManager.beginTransaction();
    Fragment prev = fragmentManager.findFragmentByTag(INVITE_CONTROLLER_TAG);
    if (prev != null)
    {
      ft.remove(prev);
    }
    ft.add(inviteController, tag);
    ft.commit();
  }

  private void showCampaign(Campaign campaign)
  {
    final CampaignActionBarFragment actionBarFragment = new CampaignActionBarFragment();

    final CampaignFragment fragment = new CampaignFragment();
    fragment.setCampaignListener(new CampaignFragment.CampaignListener()
    {
      @Override
      public void inviteMethodSelect(Campaign campaign, String method)
      {
        FragmentManager fragmentManager = fragment.getFragmentManager();
        
        SpitfireLog.log(SpitfireLog.Page.Main, SpitfireLog.Event.SelectChannel, method);
        
        // The method must be non-null. A value matching none of the four channel constants does
        // nothing beyond the log call above.
        if(method.equals(Inviter.CHANNEL_FACEBOOK))
        {
          FacebookInviteController facebookInviteController = new FacebookInviteController();
          invite(fragmentManager, facebookInviteController, campaign, INVITE_CONTROLLER_TAG);
          facebookInviteController.selectContacts();
        }
        else if(method.equals(Inviter.CHANNEL_SMS))
        {
          SMSInviteController smsInviteController = new SMSInviteController();
          invite(fragmentManager, smsInviteController, campaign, INVITE_CONTROLLER_TAG);
          smsInviteController.selectContacts();
        }
        else if(method.equals(Inviter.CHANNEL_EMAIL))
        {
          EmailInviteController emailInviteController = new EmailInviteController();
          invite(fragmentManager, emailInviteController, campaign, INVITE_CONTROLLER_TAG);
          emailInviteController.selectContacts();
        }
        else if(method.equals(Inviter.CHANNEL_TWITTER))
        {
          TwitterInviteController twitterInviteController = new TwitterInviteController();
          invite(fragmentManager, twitterInviteController, campaign, INVITE_CONTROLLER_TAG);
          twitterInviteController.selectContacts();
        }
      }

      @Override
      public void inviteSelect(Invite invite)
      {
        Log.d(CLASS_TAG, "Clicked on item: " + invite.getInviteeName());
        SpitfireLog.log(SpitfireLog.Page.Main, SpitfireLog.Event.SelectInvite);

        // show the respective dialog
        FragmentManager fragmentManager = fragment.getFragmentManager();
        InviteActionDialogFragment newFragment = new InviteActionDialogFragment();
        // The invite is passed both directly and in the arguments bundle; only the bundle is
        // restored by the framework when the dialog is recreated.
        newFragment.setInvite(invite);
        
        // Create a bundle to store the invite information
        Bundle args = new Bundle();
        args.putSerializable(Inviter.EXTRA_INVITE, invite);
        newFragment.setArguments(args);
        newFragment.show(fragmentManager, "");         
      }
    });

    // Create a bundle to store the campaign information
    Bundle args = new Bundle();
    args.putSerializable(Inviter.EXTRA_CAMPAIGN, campaign);
    fragment.setArguments(args);

    // Refresh reloads the existing campaign fragment in place rather than replacing it.
    actionBarFragment.setOnRefreshClickListener(new View.OnClickListener()
    {

      @Override
      public void onClick(View view)
      {
        fragment.refresh();

        SpitfireLog.log(SpitfireLog.Page.Main, SpitfireLog.Event.Refresh);
      }
    });

    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction ft = fragmentManager.beginTransaction();
    // Both fragments go in one transaction into the placeholders made in onCreate, so showCampaign
    // must run after setContentView.
    ft.add(ACTION_BAR_FRAGMENT_ID, actionBarFragment);
    ft.add(MAIN_FRAGMENT_ID, fragment);
    ft.commit(); 
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) 
  {
    super.onActivityResult(requestCode, resultCode, data);

    // call Facebook session.onActivityResult, if it's available
    if(facebookSdkAvailable())
    {
      Log.d(CLASS_TAG, "Activity.onActivityResult");
      // Results are forwarded only when the static getter returns a session.
      Session session = FacebookInviteController.getSession();
      if(session != null)
      {
        Log.d(CLASS_TAG, "calling session.onActivityResult");
        session.onActivityResult(this, requestCode, resultCode, data);
      }
    }
  }
  
  /**
   * Class.forName either returns a Class or throws, so the result is true when
   * com.facebook.Session loads and false on any of the caught exceptions.
   */
  protected boolean facebookSdkAvailable()
  {
     boolean facebookAvailable;
     try {
       Class<?> session = Class.forName("com.facebook.Session");
       facebookAvailable = session != null;
     }
     catch (IllegalArgumentException | SecurityException | ClassNotFoundException e)
     {
       facebookAvailable = false;
     }
     return facebookAvailable;  
  }  
}
