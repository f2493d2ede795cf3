/*
 * Bridges native game code and a leaderboard and login SDK agent. Native code calls the static
 * methods here to download configuration, log in, post scores and request friends' scores, and
 * shared static listeners send each SDK result back through native methods. The static initializer
 * loads the native library first, so the native methods can resolve when the callbacks call them.
 * The listeners are created once at class initialization and reused by every request, so results
 * from overlapping requests arrive through the same callbacks and carry only a leaderboard name or
 * id to tell them apart.
 */
package com.Valdador.SlSegaID;

import android.app.NativeActivity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.AndroidException;
import android.util.Log;

import com.calvotor.sdk.agent.SGAgent;
import com.calvotor.sdk.agent.leaderboard.SGLeaderboard;
import com.calvotor.sdk.agent.leaderboard.SGPlayer;
import com.calvotor.sdk.agent.leaderboard.SGPlayerImage;
import com.calvotor.sdk.agent.listener.SGConfigurationListener;
import com.calvotor.sdk.agent.listener.SGLeaderboardListener;
import com.calvotor.sdk.agent.listener.SGWebLoginListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SegaHelper
{
	static 
	{
        System.loadLibrary("JavaToNative_Android_10");
	}

	private final static String TAG = "Sumo";
    /**
     * The flag passed to LoginComplete means "failed": success passes false and error passes true.
     * The values bundle and the error text are not passed on.
     */
    static SGWebLoginListener mLoginHelper;
    static 
    {
        mLoginHelper = new SGWebLoginListener() 
        {
            @Override
            public void onLoginComplete(Bundle values) 
    		{
				LoginComplete(false);
            }           
               
            @Override
            public void onLoginError(String error) 
            {
                Log.v("Sumo", "FB ERROR: " + error);                
				LoginComplete(true);
            }            
       };
    }

	/**
	 * The result comes back through mConfigurationListener: success calls ConfigurationonSuccess,
	 * an error calls ConfigurationonError with the message, and progress is only logged.
	 */
	static void downloadConfiguration()
	{
        SGAgent.downloadConfiguration(mConfigurationListener);
	}

	static SGConfigurationListener mConfigurationListener = new SGConfigurationListener() 
	{
		    		    	
	    	public void onError(String error)
	    	{
		    	Log.v(TAG, "Configuration onError:" + error);
		    	ConfigurationonError(error);
	    	}
		    	
	    	@Override 
	    	public void onDownloadSuccess()
	    	{
		    	Log.v(TAG, "Configuration onDownloadSuccess");
		    	ConfigurationonSuccess();
	    	}
		    	
	    	@Override 
	    	public void onDownloadInProgress()
	    	{
		    	Log.v(TAG, "Configuration onDownloadInProgress");
	    	}
   
	};
	
    /**
     * Scales to exactly nWidth by nHeight with filtering on, without keeping the aspect ratio.
     */
    static Bitmap ResizeBitmap(Bitmap bm, int nWidth, int nHeight)
    {
    	return Bitmap.createScaledBitmap(bm, nWidth, nHeight, true);
    }
    

    
  	public native static void LoginComplete(boolean bFailed);
  	
  	/**
  	 * The outcome arrives through mLoginHelper, which turns it into one LoginComplete call.
  	 */
  	static void LoginWithFacebook(NativeActivity activity)
  	{
        SGAgent.loginWithFB(activity, mLoginHelper);
  	}


    // LEADERBOARD
    
 	static void postScore(String leaderboard_name, long score, boolean bLowerIsBetter)
	{
        // The result arrives through mLeaderboardListener, which calls
        // LeaderboardonRecordScoreSuccess on success and LeaderboardonError on failure.
        try 
        {
            Map<String, String> data = new HashMap<String, String>();
            // An empty map records the score with no metadata. An AndroidException reaches native
            // code as a leaderboard error.
            SGAgent.recordScore(leaderboard_name, score,bLowerIsBetter, data, mLeaderboardListener);
        }
		catch (AndroidException e)
		{
			LeaderboardonError(e.getMessage());
		}
	}
 	static void postScore(String leaderboard_name, long score, long meta_data, boolean bLowerIsBetter)
	{
        try 
        {
            // meta_data goes in as a decimal string under the key "Data"; for example, 42 gives
            // {Data=42}.
            Map<String, String> data = new HashMap<String, String>();
            data.put("Data", Long.toString(meta_data));
            Log.v("Sumo", "Post Data: " + data);
            SGAgent.recordScore(leaderboard_name, score,bLowerIsBetter, data, mLeaderboardListener);
        }
		catch (AndroidException e)
		{
			LeaderboardonError(e.getMessage());
		}
	}
    public native static void LeaderboardonFetchLeaderboards(String leaderboard_name, List<SGLeaderboard> varList);
    /**
     * Reached from the listener's onError and from the exceptions caught in postScore, so native
     * code gets one error path either way.
     */
    public native static void LeaderboardonError(String errorMessage);
    public native static void LeaderboardonRecordScoreSuccess();

    /**
     * One listener shared by both postScore overloads and by readFriendsFromBoard.
     */
    static SGLeaderboardListener mLeaderboardListener = new SGLeaderboardListener() 
    { 
                                
    		@Override
            public void onError(final String errorMessage)
            {
    			Log.v("Sumo", "onError:" + errorMessage);
				LeaderboardonError(errorMessage);
            }
            
    		@Override
		    public void onRecordScoreSuccess()
    		{
		    	Log.v("Sumo", "onRecordScoreSuccess");
		    	LeaderboardonRecordScoreSuccess();
		    }
                                        
			@Override
            public void onFetchLeaderboards(String event, List<SGLeaderboard> leaderboardList)
			{
    			// Fetched leaderboard lists are logged here and not forwarded to native code.
    			Log.v("Sumo", "onFetchLeaderboards:" + event);
			}
			
    		@Override
            public void onFetchFriendsScore(String leaderboard_name, List<SGPlayer> playerList)
			{
    			Log.v("Sumo", "onFetchFriendsScore:" + leaderboard_name);
    			for (SGPlayer item : playerList)
    			{
    				Log.v("Sumo", "Player:" + item.getName());
    				Log.v("Sumo", "Data:" + item.getMetadata());
    			}
    			// The list is copied into an array of the same size and order, so native code
    			// receives a plain SGPlayer array.
    			LeaderboardonFetchFriendsScore(leaderboard_name, playerList.toArray(new SGPlayer[playerList.size()]));
			}
    			
   			@Override
            public void onFetchProfilePicture(String fbId, SGPlayerImage profileImage, boolean success)
			{
   				Log.v("Sumo", "onFetchProfilePicture:" + fbId);
   				// A failure comes with no image and reaches native code as a null bitmap, as do
   				// bytes that cannot be decoded.
   				Bitmap bm = null;
   				if (profileImage != null)
   				{
   					byte[] imge_array = profileImage.getImage();
   					bm = BitmapFactory.decodeByteArray(imge_array, 0, imge_array.length);
   				}
   				LeaderboardonFetchProfilePicture(fbId, success, bm);
			}
	};
			
	public native static void LeaderboardonFetchProfilePicture(String leaderboardID, boolean bSuccess, Bitmap bitmap);

		
	public native static void LeaderboardonFetchFriendsScore(String leaderboard_name,SGPlayer[] playerList);

	 

	/**
	 * Returns true only when the request was issued without an AndroidException; the scores arrive
	 * later through onFetchFriendsScore. The two maps are passed to the SDK as they are. On false,
	 * the exception is discarded and no native error callback runs.
	 */
	static boolean readFriendsFromBoard(final NativeActivity activity, final String leaderboard_name, Map firends, Map data, int offset, boolean sortByHighest, int ideal_width, int ideal_height)
	{
		boolean bResult = false;
		try
		{
			SGAgent.getFriendsScore(activity, leaderboard_name, sortByHighest, ideal_width, ideal_height, firends, data, mLeaderboardListener);
			bResult = true;
		}
		catch (AndroidException err)
		{
		}
		return bResult;
	}

			   		
	/**
	 * Native entry points for the configuration download result.
	 */
	public native static void ConfigurationonSuccess();
	public native static void ConfigurationonError(String error);
}
