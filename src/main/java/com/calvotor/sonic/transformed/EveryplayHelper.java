/*
 * Connects the Everyplay recording SDK to the game through one shared object that is also the
 * SDK's listener. Configure passes the credentials and binds the listener to the given activity.
 * AddMetaData and ClearMetaData build a key/value map, and each time a recording stops that map is
 * merged into the session's developer data. Every other listener callback only logs.
 */
package com.calvotor.sonic.transformed;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.everyplay.Everyplay.Everyplay;
import com.everyplay.Everyplay.IEveryplayListener;

import java.util.HashMap;
import java.util.Map;

public class EveryplayHelper implements IEveryplayListener
{
	static {
        System.loadLibrary("JavaToNative_Android_10");
    }
	
	private static final String TAG = "EveryplayHelper";
	
	/**
	 * When false, Configure, AddMetaData and ClearMetaData do nothing; it must be set before
	 * Configure to keep the SDK from starting.
	 */
	public static boolean ENABLE_EVERYPLAY = true;
	
	// Our static instance
	private static EveryplayHelper ms_Instance = null;
	
	private Context m_Context = null;
	/**
	 * Persists across recordings until ClearMetaData; adding an existing key overwrites its value.
	 */
	private Map<String, String> m_MetaData = new HashMap<String, String>();
	
	// Our protected constructor
	protected EveryplayHelper()
	{
		
	}
	
	// The singleton getInstance
	public static EveryplayHelper getInstance()
    {
        // Check if static instance exists. 
        if( ms_Instance == null )
        {
        	// Created on the first call; every later call returns this same object.
        	ms_Instance = new EveryplayHelper();
        }
        
        return ms_Instance;
    }
	
	public void Configure(Context context,String App,String Secret,String Url)
	{
		if (ENABLE_EVERYPLAY)
		{
			m_Context = context;
			Log.v(TAG,"Configure()");
			Log.v(TAG,"App: " + App + " Url: " + Url);
	
			Log.v(TAG,"Everyplay.configureEveryplay(App,Secret,Url)");
			Everyplay.configureEveryplay(App,Secret,Url);
			Log.v(TAG,"Everyplay.initEveryplay(this)");
			// The context must be an Activity or the cast throws ClassCastException.
			Everyplay.initEveryplay(this,(Activity)m_Context);
			Everyplay.setMotionFactor(3);
		}
	}
	
	public void AddMetaData(String Key,String Value)
	{
		if (ENABLE_EVERYPLAY)
		{
			m_MetaData.put(Key, Value);
		}
	}
	
	public void ClearMetaData()
	{
		if (ENABLE_EVERYPLAY)
		{
			m_MetaData.clear();
		}
	}
	
	@Override
	public void onEveryplayShown()
	{
		Log.v(TAG,"onEveryplayShown()");
	}
	
	@Override
	public void onEveryplayHidden()
	{
		Log.v(TAG,"onEveryplayHidden()");
	}
	
	@Override
	public void onEveryplayReadyForRecording(int permission)
	{
		Log.v(TAG,"onEveryplayReadyForRecording()");
	}
	
	@Override
	public void onEveryplayRecordingStarted()
	{
		Log.v(TAG,"onEveryplayRecordingStarted()");
	}
	
	@Override
	public void onEveryplayRecordingStopped()
	{
		Log.v(TAG,"onEveryplayRecordingStopped()");
	
		// Skips the merge when no metadata was added; the map is not cleared afterwards, so the
		// same values are merged again for the next recording.
		if ( !m_MetaData.isEmpty() )
		{
			Everyplay.mergeSessionDeveloperData(m_MetaData);
		}
	}
	
	@Override
	public void onEveryplayFaceCamSessionStarted()
	{
		Log.v(TAG,"onEveryplayFaceCamSessionStarted()");
	}
	
	@Override
	public void onEveryplayFaceCamRecordingPermission(int permission)
	{
		Log.v(TAG,"onEveryplayFaceCamRecordingPermission()");
	}
	
	@Override
	public void onEveryplayFaceCamSessionStopped()
	{
		Log.v(TAG,"onEveryplayFaceCamSessionStopped()");
	}
	
	@Override
	public void onEveryplayUploadDidStart(int id)
	{
		Log.v(TAG,"onEveryplayUploadDidStart()");
	}
	
	@Override
	public void onEveryplayUploadDidProgress(int id, double progress)
	{
		Log.v(TAG,"onEveryplayUploadDidProgress()");
	}
	
	@Override
	public void onEveryplayUploadDidComplete(int id)
	{
		Log.v(TAG,"onEveryplayUploadDidComplete()");
	}

	@Override
	public void onEveryplayThumbnailReadyAtFilePath(String filePath)
	{
		Log.v(TAG,"onEveryplayThumbnailReadyAtFilePath()");
	}
	
	@Override
	public void onEveryplayThumbnailReadyAtTextureId(int textureId, int index)
	{
		Log.v(TAG,"onEveryplayThumbnailReadyAtTextureId()");
	}
}
