/*
 * Keeps at most one MoPub interstitial at a time and reports its lifecycle to native code through
 * NativeSubclass.OnAdvertCallback, always passing 3 and the current ad unit ID. RequestLoad
 * creates the ad and shows it once loaded, while RequestPreLoad only loads it. Both store a
 * MoPubHelperCallback, which is told when the ad is dismissed or fails. Reset then clears all
 * state so the next request starts fresh.
 */
package com.calvotor.sonic.transformed;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

public class MoPubHelper implements MoPubInterstitial.InterstitialAdListener
{
	private static final String TAG = "MoPubHelper";
	
	/**
	 * Implemented by the host activity; called once after dismissal or a failed load.
	 */
	public interface MoPubHelperCallback
	{
		void AdvertHasFinished();
	}
	
	// Our static instance
	private static MoPubHelper ms_Instance = null;
	
	private Context m_Context = null;	
	private MoPubInterstitial m_Interstitial = null;
	/**
	 * Read in onInterstitialLoaded to decide whether the ad is shown the moment it is ready.
	 */
	private boolean m_bShowOnLoad = false;
	private String m_sAdUnitID = "";

	private MoPubHelperCallback m_cb;
	
	// Our protected constructor
	protected MoPubHelper()
	{
		
	}
	
	// The singleton getInstance
	public static MoPubHelper getInstance()
    {
        // Check if static instance exists. 
        if( ms_Instance == null )
        {
        	// Created on the first call; every later call returns this same object.
        	ms_Instance = new MoPubHelper();
        }
        
        return ms_Instance;
    }
	
	public void RequestLoad(Activity context,String AdUnitID,MoPubHelperCallback cb)
	{		
		Log.v(TAG,"OpenRequest: " + AdUnitID);
		m_cb = cb;
		createInterstitial(context,AdUnitID);
		show();
	}

	public void RequestPreLoad(Activity context,String AdUnitID,MoPubHelperCallback cb)
	{
		Log.v(TAG,"OpenRequest: " + AdUnitID);
		m_cb = cb;
		createInterstitial(context,AdUnitID);
		preLoad();
	}

	public void onDestroy() 
	{
		Log.v(TAG,"onDestroy: " + m_sAdUnitID);
		if (m_Interstitial != null)
		{
			m_Interstitial.destroy();
		}
		// Tears down without any native callback or MoPubHelperCallback call.
		Reset();
	}
	
	public void createInterstitial(Activity context,String AdUnitID)
	{
		Log.v(TAG,"createInterstitial");
		// A request before the previous ad was dismissed releases that ad first.
		if (m_Interstitial != null)
		{
			// A request made before the previous ad was dismissed releases that ad first.
			m_Interstitial.destroy();
		}
		m_sAdUnitID = AdUnitID;
		m_Interstitial = new MoPubInterstitial(context,m_sAdUnitID);
		// Registered right after creation so every load event of this ad reaches this object.
		m_Interstitial.setInterstitialAdListener(this);
	}
	

	protected void show() 
	{
		Log.v(TAG,"show");
		m_bShowOnLoad = true;	
		m_Interstitial.load();
	}

	
	protected void preLoad()
	{
		Log.v(TAG,"preLoad");
		m_bShowOnLoad = false;
		m_Interstitial.load();
	}
	
	protected void Reset()
	{
		Log.v(TAG,"Reset");
		// Drops the reference without calling destroy; onDestroy and createInterstitial destroy
		// the ad themselves before this point.
		m_Interstitial = null;
		m_bShowOnLoad = false;
		m_sAdUnitID = "";
		m_cb = null;
	}
	

	@Override
	public void onInterstitialLoaded(MoPubInterstitial interstitial) 
	{
		Log.v(TAG,"onInterstitialLoaded");
		 if (interstitial.isReady())
		 {
			 // Reports 6 for preloads too; only a show request displays the ad here.
			 NativeSubclass.OnAdvertCallback(6,"",0,3,m_sAdUnitID);
			 if (m_bShowOnLoad)
			 {
				m_Interstitial.show();
			 }
		 }
	}
	
	@Override
	public void onInterstitialFailed(MoPubInterstitial interstitial,MoPubErrorCode error) 
	{
		Log.v(TAG,"onInterstitialFailed");
		// Reports the failure while m_sAdUnitID is still set, since Reset below blanks it.
		NativeSubclass.OnAdvertCallback(1,"",0,3,m_sAdUnitID);
		if (m_cb != null)
		{
			m_cb.AdvertHasFinished();
		}
		Reset();
	}
	
	@Override
	public void onInterstitialShown (MoPubInterstitial interstitial)
	{
		Log.v(TAG,"onInterstitialShown");
		NativeSubclass.OnAdvertCallback(2,"",0,3,m_sAdUnitID);
	}

	@Override
	public void onInterstitialClicked (MoPubInterstitial interstitial)
	{
		Log.v(TAG,"onInterstitialClicked");
	}
	
	@Override
	public void onInterstitialDismissed (MoPubInterstitial interstitial) 
	{
		Log.v(TAG,"onInterstitialDismissed");
		// Native callback first and Reset last, so the callback still receives the ad unit ID.
		NativeSubclass.OnAdvertCallback(3,"",0,3,m_sAdUnitID);
		if (m_cb != null)
		{
			m_cb.AdvertHasFinished();
		}
		Reset();
	}
	
	@Override
	public void onInterstitialReward (MoPubInterstitial interstitial,String Reward,int iQuantity) 
	{
		Log.v(TAG,"onInterstitialReward");
		// A reward callback followed by 0, the same pair ApplifierHelper sends for a reward.
		NativeSubclass.OnAdvertCallback(5,Reward,iQuantity,3,m_sAdUnitID);
		NativeSubclass.OnAdvertCallback(0,"",0,3,m_sAdUnitID);
	}
}
