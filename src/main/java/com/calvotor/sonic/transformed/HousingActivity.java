/*
 * Hosts a single MoPub interstitial. The launching intent carries the ad unit under "ZoneName",
 * and onCreate hands it to MoPubHelper.RequestLoad with this activity as the callback.
 * AdvertHasFinished closes the activity. If the activity is destroyed before that callback,
 * onDestroy reports 1 with 3 to native code and releases the helper's ad.
 */
package com.calvotor.sonic.transformed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class HousingActivity extends Activity implements MoPubHelper.MoPubHelperCallback
{
	private static final String TAG = "HousingActivity";
	
	private boolean       mbAdvertRequested;       // have we requested an advert ?
	private boolean       mbCallbackGiven;		   // have we notified AdCallback
	
	public String		  mZoneID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
 
	  Log.v(TAG,"onCreate");	
	  super.onCreate (savedInstanceState);

	  mbCallbackGiven   = false;
	  mbAdvertRequested = false;

	  Log.v(TAG,"mbAdvertRequested="+mbAdvertRequested);
		
	  if( !mbAdvertRequested )
	  {
			// get the parameters
		Intent  LaunchingIntent = getIntent();

		Bundle b = LaunchingIntent.getExtras();
		// With no extras the activity finishes at once; onDestroy then still reports the failure,
		// with a null zone ID because mZoneID was never set.
		if( b != null)
		{
		  mbAdvertRequested=true;
		     
		  Log.v(TAG,"onCreate bundle accepted");
		     
		     // load it from the string
		  mZoneID = (String)b.get("ZoneName");
				   
		  // Loads and shows immediately; the outcome comes back later through AdvertHasFinished.
		  com.calvotor.sonic.transformed.MoPubHelper.getInstance().RequestLoad( this, mZoneID, this);
		 }
		 else
		 {
		   Log.v(TAG,"onCreate bundle rejected");
		     
		   this.finish();
		 }
	  }
	}
	
	@Override
	protected void onRestart()
  	{
    	Log.v(TAG,"onRestart");		

	    super.onRestart();

	    return;
  	}

	@Override
  	protected void onDestroy()
  	{
	    Log.v(TAG,"onDestroy");		
	    
	    super.onDestroy();
	    
	    // Only AdvertHasFinished sets this, so any other exit path counts as a failed request.
	    if (mbCallbackGiven == false)
	    {
	    	Log.v(TAG,"onDestroy - AdCallback never given, call requestFailed(): " + mZoneID);
			NativeSubclass.OnAdvertCallback(1,"",0,3,mZoneID);	
	    	com.calvotor.sonic.transformed.MoPubHelper.getInstance().onDestroy();
	    }
  	}
  	
	@Override
  	public void AdvertHasFinished() 
    {
      Log.v(TAG,"AdvertHasFinished");		
	    
      // finish() only schedules destruction, so the flags set below are already in place when
      // onDestroy runs.
      this.finish();
	    
	  mbAdvertRequested = false;
	    
	  SavePreferences();
	    
	  mbCallbackGiven = true;	    
    }
  	
	@Override
  	protected void onStart()
  	{
	    Log.v(TAG,"onStart");	  
	    
	    super.onStart();

	    return;
  	}

	@Override
  	protected void onStop()
  	{
	    Log.v(TAG,"onStop");		

	    super.onStop();
	    SavePreferences();
	    return;
  	}

	@Override
  	protected void onResume()
  	{
	    Log.v(TAG,"onResume");		

	    super.onResume();
	    
	    return;
  	}

	@Override
  	protected void onPause()
  	{
	    Log.v(TAG,"onPause");		

	    super.onPause();
	    SavePreferences();
  	}

  	/**
  	 * Empty hook called on pause, stop and ad completion; subclasses can override it to persist
  	 * state.
  	 */
  	protected void SavePreferences()
  	{
  	}

  	
}
