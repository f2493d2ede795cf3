package com.soldanor.client.android.eventsdk;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Log;

import com.soldanor.client.android.location.LocationFixListener;
import com.soldanor.client.android.location.LocationFixRequester;

/**
 * Retrieves and stores the device's location as well as responsible for logging
 * location change events
 */
class LocationTracker implements LocationFixListener
{
   private static final String TAG = LocationTracker.class.getSimpleName();
   private final Context context;
   private final LocationManager locationManager;
   private final LocationFixRequester locationUpdater;
   private static final boolean DEBUG_ENABLED = Log.isLoggable(TAG, Log.DEBUG);
   private Location lastLocation = null;

   /**
    * Create a new instance
    *
    * @param context Context used to reach the location service
    */
   LocationTracker(Context context)
   {
      this.context = context;
      this.locationManager = (LocationManager) context.getSystemService(
              Context.LOCATION_SERVICE);
      this.locationUpdater = new LocationFixRequester(this);
   }

    /**
     * Let Location manager get a new location. LocationTracker uses the best enabled provider
     * of the default device location manager
     */
   final void requestLocation()
   {
      boolean locationPermission = false;

      // A non-empty list of allowed providers counts as permission. With a null or empty list
      // nothing happens, and onLocationFixTimeout is not called, so the previous location is kept.
      String providers = Settings.Secure.getString(context.getContentResolver(),
              Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

      if (providers != null && providers.length() > 0)
      {
         locationPermission = true;
      }

      if (locationPermission)
      {
         Criteria criteria = null;
         criteria = new Criteria();
         criteria.setAccuracy(Criteria.ACCURACY_COARSE);
         criteria.setPowerRequirement(Criteria.POWER_LOW);

         String provider = null;
         if (locationManager != null)
         {
            // Passing true limits the choice to enabled providers; null means none matched.
            provider = locationManager.getBestProvider(criteria, true);
         }

         if (provider != null)
         {
            locationUpdater.requestFix(locationManager, provider, 60000L);
         }
         else
         {
            // Having no usable provider is handled like a timed-out fix, which clears the last
            // location.
            onLocationFixTimeout();
         }
      }
   }

   @Override
   public final void onLocationFix(Location location)
   {
      lastLocation = location;
      EventAPI.logDssEvent("com.soldanor.client.event.locationChanged", null, null);
   }

    /**
     * Reports the last know location
     *
     * @return the most recently acquired location data, which may be null
     */
   final Location getLastLocation()
   {
      return lastLocation;
   }

   @Override
   public final void onLocationFixTimeout()
   {
      // A timeout discards the previous location, so getLastLocation returns null until the next
      // fix.
      lastLocation = null;
      if (DEBUG_ENABLED)
      {
         Log.d(TAG, "Location fix timeout");
      }
   }
}
