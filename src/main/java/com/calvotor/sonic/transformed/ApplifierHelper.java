/*
 * Wraps the Applifier Impact ad SDK in one shared object that reports ad events to native code
 * through NativeSubclass.OnAdvertCallback, always passing 4 and the last zone ID. Configure stores
 * the game ID, and RequestVideo must come after it, because RequestVideo builds a new
 * ApplifierImpact from the stored ID with this object as listener. From then on the SDK callbacks
 * drive the flow: available campaigns are shown at once, opening and closing are reported, and a
 * completed video's reward key is parsed into a reward callback. OnResume hands the current
 * activity to the SDK while an instance is held.
 */
package com.calvotor.sonic.transformed;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.applifier.impact.android.ApplifierImpact;
import com.applifier.impact.android.IApplifierImpactListener;

import java.util.HashMap;
import java.util.Map;

// Helper class for Applifier Ads.
public class ApplifierHelper implements IApplifierImpactListener 
{
	static {
        // Loads the native library when the class is first initialized, before any native callback
        // from this class can run.
        System.loadLibrary("JavaToNative_Android_10");
    }
	
	static final String TAG = "ApplifierHelper";
	
	// Our static instance
	private static ApplifierHelper ms_Instance = null;
	
	private ApplifierImpact impactInstance = null;
	private Context m_Context = null;	
	
	/**
	 * Kept until RequestVideo replaces it, and passed as the last argument of every native
	 * callback.
	 */
	private String m_ZoneID = "12434-default";
	private String m_GameID = "12434-default";	
	boolean m_bRequested = false;

	// Our protected constructor
	protected ApplifierHelper()
	{
		
	}
	
	// The singleton getInstance
	public static ApplifierHelper getInstance()
    {
        // Check if static instance exists. 
        if( ms_Instance == null )
        {
        	// Created on the first call; every later call returns this same object.
        	ms_Instance = new ApplifierHelper();
        }
        
        return ms_Instance;
    }
	
	public void Configure(String gameId)
	{
		Log.d(TAG,"Configure() gameId = " + gameId );
		m_GameID = gameId;		
	}
	
	public void RequestVideo(Context context,String zoneId)
	{		
		Log.d(TAG,"RequestVideo()");
		m_ZoneID = zoneId;
		// The context must be an Activity or the cast throws ClassCastException; if Configure was
		// never called, the default game ID is used.
		impactInstance = new ApplifierImpact((Activity)context, m_GameID, this);		
	}
	
	public void OnResume( Activity current )
	{		
		if ( impactInstance != null )
		{			
			// Lets the SDK attach to the activity now in front.
			impactInstance.changeActivity(current);
		}
	}
	
	@Override
	public void onImpactClose()
	{
		Log.d(TAG,"onImpactClose()");
		impactInstance = null;
		NativeSubclass.OnAdvertCallback(3,"",0,4,m_ZoneID);
	}
	
	@Override
	public void onImpactOpen()
	{
		Log.d(TAG,"onImpactOpen()");	
		
		// Cleared on open as well as on close, so OnResume stops forwarding activity changes once
		// the ad is on screen.
		impactInstance = null;
		
		NativeSubclass.OnAdvertCallback(2,"",0,4,m_ZoneID);
	}
	
	@Override
	public void onVideoStarted()
	{
		Log.d(TAG,"onVideoStarted()");
	}
	
	// The reward key is expected in the form "Reward:Quantity".
	@Override
	public void onVideoCompleted(String rewardItemKey, boolean skipped) {
		if ( skipped )
		{
		    Log.d(TAG,"onVideoComplete() user skipped so no reward");
		}
		else
		{
			Log.d(TAG,"onVideoCompleted()");
			if ( rewardItemKey != null )
			{
				Log.d(TAG,rewardItemKey);
				// Example: "Coins:50" splits into "Coins" and "50", giving a reward callback for
				// 50 Coins and then a 0 callback; a key with no colon or with two colons fails the
				// length check and reports 1.
				String[] parts = rewardItemKey.split(":");
				if ( parts.length == 2 )
				{
					Log.d(TAG,"Reward is " + parts[0] );
					Log.d(TAG,"Quantity is " + parts[1] );				
					// Throws NumberFormatException when the quantity is not an integer, as in
					// "Coins:ten".
					int iQuantity = Integer.parseInt(parts[1]);
					NativeSubclass.OnAdvertCallback(5,parts[0],iQuantity,4,m_ZoneID);
                    NativeSubclass.OnAdvertCallback(0,"",0,4,m_ZoneID);
				}
				else
				{
					Log.d(TAG,"Badly formed key should be Reward:Quantity");
					NativeSubclass.OnAdvertCallback(1,"",0,4,m_ZoneID);
				}
			}			
			else
			{
				NativeSubclass.OnAdvertCallback(1,"",0,4,m_ZoneID);
			}			
		}
	}
	
	@Override
	public void onCampaignsAvailable()
	{
		Log.d(TAG,"onCampaignsAvailable()");
		Map<String, Object> optionsMap = new HashMap<String, Object>();
		optionsMap.put("noOfferScreen", true);
		optionsMap.put("openAnimated", false);
		optionsMap.put("muteVideoSounds", false);
		optionsMap.put("useDeviceOrientationForVideo", false);
		// Shows the ad as soon as campaigns arrive, through the SDK's static instance rather than
		// impactInstance, then reports 6.
		ApplifierImpact.instance.showImpact(optionsMap); // opens Impact ad with optional options map	
		
		NativeSubclass.OnAdvertCallback(6,"",0,4,m_ZoneID);
	}
	
	@Override
	public void onCampaignsFetchFailed()
	{
		Log.d(TAG,"onCampaignsFetchFailed()");
		NativeSubclass.OnAdvertCallback(1,"",0,4,m_ZoneID);
	}

}
