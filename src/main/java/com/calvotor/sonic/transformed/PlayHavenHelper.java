package com.calvotor.sonic.transformed;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.playhaven.android.Placement;
import com.playhaven.android.PlacementListener;
import com.playhaven.android.PlayHaven;
import com.playhaven.android.PlayHavenException;
import com.playhaven.android.data.Purchase;
import com.playhaven.android.data.Reward;
import com.playhaven.android.req.OpenRequest;
import com.playhaven.android.view.PlayHavenView;

import java.util.List;

/**
 * The {@code PlayHavenHelper} wraps the PlayHaven singular interface to match the native interface.
 */
public class PlayHavenHelper implements PlacementListener
{
	static
	{
		// The static native callbacks below bind to this library, so it loads when the class
		// initializes, before any listener event can call them.
		System.loadLibrary("JavaToNative_Android_10");
	}
	
	private static PlayHavenHelper ms_Instance = null; 
	private Context m_Context = null;

	protected PlayHavenHelper() {}
	
	/**
	 * Returns the singleton instance of the PlayHavenHelper.
	 * 
	 * @return PlayhavenHelper The singleton helper.
	 */
	public static PlayHavenHelper getInstance() {
		// Created on first call, and every caller shares this one object and the context Configure
		// stored in it.
		if (ms_Instance == null)
			ms_Instance = new PlayHavenHelper();
		return ms_Instance;
	}
	
    /**
     * Configures the PlayHaven SDK necessary for the application to utilize the various APIs.
     * 
     * Only logs in event of failure.
     * 
     * @param context The context to bind to the PlayHaven SDK.
     * @param token The token to bind to PlayHaven within the SDK.
     * @param secret The secret to bind to PlayHaven within the SDK.
     * @param ProjectID The ProjectID to bind to PlayHaven within the SDK.     
     */
	public void Configure(Context context, String token, String secret, String ProjectID)
	{
		Log.v("PlayHavenHelper", "Configure context");
		
		// Configure the context immediately.  Used for all future contents.
		m_Context = context;
		
		try
		{
			// m_Context is already set, so a failure here is only logged and later calls still use
			// the stored context.
			PlayHaven.configure(context, token, secret, ProjectID);
		}
		catch(Exception e)
		{
			Log.v("PlayHavenHelper", "PlayHaven configure failed");
		}
	}
	
	/**
	 * Sends an open request to PlayHaven.
	 */
	public void OpenRequest()
	{	
		Log.v("PlayHavenHelper", "OpenRequest");
		
		OpenRequest open = new OpenRequest();
		// Sends with the context stored by Configure, so Configure must run first.
		open.send(m_Context);
	}
	
	/**
	 * Request a PlayHaven placement through the hosting activity.
	 * 
	 * @param placementTag PlayHaven's tag for the content in question.
	 */
	public void RequestPlacement(String placementTag) 
	{
		Log.v("PlayHavenHelper", "RequestPlacement " + placementTag);
		
		// Make the request
		Log.v("PlayHavenHelper", "Start Request Activity");
		// The context given to Configure must be a NativeSubclass, or this cast throws
		// ClassCastException; if Configure has not run, m_Context is null and the call below
		// throws NullPointerException.
		NativeSubclass nativeSub = (NativeSubclass)m_Context;
		nativeSub.PlayHaven_RequestPlacement(placementTag);
		Log.v("PlayHavenHelper", "Back from Request Activity");
	}
	
	/**
	 * Preloads a PlayHaven placement for presentation later.  Asynchronous until receiving a contentLoaded() callback.
	 * 
	 * @param placementTag PlayHaven's tag for the content in question.
	 */
	public void PreLoadPlacement(String placementTag)
	{
		Log.v("PlayHavenHelper", "PreLoadPlacement");
		
		// Make the request
		Placement placement = new Placement(placementTag);
		// Results come back to this shared instance through contentLoaded or contentFailed below.
		placement.setListener(this);
		placement.preload(m_Context);
	}
	
	/* The following methods implement the PlacementListener interface.
	 */
	
