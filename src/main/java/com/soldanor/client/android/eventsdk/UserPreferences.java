/*
 * Stores the user id and the API key as strings in one private SharedPreferences file, each under
 * its own key.
 */
package com.soldanor.client.android.eventsdk;

import android.content.Context;
import android.content.SharedPreferences;

public final class UserPreferences
{	
   private Context context = null;

   public UserPreferences(Context context)
   {
      this.context = context; 
   }

   public final void setUserId(final String userId)
   {
      SharedPreferences settings = this.context.getSharedPreferences("com.soldanor.client.android.eventsdk.prefs",
              Context.MODE_PRIVATE);
      // commit writes before it returns, so a getUserId call right after this sees the new id.
      settings.edit()
              .putString("com.soldanor.client.android.eventsdk.user_id", userId)
              .commit();
   }

   public final String getUserId()
   {
      // Returns null until setUserId has stored an id.
      return this.context.getSharedPreferences("com.soldanor.client.android.eventsdk.prefs",
              Context.MODE_PRIVATE).getString("com.soldanor.client.android.eventsdk.user_id",
              null);
   }

	public final void setApiKey(String apiKey) 
	{
		SharedPreferences settings = this.context.getSharedPreferences("com.soldanor.client.android.eventsdk.prefs",
				Context.MODE_PRIVATE);
		settings.edit()
		.putString("com.soldanor.client.android.eventsdk.apikey", apiKey)
		.commit();
	}

	public final String getApiKey() 
	{
		// Returns null until setApiKey has stored a key.
		return this.context.getSharedPreferences("com.soldanor.client.android.eventsdk.prefs",
				Context.MODE_PRIVATE).getString("com.soldanor.client.android.eventsdk.apikey",
                        null);
	}

}
