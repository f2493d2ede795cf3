package com.soldanor.client.android.eventsdk.invite;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.NonCachingTokenCachingStrategy;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.internal.Utility;
import com.facebook.model.GraphObject;
import com.facebook.widget.WebDialog;
import com.soldanor.client.android.eventsdk.EventAPI;
import com.soldanor.client.android.eventsdk.invite.model.Campaign;
import com.soldanor.client.android.eventsdk.invite.model.Invite;
import com.soldanor.client.android.eventsdk.invite.model.RegInviteResponseWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class handles the whole Facebook invite process. This process involves first getting the
 * invite from the web service. This is done with a FacebookGetInviteMessageAsyncTask. If that is
 * successful, the invite information is saved in this object, and a Facebook session is opened
 * for read. Once the session is open, the inviteContacts() method is called to handle the
 * Facebook dialog that pops up to invite the contacts. If the selection of users is successful,
 * the result is read and confirmInviteAsync() is called.
 */
public class FacebookInviteController extends Fragment 
{
    /**
     * Read once when the class loads, so changing the log level later has no effect until the
     * process restarts.
     */
    private static final String CLASS_TAG = "FBInvController";
    private static final boolean debugEnabled = Log.isLoggable(CLASS_TAG, Log.DEBUG);
    
    private Invite m_invite;
    private Campaign m_campaign;
    /**
     * Set when selectContacts() runs before the fragment is attached. onCreate() consumes it once.
     */
    private boolean m_loginOnCreate;
    
    // These are passed back from the onComplete() method of the WebDialog, then used during a
    // FacebookCreateInviteAsyncTask
    private String m_recipients;
    private String m_requestId;
    
    /**
     * Static, so it is shared by every controller instance. FacebookRequestsDialogFragment reads
     * it through getSession(), and opening a new flow replaces whatever session is held.
     */
    private static Session s_session;
    
    private static final String FB_DIALOG_TAG = "fb_requests_dialog";
    // This needs to stay as is. This is the key used for the meta data in the app's Android
    // manifest, not in one of our tables
    private static final String APPLICATION_ID_PROPERTY = 
            "com.soldanor.client.android.eventsdk.invite.fbAppId";
    
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Precondition: the creator must have put a Campaign under this key in the arguments.
        // internalSelectContacts() needs its campaign id.
        m_campaign = (Campaign) getArguments().getSerializable(
                "com.soldanor.client.android.event.invite.CAMPAIGN");
        
