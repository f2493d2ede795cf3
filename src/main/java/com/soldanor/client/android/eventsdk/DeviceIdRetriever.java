package com.soldanor.client.android.eventsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.UUID;

/**
 * Retrieves the various identifiers of the device.
 */
public final class DeviceIdRetriever
{
	/**
	 * This is evaluated once, when the class loads. Changing the log level afterwards does not
	 * turn debug output on or off.
	 */
	private static final boolean debugEnabled = Log.isLoggable("DeviceIdRetriever", Log.DEBUG);
	private Context context = null;

	/**
	 * Normal constructor
	 */
	DeviceIdRetriever(Context context)
	{
		this.context = context;
	}

	/**
	 * Get the telephony Id of this device. Derived from the TelephonyManager class
	 * 
	 * @return a telephony id of the device. null if none
	 */
	public final String getTelephonyDeviceId()
	{
		String imeiDeviceId = null;
		try
		{
			// Only SecurityException is caught. A missing permission yields null instead of
			// failing the caller.
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imeiDeviceId = tm.getDeviceId();
		}
		catch (SecurityException se)
		{
			if (debugEnabled)
			{
				Log.d("DeviceIdRetriever", "No permission to get telephony device id", se);
			}
		}
		
		return imeiDeviceId;
	}

	/**
	 * android specific getAndroidId
	 * 
	 * @return a stable android id of the device. null if none
	 */
	public final String getAndroidId()
	{
		String rawAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

		// Discard a value that is shared by many devices
		if("9774d56d682e549c".equalsIgnoreCase(rawAndroidId))
		{
			rawAndroidId = null;
		}

		return  rawAndroidId;
	}

	/**
	 * Android specific getOdinId
	 * 
	 * @return an odin id of the device. null if none
	 */
	public final String getOdinId()
	{
		String odinId = null;
		if (this.context != null)
		{
			// This preference file is shared with getUuid and getMacAddress, and each value lives
			// under its own key.
			SharedPreferences prefs = this.context.getSharedPreferences("com.soldanor.client.android.eventsdk.DeviceIds",
					Context.MODE_PRIVATE);
			final String prefsString = "odinPrefsString";
			// The id is computed on the first call and persisted. Later calls return the stored
			// value even if android_id changes.
			odinId = prefs.getString(prefsString, null);
			if (null == odinId)
			{
				odinId = EventUtils.sha1Hex(getAndroidId());

				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(prefsString, odinId);
				// commit writes synchronously before returning.
				editor.commit();
			}
		}

		return odinId;
	}

	/**
	 * Android specific getUuid
	 * 
	 * @return a UUID that gets generated only once at first run and is persisted to the shared
	 *         preferences. null if there is no context
	 */
	public final String getUuid()
	{
		String uuid = null;

		// A different UUID will generate per app install. Also if user wipe the data, application data, this
		// will be regenerated.
		if (this.context != null)
		{
			SharedPreferences prefs = this.context.getSharedPreferences("com.soldanor.client.android.eventsdk.DeviceIds",
					Context.MODE_PRIVATE);
			final String prefsString = "uuidPrefsString";
			uuid = prefs.getString(prefsString, null);
			if (null == uuid)
			{
				// A UUID is generated only when nothing is stored. Later calls on the same install
				// return the stored value.
				uuid = UUID.randomUUID().toString();
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(prefsString, uuid);
				editor.commit();
			}
		}
		return uuid;
	}

	/**
	 * Android specific getMacAddress
	 * 
	 * @return a mac id of the wireless network hardware. null if none
	 */
	public final String getMacAddress()
	{
		String macAddress = null;

		if (this.context != null)
		{
			SharedPreferences prefs = this.context.getSharedPreferences("com.soldanor.client.android.eventsdk.DeviceIds",
					Context.MODE_PRIVATE);
			final String prefsString = "macPrefsString";
			// A stored address is returned as is. Wi-Fi is only queried when nothing has been
			// saved.
			macAddress = prefs.getString(prefsString, null);
			if (null == macAddress)
			{
				macAddress = getWifiMacAddress();

				// A null or empty address is not stored, so the next call asks Wi-Fi again.
				if (macAddress != null && macAddress.length() > 0)
				{
					// standard mac address is xx:xx:xx:xx:xx:xx
					if (macAddress.indexOf(':') != -1)
					{
						// We pad the mac address parts
						String[] macParts = macAddress.split(":");
						final StringBuilder paddedMac = new StringBuilder(macAddress.length());
						for (String part : macParts)
						{
							if (part.length() == 0)
							{
								paddedMac.append("00");
							}
							else if (part.length() == 1)
							{
								paddedMac.append("0");
							}
							paddedMac.append(part.toUpperCase(Locale.US));
						}

						macAddress = paddedMac.toString();
					}

					SharedPreferences.Editor editor = prefs.edit();
					editor.putString(prefsString, macAddress);
					editor.commit();
				}
			}
		}
		return macAddress;
	}

