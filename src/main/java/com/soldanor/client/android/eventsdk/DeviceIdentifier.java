package com.soldanor.client.android.eventsdk;

public final class DeviceIdentifier {

	private DeviceIdRetriever deviceIdRetriever = null;	

	// Ids that are shared by many devices and therefore can't identify one
	private static final String nonUniqueIds[] = {"0123456789ABCDEF",
		"0123456789ABCDE",
		"9774d56d682e549c"};

	/**
	 * DEVICE_ID gets derived in the priority order of
	 * serial number, android_id, telephony ID, then UUID (random)
	 */
	DeviceIdentifier (DeviceIdRetriever deviceIdRetriever)
	{
		this.deviceIdRetriever = deviceIdRetriever;
	}

	/**
	 * Get the best device id. The preference to look for first is serial number, then android_id,
	 * then telephony id, then a persisted random UUID.
	 * 
	 * Ids that are known to be non-unique are discarded. A found id is hashed with a prefix;
	 * otherwise the fallback is "medio-anon-" followed by the UUID.
	 */
	public final String getDeviceId()
	{
		String myDeviceId = null;

		// Serial number wins; android_id and then the telephony id are only asked for when every
		// earlier source returned null.
		myDeviceId = DeviceIdRetriever.getSerialNumber();
		if (myDeviceId == null)
		{
			myDeviceId = this.deviceIdRetriever.getAndroidId();

			if (myDeviceId == null)
			{
				myDeviceId = this.deviceIdRetriever.getTelephonyDeviceId();
			}
		}

		// Drop known non-unique ids, then hash the id
		if (myDeviceId != null)
		{
			for (String invalidId : nonUniqueIds)
			{
				// The comparison ignores case, so an upper-case or lower-case copy of a listed id
				// is also rejected.
				if (invalidId.equalsIgnoreCase(myDeviceId))
				{
					myDeviceId = null;
					break;
				}
			}

			myDeviceId = EventUtils.hashWithPrefix(myDeviceId);
		}

		// If we haven't determined a device id validate, create the fallback (medio-anon-uuid)
		if (myDeviceId == null)
		{
			// This line is reached when no source gave an id. getUuid returns null without a
			// context, and string concatenation then yields "medio-anon-null".
			myDeviceId = "medio-" + "anon-" + this.deviceIdRetriever.getUuid();
		}

		return myDeviceId;
	}

}