        // Keep the state of this controller object across orientation changes
        setRetainInstance(true);
    }
    
    // This is called on the UI thread, so we can call internalSelectContacts() and it will just
    // launch a background thread
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (m_loginOnCreate)
        {
            // Cleared before the call so the deferred login runs only once, even if onCreate() is
            // called again.
            m_loginOnCreate = false;
            internalSelectContacts();
        }
    }
    
    /**
     * Public entry point. Starts the flow now if attached, otherwise defers it to the next
     * onCreate().
     */
    public void selectContacts()
    {
        // onAttach() gives us our activity and campaign id information, but if it has not been 
        // called, on our next creation we will want to continue the login process, which is what 
        // internalSelectContacts() will do
        if (getActivity() != null)
        {
            internalSelectContacts();
        }
        else
        {
            m_loginOnCreate = true;
        }
    }
    
    /**
     * Closes and clears the shared session. Precondition: openSessionAndInviteContacts() has built
     * one. Called from the dialog completion for every outcome, once the recipients' names are
     * looked up when a request was sent.
     */
    static void closeSession()
    {
        s_session.close();
        s_session = null;
    }
    
    /**
     * Used by FacebookRequestsDialogFragment to build the requests dialog on the current session.
     */
    static Session getSession()
    {
        return s_session;
    }
    
    /**
     * Gets the invite and then opens the session and starts the invite
     */
    private void internalSelectContacts()
    {
        // Start a thread to get our invite to send out.
        FacebookGetInviteMessageAsyncTask getInviteMessageTask = 
                new FacebookGetInviteMessageAsyncTask(m_campaign.getCampaignId())
        {
            // onPostExecute() runs on the UI thread, so the call to openSessionAndInviteContacts
            // is okay (it needs a context)
            @Override
            protected void onPostExecute(RegInviteResponseWrapper result) 
            {
                // We need to watch out for null. This is the actual invite
                if (null != result)
                {
                    // Stored before the session opens because inviteContacts() passes it to the
                    // dialog through the arguments.
                    m_invite = result.getInvite();
                    // This sits on the UI thread, so we're ok
                    openSessionAndInviteContacts();
                }
                // TODO - Should we log an error here somehow, or display to the user
            }
        };
        // Runs in the background. A null result ends the flow here: no session is opened and no
        // dialog is shown.
        getInviteMessageTask.execute();
    }

    private void openSessionAndInviteContacts()
    {
        Session.Builder sessionBuilder = new Session.Builder(getActivity());
        if (debugEnabled)
        {
            Log.d(CLASS_TAG, "Opening session");
        }
        // The app id comes from the manifest meta-data under APPLICATION_ID_PROPERTY. It may be
        // null if the key is absent.
        sessionBuilder.setApplicationId(getMetadataApplicationId(getActivity()));
        // The token is not persisted, so every invite flow logs in afresh.
        sessionBuilder.setTokenCachingStrategy(new NonCachingTokenCachingStrategy());
        // Assigned before openForRead() so that getSession() returns this session by the time the
        // dialog is built.
        s_session = sessionBuilder.build();
        Session.setActiveSession(s_session);
        
        s_session.openForRead(new Session.OpenRequest(getActivity())
            .setCallback(new Session.StatusCallback()
            {
                // Called for each state change. Only an opened session shows the dialog; a failed
                // or closed login ends the flow without a message.
                @Override
                public void call(Session session, SessionState state, Exception exception)
                {
                    if (debugEnabled)
                    {
                        Log.d(CLASS_TAG, "Session State: " + state.toString());
                    }
                    
                    // We're only ever showing the dialog if the session is open
                    if (session.isOpened())
                    {
                        // We just succeeded in opening the session for read
                        inviteContacts();
                    }
                }
            }));
    }

    private void inviteContacts()
    {
        if (debugEnabled)
        {
            Log.d(CLASS_TAG, "Inviting contacts");
        }
        FacebookRequestsDialogFragment dialogFragment = new FacebookRequestsDialogFragment();
        Bundle args = new Bundle();
        // This key must match the one read in FacebookRequestsDialogFragment.onCreateDialog().
        args.putSerializable("com.soldanor.client.android.event.invite.INVITE", m_invite);
        dialogFragment.setArguments(args);
        WebDialog.OnCompleteListener completeListener = new WebDialog.OnCompleteListener() 
        {
            
            @Override
            public void onComplete(Bundle values, FacebookException error) 
            {
                if (debugEnabled)
                {
                    // TODO - left here for debugging if things are failing
                    Log.d(CLASS_TAG, "Completing");
                }
                
                // Toasts use the application context rather than the activity.
                Context applicationContext = getActivity().getApplicationContext();
                
                // Error or no request ID
                if (error != null)
                {
                    // A cancel exception is treated like a user abort and gets the
                    // REQUEST_CANCELLED toast. Any other error shows OTHER_ERROR and stops.
                    if (!(error instanceof FacebookOperationCanceledException))
                    {
                        closeSession();
                        Toast.makeText(applicationContext, Resources.OTHER_ERROR, Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                    // Canceled flow just continues to the toast below
                }
                else
                {
                    // "request" holds the request id. It is absent when the user closes the dialog
                    // without sending.
                    m_requestId = values.getString("request");
                    if (m_requestId != null)
                    {
                        // Must run before confirmInviteAsync(), which reads the m_recipients set
                        // here.
                        readResult(values);
                        // Finally the success flow. Everything worked, so we create the invite for 
                        // the user asynchronously and then show confirmation.
                        confirmInviteAsync();
                        return;
                    }
                    // operation success, but canceled flow just continues to the toast below
                }
                
                // If we get here, it should be because the user aborted
                closeSession();
                Toast.makeText(applicationContext, Resources.REQUEST_CANCELLED, Toast.LENGTH_SHORT)
                          .show();
            }
            
        };
        
        dialogFragment.setOnCompleteListener(completeListener);
        dialogFragment.show(getFragmentManager(), FB_DIALOG_TAG);
    }

    /**
     * Reads the result from the web dialog when the user has finished inviting his friends
     * 
     * @param values The result bundle from the web dialog
     */
    private void readResult(Bundle values) 
    {
        // Read the comma-delimited recipient string first.
        ArrayList<String> recipientsList = new ArrayList<String>();
        // Recipients arrive under indexed keys such as "to[0]" and "to[1]". Bundle key order is
        // unspecified, so the joined list may not follow the index order.
        Iterator<String> keyIter = values.keySet().iterator();
        while (keyIter.hasNext()) 
        {
            String key = keyIter.next();
            if (key.startsWith("to[")) 
            {
                recipientsList.add(values.getString(key));
            }
        }
        // Example: "111" and "222" join to "111,222". With no recipients this is an empty string.
        m_recipients = TextUtils.join(",", recipientsList);
        
        // This invokes the batch request asynchronously
        String[] recipientsArray = new String[recipientsList.size()];
        recipientsArray = recipientsList.toArray(recipientsArray);
        getAndUpdateUserNames(recipientsArray);
    }

    /**
     * This gets user names for a list of Facebook user IDs and then updates the user name
     * on our service.
     * @param userIds An array of Facebook user IDs
     */
    private void getAndUpdateUserNames(String[] userIds)
    {
        // The final is needed because we put the callback inline, and use fbUserInfo from 
        // the outside scope at the end
        final List<FacebookUserInfo> fbUserInfo = new ArrayList<FacebookUserInfo>();
        
        // One Graph request per id, using the default parameters and method. Responses with no
        // graph object or no "id" are dropped, so fbUserInfo can end up shorter than userIds.
        RequestBatch requestBatch = new RequestBatch();
        for (String userId : userIds)
        {
            // Parameters and http method left null so each uses the default
            Request request = new Request(Session.getActiveSession(), userId, null, null,
                    new Request.Callback() 
            {
                @Override
                public void onCompleted(Response response) 
                {
                    
                    GraphObject graphObject = response.getGraphObject();
                    if (graphObject != null) 
                    {
                        String fbUserId = (String) graphObject.getProperty("id");
                        if (fbUserId != null)
                        {
                            String fbUserName = (String) graphObject.getProperty("name");
                            FacebookUserInfo userInfo = new FacebookUserInfo();
                            userInfo.setId(fbUserId);
                            userInfo.setName(fbUserName);
                            fbUserInfo.add(userInfo);
                        }
                    }
                }
            });
            requestBatch.add(request);
        }
        
        requestBatch.addCallback(new RequestBatch.Callback()
        {
            @Override
            public void onBatchCompleted(RequestBatch batch) 
            {
                // Runs after the per-request callbacks and sends whatever was collected, which may
                // be an empty list. The lookups no longer need the session, so it is closed here.
                closeSession();
                new FacebookUpdateUserInfoAsyncTask(fbUserInfo).execute();
            }
        });
        
        // Returns at once, so readResult() finishes before any names are known.
        requestBatch.executeAsync();
    }
    
    /**
     * Shows the toast saying the invite was sent successfully (probably - it's a Facebook web 
     * dialog) and attempts to create the sent invites on our web service. Launches a new thread.
     */
    private void confirmInviteAsync()
    {
        Context applicationContext = getActivity().getApplicationContext();
        // The toast appears before, and regardless of, the outcome of the create-invite task.
        Toast.makeText(applicationContext, Resources.INVITE_SENT, Toast.LENGTH_SHORT).show();
        FacebookCreateInviteAsyncTask createInviteTask = 
            new FacebookCreateInviteAsyncTask(m_campaign.getCampaignId(), m_requestId, m_recipients) {
                @Override
                protected void onPostExecute(JsonSuccess result) {
                    // the dashboard, still showing, lists the new invites
                    EventAPI.invite().sync();
                }
            };
        createInviteTask.execute();
    }

    /**
     * Reads the Facebook application id from the app's manifest meta-data. Falls back to the
     * Facebook SDK's own lookup if the package cannot be found.
     * 
     * @param context the context whose package is queried
     * @return the application id, or null if the meta-data has none
     */
    static String getMetadataApplicationId(Context context) 
    {
        try 
        {
            PackageManager manager = context.getPackageManager();
            String packageName = context.getPackageName();
            
            // Without GET_META_DATA, metaData is not filled in.
            ApplicationInfo ai = manager.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            Bundle b = ai.metaData;
            return b != null ? b.getString(APPLICATION_ID_PROPERTY) : null;
        } 
        catch (PackageManager.NameNotFoundException e) 
        {
            // Only reached when the package lookup fails. It then falls back to the SDK's own
            // meta-data key.
            return Utility.getMetadataApplicationId(context);
        }
    }
    
}
