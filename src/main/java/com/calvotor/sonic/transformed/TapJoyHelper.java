/*
 * Wraps the Tapjoy SDK for a native game layer: Configure starts the connection, and on success
 * onConnectSuccess installs listeners for earned points and for views opening and closing. Balance
 * updates, spend results and view open/close events are forwarded to native code through the
 * static native methods, whose library is loaded when the class is first initialised. A balance
 * refresh is requested after connecting, on resume, after points are earned and after a view
 * closes, so native code can receive TapJoyHelper_PointsUpdated many times. One shared instance is
 * reached through getInstance.
 */
package com.calvotor.sonic.transformed;

import android.content.Context;
import android.util.Log;

import com.tapjoy.TapjoyAwardPointsNotifier;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyConnectNotifier;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoyOffersNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;
import com.tapjoy.TapjoyViewNotifier;

import java.util.Hashtable;

public class TapJoyHelper
{
	//========================================================================================================
	// CONSTANTS
	//========================================================================================================

	public static final String TAG = "TapJoyHelper: ";

	/**
	 * Passed to TapJoyHelper_PointsConsumed in place of a point total when a spend request fails,
	 * so a value of -1 there means failure rather than a balance.
	 */
	public static final int _TAPJOY_FAIL = -1;
	
	//========================================================================================================
	// SINGLETON INSTANCE
	//========================================================================================================

	private static TapJoyHelper ms_Instance = null;




	//========================================================================================================
	// DATA
	//========================================================================================================

	private Context m_Context;





	//========================================================================================================
	// BOOTSTRAPPING
	//========================================================================================================
	
	static	{ System.loadLibrary( "JavaToNative_Android_10" ); }
	
	
	
	
	
	//========================================================================================================
	//========================================================================================================
	
	protected TapJoyHelper()
	{
		m_Context	=	null;
	}
	
	//========================================================================================================
	
	public static TapJoyHelper getInstance()
	{
		// The first call creates the instance, and every later call returns that same object.
		if (ms_Instance == null) { ms_Instance = new TapJoyHelper(); }
		return ms_Instance;
	}

	//========================================================================================================

	public void Configure(Context context, String AppId, String Secret)
	{
		// Stored before the connect request, which is given this field rather than the parameter.
		m_Context	=	context;
		
		Log.v(TAG, "Configure context");

		// Flags handed to requestTapjoyConnect; here the only flag turns on SDK logging.
		Hashtable<String,String> flags = new Hashtable<String,String>();
		flags.put("enable_logging", "true");

		// The connect outcome is reported through this notifier instead of a return value, routing
		// success to onConnectSuccess and failure to onConnectFail.
		TapjoyConnect.requestTapjoyConnect(m_Context, AppId, Secret, flags, new TapjoyConnectNotifier()
		{
			@Override	public void connectSuccess() 	{ onConnectSuccess(); }
			@Override	public void connectFail() 		{ onConnectFail(); }
		});

	}

	//========================================================================================================

	public void onPause()
	{
		// Auto refresh of display ads is switched off before the SDK is told the app paused;
		// onResume turns it back on and resumes in the same order.
		TapjoyConnect.getTapjoyConnectInstance().enableDisplayAdAutoRefresh(false);
		TapjoyConnect.getTapjoyConnectInstance().appPause();
	}
	

	public void onResume()
	{
		TapjoyConnect.getTapjoyConnectInstance().enableDisplayAdAutoRefresh(true);
		TapjoyConnect.getTapjoyConnectInstance().appResume();
		
		// Resuming also requests the balance, so native code receives the current total each time
		// the app returns to the foreground.
		requestTapJoyPoints();
	}





	//========================================================================================================

	public void onConnectSuccess()
	{
		Log.v(TAG, "onConnectSuccess()");

		// For Tap Points.	
		TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier
		(
			new TapjoyEarnedPointsNotifier()
			{
				@Override
				public void earnedTapPoints(int amount) 
				{
					// The earned amount is only logged; native code instead receives the new full
					// total from the balance request that follows.
					Log.v(TAG, "You've just earned " + amount + " Tap Points!"); 
					requestTapJoyPoints();
				}
			}
		);
		

		TapjoyConnect.getTapjoyConnectInstance().setTapjoyViewNotifier
		(
			new TapjoyViewNotifier()
			{
				@Override
				public void viewDidClose(int viewType)
				{
					Log.v(TAG, "viewDidClose: " + getViewName(viewType)); 
					// Runs for every viewType, so closing a video ad (type 3) also calls
					// TapJoyHelper_OfferWallClosed; both native notifications go out before the
					// balance is requested again.
					TapJoyHelper_OfferWallClosed();
					NativeSubclass.OnAdvertCallback(3, "", 0, 2, "");
					requestTapJoyPoints();
				}

				@Override
				public void viewDidOpen(int viewType)
				{
					Log.v(TAG, "viewDidOpen: " + getViewName(viewType)); 
					// Like the close path, opening notifies native code twice, through
					// TapJoyHelper_OfferWallOpened and then NativeSubclass.OnAdvertCallback.
					TapJoyHelper_OfferWallOpened();
					NativeSubclass.OnAdvertCallback(2, "", 0, 2, "");
				}

				@Override
				public void viewWillClose(int viewType)
				{
					// The will-close and will-open events are only logged; native code is notified
					// on the did-open and did-close events.
					Log.v(TAG, "viewWillClose: " + getViewName(viewType)); 
				}

				@Override
				public void viewWillOpen(int viewType)
				{
					Log.v(TAG, "viewWillOpen: " + getViewName(viewType)); 
				}
			}
		);

		// First balance fetch, made only after both notifiers are registered.
		requestTapJoyPoints();
	}

	
	public void onConnectFail()
	{
		// A failed connection is only logged, and no connect request is made again here.
		Log.v(TAG, "onConnectFail()");
		Log.v(TAG, "Tapjoy connect call failed.");
	}





