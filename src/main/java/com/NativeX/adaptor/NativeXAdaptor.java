/*
 * Adapts the monetization SDK to the host ad framework's adaptor interface, and serves
 * interstitial ads only. startTransaction reads the server parameters, initializes the SDK with
 * the context cast to an Activity, opens a session and builds one event listener.
 * precacheInterstitialAd and showPrecachedInterstitialAd then hand the stored placement and that
 * listener to the SDK, and its events are forwarded to the listener given to setAdaptorListener.
 * The placement, event listener, session flag and showing flags are static, so every instance
 * shares them and the newest instance overwrites them. pause and resume end and reopen the SDK
 * session and save and restore whether an ad is on screen, which stop checks before dismissing.
 */
package com.NativeX.adaptor;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.burstly.lib.component.IBurstlyAdaptor;
import com.burstly.lib.component.IBurstlyAdaptorListener;
import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.communication.RedeemCurrencyData;
import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.listeners.CurrencyListenerBase;
import com.nativex.monetization.listeners.CurrencyListenerV2;
import com.nativex.monetization.listeners.OnAdEvent;
import com.nativex.monetization.listeners.SessionListener;

import java.util.Map;

public class NativeXAdaptor implements IBurstlyAdaptor {
	
	/**
	 * Written by the session callbacks in startTransaction and resume, and cleared by pause.
	 */
	private static boolean _hasSession = false;
	private static OnAdEvent myAdListener;
	private static String _placement = "";
	private String adaptorName;
	private static IBurstlyAdaptorListener.FullscreenInfo FULLSCREEN_INFO;
	/**
	 * isShowingNow means an ad was requested to show and has not yet been dismissed or failed;
	 * wasShowing carries it across pause so resume can restore it.
	 */
	static boolean isShowingNow, wasShowing;
	
	Context context;
	IBurstlyAdaptorListener adaptorListener;
	boolean isInterstitial;
	
	public NativeXAdaptor(Context context, String adId, String adaptor){
		this.context = context;
		adaptorName = adaptor;
		// The flags are static, so constructing any adaptor resets them for every instance.
		wasShowing = isShowingNow = false;
		// Rebuilt with this instance's network name; because it is static, the newest adaptor's
		// name is the one reported for fullscreen events.
		FULLSCREEN_INFO = new IBurstlyAdaptorListener.FullscreenInfo(getNetworkName(), true);
		Log.i("NativeXAdaptor", "NativeXAdaptor( '" + adId + "', '" + adaptor + "')");
	}
	
	/**
	 * The listener reads adaptorListener when each event arrives, so setAdaptorListener must be
	 * called before the first SDK event, since there is no null check.
	 */
	protected OnAdEvent getAdEventListener(){
		return new OnAdEvent(){
			
			public void onEvent(AdEvent e, String s){
				Log.i("NativeX adaptor", "Event - " + e + ", " + s);
				switch (e){
				case FETCHED:
					adaptorListener.didLoad(getNetworkName(), true);
					break;
				case DISPLAYED:
					adaptorListener.onShow(getNetworkName());
					adaptorListener.shownFullscreen(FULLSCREEN_INFO);
					break;
				// The order is the reverse of DISPLAYED: fullscreen closes before the hide.
				// Clearing isShowingNow keeps stop from dismissing an ad that is already gone.
				case DISMISSED:
					adaptorListener.dismissedFullscreen(FULLSCREEN_INFO);
					adaptorListener.onHide(getNetworkName());
					isShowingNow = false;
					break;
				case USER_TOUCH:
					adaptorListener.adWasClicked(getNetworkName(), true);
					break;
				// These four events are all reported as a load failure carrying the SDK's message
				// string. Any other event is only logged.
				case ALREADY_SHOWN:
				case ERROR:
				case NO_AD:
				case EXPIRED:
					adaptorListener.failedToLoad(getNetworkName(), true, s);
					isShowingNow = false;
					break;
				}
			}
		};
	}
	
	/**
	 * The map must be non-null, "appId" must hold a decimal integer string ("1234" gives 1234,
	 * otherwise NumberFormatException), and the context must be an Activity or the cast below
	 * throws ClassCastException.
	 */
	public void startTransaction(Map<String, ?> paramsFromServer) throws IllegalArgumentException{
		if(paramsFromServer == null){
			throw new IllegalArgumentException("Parameters from server cannot be null.");
		}
		
		final int appId = Integer.parseInt((String)paramsFromServer.get("appId"));
		final String appName = (String)paramsFromServer.get("appName");
		// The "appPackage" value is passed as the SDK's supported-APIs argument, and the campaign
		// code is always null.
		final String supportedAPIs = (String)paramsFromServer.get("appPackage");
		final String campaignCode = null;
		_placement = (String)paramsFromServer.get("placement");
		
		MonetizationManager.initialize((Activity) context, appName, appId, campaignCode, supportedAPIs);
		// Session creation completes asynchronously, so _hasSession reflects only the latest
		// result.
		MonetizationManager.createSession(new SessionListener() {
		    public void createSessionCompleted(boolean success, boolean isOfferWallEnabled, String error) {
		        if(success) {
		        	_hasSession = true;
		        }
		        else {
		        	_hasSession = false;
		        }
		    }
		});

		// The redeem callback is empty, so redemptions produce no action here.
		CurrencyListenerBase callback = new CurrencyListenerV2(){
		    public void onRedeem(RedeemCurrencyData data){
		    }
		};
		MonetizationManager.setCurrencyListener(callback);
		// Fetch and show depend on startTransaction having run first, because it sets both
		// _placement and this listener.
		myAdListener = getAdEventListener();
		Log.i("NativeXAdaptor", "startTransaction()");
	}
	public View getNewAd() {return null;}
	public View precacheAd() {return null;}
	public void precacheInterstitialAd(){
			// The result arrives through myAdListener, as FETCHED (didLoad) or as one of the
			// failure events.
			MonetizationManager.fetchAd((Activity)context, _placement, myAdListener);
		}

	public void showPrecachedInterstitialAd(){
		Log.i("NativeXAdaptor", "showing advert...");
	    MonetizationManager.showAd((Activity)context, _placement, myAdListener);
	    // Set as soon as the show is requested, before DISPLAYED arrives; a later failure event
	    // clears it again.
	    isShowingNow = true;
	}
	public void startViewSession() {}
	public void endViewSession() {}
	public BurstlyAdType getAdType() {return BurstlyAdType.INTERSTITIAL_AD_TYPE;}
	public String getNetworkName() {
		return adaptorName;
	}
	public void endTransaction(TransactionCode code) {}
	public boolean supports(String feature) {return true;}
	public void setAdaptorListener(IBurstlyAdaptorListener listener) {
		adaptorListener = listener;
	}
	
	public void pause(){
		MonetizationManager.endSession();
		_hasSession = false;
		// The showing state moves into wasShowing, so a stop during pause dismisses nothing.
		wasShowing = isShowingNow;
		isShowingNow = false;
	}
	
	public void resume(){
		// The showing state is restored before the session is reopened.
		isShowingNow = wasShowing;
		wasShowing = false;
		MonetizationManager.createSession(new SessionListener() {
			public void createSessionCompleted(boolean success, boolean isOfferWallEnabled, String error) {
				if(success) {
						        	_hasSession = true;
					}
				else{
								_hasSession = false;
						        }
			}
		});
	}

	public void destroy(){
		context = null;
	}
	
	public void stop() {
		// Dismisses only while an ad is believed to be on screen.
		if(isShowingNow)
				MonetizationManager.dismissAd(_placement);
	}
	
}
