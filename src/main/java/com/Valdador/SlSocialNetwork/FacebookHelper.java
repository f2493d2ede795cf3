/*
 * Looks up the signed-in Facebook user's id and name asynchronously through the Facebook instance
 * held by SGAgent. IsSessionOpen reports whether that instance has a valid session and, if so,
 * calls FetchSignedInID, which sends a "me" request whose inner listener stores the id and name.
 * The mFetchingID flag keeps a second request from being sent while one is pending, and the
 * listener callbacks clear it. GetSignedInID returns null until a response has been parsed.
 */
package com.Valdador.SlSocialNetwork;

import android.util.Log;

import com.calvotor.sdk.agent.SGAgent;
import com.calvotor.sdk.lib.fb.AsyncFacebookRunner;
import com.calvotor.sdk.lib.fb.FacebookError;
import com.calvotor.sdk.lib.fb.Util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookHelper {

	/**
	 * Set just before a request is sent, so repeated calls while it is pending send nothing.
	 */
	private boolean mFetchingID;
	private String mID;
	private String mName;
	/**
	 * Null when the agent had no Facebook instance at construction.
	 */
	private AsyncFacebookRunner mAsyncRunner;
		
	public FacebookHelper()	{
		
		mFetchingID = false;		
		mAsyncRunner = null;
		
		if (SGAgent.getFacebookInstance() != null)
		{
			mAsyncRunner = new AsyncFacebookRunner(SGAgent.getFacebookInstance());
		}		
	}
	
	public String GetSignedInID()
	{
		return mID;
	}
		
	public void FetchSignedInID()
	{
		// Does nothing when a request is pending or there is no valid session.
		if (!mFetchingID && SGAgent.getFacebookInstance() != null && SGAgent.getFacebookInstance().isSessionValid())
		{
			mFetchingID = true;
			// A helper made before the agent had its Facebook instance gets its runner here.
			if (mAsyncRunner == null)
			{
				mAsyncRunner = new AsyncFacebookRunner(SGAgent.getFacebookInstance());
			}
			mAsyncRunner.request("me", new IDRequestListener());
		}		
	}
	
	public boolean IsSessionOpen()
	{		
		if (SGAgent.getFacebookInstance() != null && SGAgent.getFacebookInstance().isSessionValid())
		{
			// Every check that finds a valid session also starts a fetch, unless one is already
			// pending.
			FetchSignedInID();
			return true;
		}		
		return false;
	}
		
	
	// Stores the signed-in user's id and name from the "me" request
	private class IDRequestListener implements AsyncFacebookRunner.RequestListener
	{

		@Override
		public void onComplete(String response, Object state) {
	
			try {
				
				Log.d("SumoFB", "IDRequestONComplete");
				Log.d("SumoFB", "Response: "+response.toString());
				
				// A parse or Facebook error leaves the stored values as they were, though a
				// failure after "id" is read updates mID but not mName.
				JSONObject json = Util.parseJson(response);	             
	             mID = json.getString("id");
	             mName = json.getString("name");
	             
            } catch (JSONException e) {
                
            } catch (FacebookError e) {

            } 
			// Cleared whether or not parsing succeeded, so a later call can retry.
			mFetchingID = false;
		}

		@Override
		public void onIOException(IOException e, Object state) {
			mFetchingID = false;
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e,
				Object state) {
			mFetchingID = false;
		}

		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
			mFetchingID = false;
		}

		@Override
		public void onFacebookError(FacebookError e, Object state) {
			mFetchingID = false;
		}
		
	}
}