	//========================================================================================================

	void requestTapJoyPoints()
	{
		Log.v(TAG, "requestTapJoyPoints()");

		// On success the reported total, not a change, goes to TapJoyHelper_PointsUpdated; on
		// failure the error is only logged and native code gets no call.
		TapjoyConnect.getTapjoyConnectInstance().getTapPoints
		(
			new TapjoyNotifier()
			{
				@Override public void getUpdatePoints	(String currencyName, int pointTotal)	{ Log.v(TAG,"getUpdatePoints()"); Log.v(TAG,currencyName+": "+pointTotal); TapJoyHelper_PointsUpdated(pointTotal); }
				@Override public void getUpdatePointsFailed		(String error)							{ Log.v(TAG,"getUpdatePointsFailed()"); Log.v(TAG,"requestTapJoyPoints error: " + error); }
			}
		);
	}

	//========================================================================================================
	
	public void spendPoints(int points)
	{
		Log.v(TAG, "spendPoints()");

		// On success the total reported after spending goes to TapJoyHelper_PointsConsumed; on
		// failure _TAPJOY_FAIL is sent instead, so native code gets one call either way.
		TapjoyConnect.getTapjoyConnectInstance().spendTapPoints
		(
			points,
			new TapjoySpendPointsNotifier()
			{
				@Override public void getSpendPointsResponse			(String currencyName, int pointTotal)	{ Log.v(TAG,"getSpendPointsResponse()"); Log.v(TAG,currencyName+": "+pointTotal); TapJoyHelper_PointsConsumed(pointTotal); }
				@Override public void getSpendPointsResponseFailed		(String error)							{ Log.v(TAG, "getSpendPointsResponseFailed()"); Log.v(TAG, "spendTapPoints error: " + error); TapJoyHelper_PointsConsumed(_TAPJOY_FAIL); }
			}
		);
	}
	
	public void awardPoints(int points)
	{
		Log.v(TAG, "awardPoints()");

		// Both award outcomes are only logged; native code sees the new balance only through a
		// later requestTapJoyPoints.
		TapjoyConnect.getTapjoyConnectInstance().awardTapPoints
		(
			points,
			new TapjoyAwardPointsNotifier()
			{
				@Override public void getAwardPointsResponse			(String currencyName, int pointTotal)	{ Log.v(TAG,"getAwardPointsResponse()"); Log.v(TAG,currencyName+": "+pointTotal); }
				@Override public void getAwardPointsResponseFailed		(String error)							{ Log.v(TAG, "getAwardPointsResponseFailed()"); Log.v(TAG, "awardTapPoints error: " + error); }
			}
		);
	}
	
	
	//========================================================================================================

	public void requestOfferWall()
	{
		Log.v(TAG, "requestOfferWall()");

		// Both offer responses are only logged; native code hears about the wall opening and
		// closing through the view notifier set in onConnectSuccess.
		TapjoyConnect.getTapjoyConnectInstance().showOffers
		(
			new TapjoyOffersNotifier()
			{
				@Override public void getOffersResponse				()						{ Log.v(TAG,"getOffersResponse()"); Log.v(TAG,"requestOfferWall succeeded"); }
				@Override public void getOffersResponseFailed		(String error)			{ Log.v(TAG, "getOffersResponseFailed()"); Log.v(TAG, "requestOfferWall error: " + error); }
			}
		);

	}


	//========================================================================================================

	public String getViewName(int viewType)
	{
		// Turns view type codes into log labels, e.g. 3 gives "video ad" and 7 gives "undefined
		// type: 7".
		switch (viewType)
		{
			case 0:				return "offer wall ad";
			case 1:				return "fullscreen ad";
			case 2:				return "daily reward ad";
			case 3:				return "video ad";
			default:			return "undefined type: " + viewType;
		}
	}



	//========================================================================================================

	public native static void TapJoyHelper_OfferWallClosed();
	/**
	 * PointsUpdated receives a full balance, while PointsConsumed receives either the balance
	 * after spending or _TAPJOY_FAIL.
	 */
	public native static void TapJoyHelper_OfferWallOpened();
	public native static void TapJoyHelper_PointsUpdated(int points);
	public native static void TapJoyHelper_PointsConsumed(int points);
	
}