    /**
     * @return serial number for the device. null if unknown
     */
    public static String getSerialNumber()
    {
        String serialNumber = null;

        try
        {
            // The fields are read by reflection, so a missing SERIAL or UNKNOWN field ends in the
            // catch and gives null.
            Field f = Build.class.getDeclaredField("SERIAL");
            serialNumber = (String) f.get(Build.class);

            // A serial number equal to Build.UNKNOWN is not usable
            Field unknownField = Build.class.getDeclaredField("UNKNOWN");
            String unknown = (String) unknownField.get(Build.class);
			if (serialNumber != null && unknown != null && serialNumber.equalsIgnoreCase(unknown))
			{
				serialNumber = null;
			}
        }
        catch (Exception e)
        {
           if (debugEnabled)
           {
              Log.d("DeviceIdRetriever", "getSerialNumber failed: ", e);
           }
           serialNumber = null;
        }

        return serialNumber;
    }

  /**
	 * @return the MAC_ADDRESS of device
	 */
	private String getWifiMacAddress()
	{
		String macAddress = null;

		try
		{
			// Any exception, including a missing service, leaves the address null.
			WifiManager wifiMan = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
			if (wifiMan == null)
			{
				return null;
			}

			WifiInfo wifiInf = wifiMan.getConnectionInfo();
			if (wifiInf == null)
			{
				return null;
			}

			macAddress = wifiInf.getMacAddress();
			
			if (macAddress != null && macAddress.length() > 0)
			{
				// The address is lowercased here; getMacAddress uppercases it again only when it
				// contains ':'.
				macAddress = macAddress.toLowerCase(Locale.US);
			}
		}
		catch (Exception e)
		{
			if (debugEnabled)
			{
				Log.d("DeviceIdRetriever", e.getMessage());
			}
		}

		return macAddress;
	}

	/**
	 * @return the IMEI of device. Derived from the TelephonyManager class
	 */
	public final String getImei()
	{
		String imeiDeviceId = null;
		try
		{
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// getImei and getMeid both read getDeviceId and are split by phone type: GSM here,
			// CDMA in getMeid. Other phone types give null.
			if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM)
			{
				imeiDeviceId = tm.getDeviceId();
			}
		}
		catch (SecurityException se)
		{
			if (debugEnabled)
			{
				Log.d("DeviceIdRetriever", "No permission to get IMEI", se);
			}
		}

		return imeiDeviceId;
	}

	/**
	 * @return the MEID of device. Derived from the TelephonyManager class
	 */
	public final String getMeid()
	{
		String meidDeviceId = null;
		try
		{
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA)
			{
				meidDeviceId = tm.getDeviceId();
			}
		}
		catch (SecurityException se)
		{
			if (debugEnabled)
			{
				Log.d("DeviceIdRetriever", "No permission to get MEID", se);
			}
		}

		return meidDeviceId;
	}

	/**
	 * @return the IMSI of device. Derived from the TelephonyManager class
	 */
	public final String getImsi()
	{
		String imsiId = null;
		try
		{
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			int devType = tm.getPhoneType();
			// The subscriber id is read only on GSM or CDMA phones; any other type returns null.
			if ((devType == TelephonyManager.PHONE_TYPE_GSM) || (devType == TelephonyManager.PHONE_TYPE_CDMA))
			{
				imsiId = tm.getSubscriberId();
			}
		}
		catch (SecurityException se)
		{
			if (debugEnabled)
			{
				Log.d("DeviceIdRetriever", "No permission to get IMSI", se);
			}
		}

		return imsiId;
	}

	/**
	 * @return the MSISDN of device. Derived from the TelephonyManager class. Works only with GSM phones.
	 */
	public final String getMsisdn()
	{
		String msisdn = null;
		try
		{
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM)
			{
				// The line number is read only on GSM phones.
				msisdn = tm.getLine1Number();
			}
		}
		catch (SecurityException se)
		{
			if (debugEnabled)
			{
				Log.d("DeviceIdRetriever", "No permission to get MSISDN", se);
			}
		}

		return msisdn;
	}
}
