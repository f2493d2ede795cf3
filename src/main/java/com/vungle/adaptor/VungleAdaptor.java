/*
 * Adapts the Vungle video SDK to the Burstly adaptor interface as an interstitial-only network.
 * startTransaction initialises the SDK with the app id from the server parameters and installs an
 * event listener that reports ads starting and ending to the Burstly listener.
 * showPrecachedInterstitialAd asks the SDK to display an advert and reports failedToLoad when it
 * does not. The fullscreen info and showing flags are static, so all instances share them and
 * every constructor resets them. The ad event and failed-show paths call adaptorListener, so
 * setAdaptorListener has to be called first.
 */
package com.vungle.adaptor;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.burstly.lib.component.IBurstlyAdaptor;
import com.burstly.lib.component.IBurstlyAdaptorListener;
import com.vungle.sdk.VunglePub;

import java.util.Map;

public class VungleAdaptor implements IBurstlyAdaptor 
{
	Context context;
	IBurstlyAdaptorListener adaptorListener;
	private String adaptorName;
	boolean isInterstitial;
	
	/**
	 * Rebuilt by each constructor from that instance's adaptor name, so every instance reports the
	 * name of the most recently created one.
	 */
	public static IBurstlyAdaptorListener.FullscreenInfo FULLSCREEN_INFO;
	static boolean wasShowing;
	static boolean isShowingNow;
	
	
	/**
	 * Initialise the Adapter.
	 */
	public VungleAdaptor(Context context, String viewId, String adaptorName) 
    {
		this.context = context;
		this.adaptorName = adaptorName;
		// Reset on every construction, even when another instance already exists.
		VungleAdaptor.wasShowing = false;
		VungleAdaptor.isShowingNow = false;
		
		VungleAdaptor.FULLSCREEN_INFO =
    		    new IBurstlyAdaptorListener.FullscreenInfo(getNetworkName(), true);
		
        Log.i("VungleAdaptor", "VungleAdaptor( '"
                + viewId + "', '" + adaptorName + "')");
	}
	
	 
	/**
	 * Builds the event listener that reports when a video starts, ends
	 * or is partially watched to the adaptor listener.
	 * @return the listener
	 */
	protected VunglePub.EventListener getBurstlyAdDisplayListener() {
	     return new VunglePub.EventListener() {
			@Override
			public void onVungleAdStart() {
				/**Notify AdaptorListener that advert is shown*/
				Log.i("MyApp", "An advertisement just started.");
				adaptorListener.shownFullscreen(FULLSCREEN_INFO);
		
			}
			
			@Override
			public void onVungleAdEnd()
			{
				/**Notify AdaptorListener that video view is dismissed*/
				adaptorListener.dismissedFullscreen(FULLSCREEN_INFO);
				Log.i( "MyApp",
	                    "An advertisement just ended." );
				
			}
			
			@Override
			public void onVungleView(double totalAdPlayTime, double totalAdLength) {
				
					// Sends the same dismissedFullscreen call as onVungleAdEnd; the play time and
					// ad length are only logged.
					adaptorListener.dismissedFullscreen(FULLSCREEN_INFO);
	                Log.i( "MyApp",
	                        "Someone just watched " + totalAdPlayTime + " seconds of a " + totalAdLength + " second ad." );
	          
				
			}
	        };
	    }
	 
	
	@Override
	public void setAdaptorListener(IBurstlyAdaptorListener adaptorListener) 
    {
		this.adaptorListener = adaptorListener;
	}
			
   
	@Override
	public void startViewSession() {}


	@Override
	public boolean supports(String action) 
	{
		// Every action string is reported as supported.
		return true;
	}
	

	/**
	 * Start the initialization of the third party SDK.
	 */
	@Override
	public void startTransaction(Map<String, ?> _params)
			throws IllegalArgumentException 
	{
		// A null map is rejected, but a missing vungle_app_id key is not checked and reaches
		// VunglePub.init as null.
		if(_params == null) 
        {
			throw new IllegalArgumentException("Parameters from server cannot be null.");
		}
	    
        String vAppId = (String)_params.get("vungle_app_id");
	    VunglePub.init(this.context, vAppId);
	    // A new event listener is built and installed after each init.
	    VunglePub.setEventListener(getBurstlyAdDisplayListener());
	    
        Log.i("VungleAdaptor", "startTransaction()");
	}
	
    
    
    // Only interstitials are shown, so there is no ad view.
	@Override
	public View getNewAd() 
	{	
		return null;
	}


	@Override
	public View precacheAd()
	{
		return null;
	}


	
	@Override
	public void precacheInterstitialAd() 
	{
	}

	
	
	
	 @Override
	public void showPrecachedInterstitialAd() 
	 {
		 Log.i("VungleAdaptor", "showing advert...");
		 // The boolean from displayAdvert picks the path; on false the listener gets failedToLoad
		 // with this adaptor's network name.
		 if(VunglePub.displayAdvert()){
			 VungleAdaptor.isShowingNow = true;
		 }
		 else{
			 VungleAdaptor.isShowingNow = false;
			 adaptorListener.failedToLoad(getNetworkName(), true, "Vungle ad unavailable");		 
		 }
	}
	

	@Override
	public void pause()
	{
		VunglePub.onPause();
    }
    
	@Override
	public void resume()
	{
		VunglePub.onResume();
    }
   
	@Override
	public void stop() 
    {
		
	}
	
	@Override
	public void destroy() 
	{
		// Only the context is released; the static FULLSCREEN_INFO and showing flags keep their
		// values.
		this.context = null;
	}
	
	
	/**
	 * @return The type of adverts this adaptor supports: 
	 * banner, interstitial or fullscreen.
	 */
	@Override
	public BurstlyAdType getAdType()
	{
		return BurstlyAdType.INTERSTITIAL_AD_TYPE;
	}
	
	
	@Override
	public void endTransaction(TransactionCode transactionCode)
	{
    }
	
	
	@Override
	public String getNetworkName()
	{
		return this.adaptorName;
	}

}