	@Override
	/**
	 * Forward a contentLoaded() event to the JNI.
	 * 
	 * Placement load has succeeded and the placementTag can be utilized within PlayHaven to present the content.
	 */
	public void contentLoaded(Placement placement)
	{
		Log.v("PlayHavenHelper", "contentLoaded " + placement.getPlacementTag());
		
		PlayHaven_ContentLoaded(placement.getPlacementTag());
	}

	@Override
	/**
	 * Forward a contentFailed() event to the JNI.
	 * 
	 * Placement load has failed.
	 */
	public void contentFailed(Placement placement, PlayHavenException e)
	{
		Log.v("PlayHavenHelper", "contentFailed " + placement.getPlacementTag());
		
		PlayHaven_ContentFailed(placement.getPlacementTag());
	}

	@Override
	/**
	 * Forward a contentDismissed() event to the JNI.
	 * 
	 * Placement has been dismissed by the user.  The parameters describe what triggered the dismissal.
	 */
	public void contentDismissed(Placement placement, PlayHavenView.DismissType dismissType, Bundle data)
	{
		switch(dismissType)
		{
			// Content dismissed with a reward being issued
			case Reward:
				Log.v("PlayHavenHelper", "contentDismissed: Reward, " + placement.getPlacementTag());
			
				// Check to make sure a reward was processed
				if(data == null)
				{
					Log.v("PlayHavenHelper", "Reward content failed to award, invalid bundle data");
					// A null bundle still notifies native code, using "None" and -1 to mean no
					// reward was given.
					PlayHaven_RewardCollected(placement.getPlacementTag(), "None", -1);
				}
				else
				{
					// Get the reward from the bundle.  Loop is necessary so that incentivized content awarding multiple rewards will
					//		iterate through all possibilities.
					List<Parcelable> parcels = data.getParcelableArrayList("data.reward");
					// Each reward in the list gets its own callback, and an empty list sends none.
					for (Parcelable parcel : parcels) 
					{
						Reward reward = (Reward)parcel;
						Log.v("PlayHavenHelper", "Reward Collected: " + reward.getTag());
						
						// The quantity is unboxed to int for the native signature.
						PlayHaven_RewardCollected(placement.getPlacementTag(), reward.getTag(), reward.getQuantity().intValue()); 	
					}
				}
				break;
				
			// Content dismissed with a purchase attempting to be accepted
			case Purchase:
				Log.v("PlayHavenHelper", "contentDismissed: Purchase, " + placement.getPlacementTag());
			
				// Check to make sure purchase data was passed correctly
				if(data == null)
				{
					Log.v("PlayHavenHelper", "Purchase content failed to initiate purchase flow, invalid bundle data");
					// Same convention as rewards: "None" takes the place of the SKU when the
					// bundle is null.
					PlayHaven_PurchaseAccepted(placement.getPlacementTag(), "None");
				}
				else
				{
					// Fetch the 'purchase' from the bundle.  Similar to rewards, a loop is necessary to ensure this content can
					//		handle multiple purchases at once.
					List<Parcelable> parcels = data.getParcelableArrayList("data.purchase");
					// Each purchase gets its own callback, keyed by SKU; the title is only logged.
					for (Parcelable parcel : parcels) 
					{
						 Purchase purchase = (Purchase) parcel;
						 Log.v("PlayHavenHelper", "purchase initiated " + purchase.getTitle());
						 PlayHaven_PurchaseAccepted(placement.getPlacementTag(), purchase.getSKU()); 	
					}
				}
				break;
			
			// Default, any form of general dismissal
			default:
				Log.v("PlayHavenHelper", "contentDismissed: General, " + placement.getPlacementTag());
				// Reward and Purchase dismissals never reach this call, so native code receives
				// exactly one kind of dismissal event.
				PlayHaven_ContentDismissed(placement.getPlacementTag());
				break;
		}
	}
	
	
	// Native interface callbacks
	public static native void PlayHaven_ContentLoaded(String PlacementTag);
	public static native void PlayHaven_ContentFailed(String PlacementTag);
	public static native void PlayHaven_ContentDismissed(String PlacementTag); 
	public static native void PlayHaven_RewardCollected(String PlacementTag, String rewardTag, int rewardQuantity);
	public static native void PlayHaven_PurchaseAccepted(String PlacementTag, String purchaseSKU);
}
