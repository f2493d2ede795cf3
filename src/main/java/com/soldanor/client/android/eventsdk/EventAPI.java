package com.soldanor.client.android.eventsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.soldanor.client.common.api.key.KeyParser;
import com.soldanor.client.android.eventsdk.cm.ContentAPI;
import com.soldanor.client.android.eventsdk.cm.model.ContentItem;
import com.soldanor.client.android.eventsdk.globals.Constants;
import com.soldanor.client.android.eventsdk.invite.EventAPITeleporter;
import com.soldanor.client.android.eventsdk.invite.Inviter;
import com.soldanor.client.android.eventsdk.userattributes.EventSdkHolder;
import com.soldanor.client.android.eventsdk.userattributes.UserAttributes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class EventAPI {

	/**
	 * Evaluated once when the class loads, so a later change to the log level for the "EventAPI"
	 * tag has no effect until the process restarts.
	 */
	private static final boolean loggable = Log.isLoggable("EventAPI", Log.DEBUG);

	protected static String INSTALL_TRACKING_URL = "https://install.tracking.example/s/v1/install";
	protected static String CCP_SERVER_URL = "https://ccp.content.example";

	public final static String DEVICEID_ODIN = "odin";
	public final static String DEVICEID_ANDROID_ID = "android_id";
	public final static String DEVICEID_MAC = "macAddress";
	@Deprecated
	public final static String DEVICEID_OPEN_UDID = "open_udid";
	public final static String DEVICEID_IMEI = "imei";
	public final static String DEVICEID_SERIAL = "serial";
	public final static String CATEGORY = "__medio.category";
	public final static String FEATURE = "__medio.feature";
	public final static String ADNETWORK_TAPJOY = "m.tapjoy";
	public static final String MEDIO_USER_ID_KEY = "__medio_user_id";
	
	/**
	 * An event type must start with a letter, followed only by letters, digits, '.', '_' or '-'.
	 * For example "level.up_2" matches, while "2level" and "level up" do not.
	 */
	private static final Pattern EVENT_TYPE_PATTERN = Pattern.compile("^[a-zA-Z][a-zA-Z0-9._-]*$");

	// Singleton class
	static final EventAPI instance = new EventAPI();

	/**
	 * Guards only the lazy creation of the user attributes store. All other state is guarded by
	 * the monitor of instance.
	 */
	private static final Object instanceLock = new Object();

	private Context appContext;
	private String apiKey;
	private String org;
	private String channel;
	private boolean configured;
	private String deviceId;
    private Set<String> deviceIdentifiers = new HashSet<String>();
	private String gameLevel;
	private String flightId;
	String userId;
    private LoggingController eventQueue = new LoggingController();
	private boolean eventsPending;
    private boolean locationEnabled = false;
    private int flushIntervalSeconds = 180;
	private boolean autoFlushEnabled = true;
    private final FlushTimer flushTimer = new FlushTimer();
	private SessionManager sessionManager;
	private UserPreferences apiKeyStore;
	private UserAttributes userAttributesStore;
    private LocationTracker locationTracker;
    private int locationEventCount = 0;
    private final LinkedHashMap<String,String> commonKeyValuePairs = new LinkedHashMap<String,String>();
    private final MedioEventExtras eventExtras = new MedioEventExtras();
    private final Inviter inviter = new Inviter();
    private HashMap<String, String> advertisingIds = new HashMap<String, String>();
    private boolean deviceIdsEnabled = false;
    private boolean userIdSet = false;
    private DeviceIdRetriever deviceIdRetriever;
    private HttpRequestHelper httpHelper = new HttpRequestHelper();
    
	private UserDataSyncer userDataSyncer;

    static {
        // Runs when the class loads, so the invite and user attribute components can reach this
        // SDK through the delegate even before configure.
        EventApiDelegate delegate = new EventApiDelegate();
        EventAPITeleporter.setInstance(delegate);
        EventSdkHolder.setInstance(delegate);

    }

	private EventApiSender eventSender;

	/**
	 * Create event api singleton
	 */
	private EventAPI() {
	}

	/**
	 * @return
	 * 	MedioEventExtras object for interacting with Event SDK
	 */
	public static MedioEventExtras extras() {
		return instance.eventExtras;
	}
	
	/**
	 * Get a UserAttributes instance for reading and writing user attributes.
	 * @return 
	 * 	UserAttributes object for Reading/Writing UserAttributes
	 */
	public static UserAttributes userAttributes() {
		// Lazy initialization of the UserAttributes object
		if (instance.userAttributesStore == null) {
			// Locked on instanceLock, not on instance. The store is built with whatever appContext
			// holds at the first call, which is null before configure, and that same store is kept
			// afterwards.
			synchronized (instanceLock) {
				if (instance.userAttributesStore == null) {
					instance.userAttributesStore = new UserAttributes(instance.appContext);
				}
			}
		}
		
		return instance.userAttributesStore;
	}
	
	/**
	 * @return
	 * Inviter instance for accessing all things related to Invites
	 */
	public static Inviter invite() {
		return instance.inviter;
	}

	/**
	 * Internal method to check for an existing ID in the application and register the configuration.
	 * 
     * Puts a stored user ID into the common key value pairs and checks in with the server.
	 */
	private static void registerConfiguration(String org, String channel, String apiKey) {
		// The stored user id is put into the common pairs before the checkin starts. Events logged
		// while the checkin is still running therefore already carry it.
		String oldId = EventUtils.getStoredUserId(instance.appContext);
		
		// If we already have an ID set for the application, put it into the KV Pairs before doing any kind of external calls.
		if (oldId != null) {
			setCommonKeyValuePair(MEDIO_USER_ID_KEY, oldId);
		}
		
		// Configure a checkin task that stores the returned user ID.
		GetMedioIdTask checkinTask = new GetMedioIdTask(instance.appContext, org, channel, apiKey) {
			@Override
			public void onPostExecute(String result) {
				logResult(result);
			}
			
			@Override
			public void logResult(String generatedUserId) {
				super.logResult(generatedUserId);
				
				// If the return was a success
				if (generatedUserId != null) {
					EventUtils.storeUserId(instance.appContext, generatedUserId);
					setCommonKeyValuePair(MEDIO_USER_ID_KEY, generatedUserId);
				}
			}
		};
		
		checkinTask.execute();
	}
    
	/**
	 * Used for configuring the EventAPI. This method MUST be called before any 
	 * other calls to EventAPI!
	 * 
	 * @param context
	 * 			The application context.
	 *
	 * @param serviceUrl
	 * 			The URL to the event ingestion servers.
	 *
	 * @param apiKey
	 * 			The developer's API key.
	 *
	 * @throws IllegalStateException
	 * 			Thrown if no apiKey was specified as an argument or specified in the app metadata.
	 * @throws IllegalArgumentException
	 * 			Thrown if context is null.
	 */
	@Deprecated
	public static void configure(Context context, String serviceUrl, String apiKey) throws IllegalArgumentException, IllegalStateException {

		// The lock is released right after this quick check. The check is repeated under the lock
		// at the configureOnce block, which is what lets only one call apply the setup.
		synchronized(instance) {
			if (instance.configured) {
				return;
			}
		}

		if (context == null) {
			throw new IllegalArgumentException("context cannot be null");
		}

		// Check metadata first
		if (apiKey == null || apiKey.length() == 0) {
			apiKey = readApiKeyFromMetadata(context);
		}

		// Check existing save value.
		if (apiKey == null || apiKey.length() == 0) {
			if (EventAPI.instance.apiKeyStore == null) {
				EventAPI.instance.apiKeyStore = new UserPreferences(context);
			}
			apiKey = EventAPI.instance.apiKeyStore.getApiKey();
		}
		if (apiKey == null || apiKey.length() == 0) {
			throw new IllegalStateException("API key cannot be null or empty. Either specify it as an argument or in metadata.");
		}

		// Persist the API key
		EventAPI.instance.apiKeyStore = new UserPreferences(context);
		EventAPI.instance.apiKeyStore.setApiKey(apiKey);
		EventAPI.instance.apiKey = apiKey;

		// Split API key
		KeyParser keys = KeyParser.parse(apiKey);
		EventAPI.instance.org = keys.getOrg();
		EventAPI.instance.channel = keys.getChannel();
		String appId = EventAPI.instance.org + "/" + EventAPI.instance.channel;
		String partnerId = null;
		String protocolId = null;
		// partnerId and protocolId come from the key only for a service URL ending in "/v1" or
		// "/v1/". The default URLs end in "/v2", so they stay null there. serviceUrl must not be
		// null, or endsWith throws NullPointerException.
		if (serviceUrl.endsWith("/v1") || serviceUrl.endsWith("/v1/")) {
			partnerId = keys.getUsername();
			protocolId = keys.getPassword();
		}

		if (context == null) {
			throw new IllegalArgumentException("context cannot be null");
		}

		// A repeat call breaks out of this block, but it still falls through to
		// ContentAPI.configure and registerConfiguration below, so those two run on every
		// configure call.
		configureOnce:
		{
			synchronized (instance) {
				if (instance.configured) {
					// configure is only applied once
					break configureOnce;
				}

				if (instance.apiKeyStore == null) {
					instance.apiKeyStore = new UserPreferences(context);
				}
				instance.userDataSyncer = new UserDataSyncer(instance, instance.apiKeyStore);

				// This must run before getDeviceIdRetriever below, so that the retriever is built
				// with the application context.
				instance.initContext(context);

				instance.sessionManager = new SessionManager();
				instance.locationTracker = new LocationTracker(context);
				instance.httpHelper.setUserAgent("EventSdk 3.12.113582.38 android");

				// The sender is created only once, so the serviceUrl of the first successful
				// configure is the one kept.
				if (instance.eventSender == null) {
					instance.eventSender = new EventApiSender(serviceUrl, partnerId, protocolId, appId, context, instance.eventQueue, instance.httpHelper);
				}
				if (instance.apiKey != null) {
					instance.eventSender.setApiKey(instance.apiKey);
				}

				String anonId = instance.getDeviceIdRetriever().getUuid();
	            instance.deviceId = new DeviceIdentifier(instance.getDeviceIdRetriever()).getDeviceId();

				// Configured static parameters.
				instance.eventSender.setHeader(EventApiSender.AvalancheHeader.ANON_ID, anonId);
	            instance.eventSender.setHeader(EventApiSender.AvalancheHeader.DEVICE_ID, instance.deviceId);
				instance.eventSender.setHeader(EventApiSender.AvalancheHeader.DEVICE_NAME, Build.MODEL);
				instance.eventSender.setHeader(EventApiSender.AvalancheHeader.OS_VERSION, Build.VERSION.RELEASE);
				PackageInfo packageInfo = EventUtils.getPackageInfo(context);
				// Without package info, the product name and version headers are never set.
				if (packageInfo != null) {
					instance.eventSender.setHeader(EventApiSender.AvalancheHeader.PRODUCT_NAME, packageInfo.packageName);
					instance.eventSender.setHeader(EventApiSender.AvalancheHeader.PRODUCT_VERSION, packageInfo.versionName);
					instance.eventSender.setHeader(EventApiSender.AvalancheHeader.PRODUCT_VERSION_CODE, Integer.toString(packageInfo.versionCode));
				}
				instance.eventSender.setHeader(EventApiSender.AvalancheHeader.SDK_VERSION, "3.12.113582.38");
				instance.eventSender.setHeader(EventApiSender.AvalancheHeader.PLATFORM, "android");
				instance.eventSender.setHeader(EventApiSender.AvalancheHeader.USER_AGENT, "");

				// configured must be true before logDssEvent below, because logEventInternal
				// drops every event while configured is false. Setting it here, still inside the
				// lock, lets the configure event be queued.
				EventAPI.instance.configured = true;

				if (instance.locationEnabled) {
					instance.locationTracker.requestLocation();
				}

				// The lifecycle callbacks exist only from API 14. Below that, openSession and
				// closeSession have to be called by the app itself. Each started activity opens a
				// session and each stopped one closes it.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
						
						@Override
						public void onActivityStarted(Activity activity) {
							openSession(activity);
						}
						
						@Override
						public void onActivityStopped(Activity activity) {
							closeSession(activity);
						}

						@Override
						public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
						}

						@Override
						public void onActivityResumed(Activity activity) {
						}

						@Override
						public void onActivityPaused(Activity activity) {
						}

						@Override
						public void onActivitySaveInstanceState(Activity activity,
								Bundle outState) {
						}

						@Override
						public void onActivityDestroyed(Activity activity) {
						}
					});
				}
			}

			logDssEvent("com.soldanor.client.event.configure", null, null);
			
			sendInstallTracking();
			
			// With automatic flushing on, the queue gets a flush check, and the first launch
			// forces a flush before it is marked done. With it off, only the user data sync runs.
			if (instance.autoFlushEnabled) {
				instance.eventQueue.open();
				instance.eventQueue.checkFlush(instance.appContext);
				instance.eventQueue.close();

				if (EventUtils.isFirstLaunch(instance.appContext)) {
					flushEventsInternal(FlushType.FIRST_TIME_LAUNCH);
					EventUtils.markFirstLaunchDone(instance.appContext, false);
				}
			} else {
				instance.userDataSyncer.syncIfChanged();
			}
		}

		// Configure ContentAPI
		ContentAPI.configure(context, instance.org, instance.channel, apiKey, instance.new ContentContextProvider());
		
		// Do a first checkin for the user ID.
		registerConfiguration(instance.org, instance.channel, instance.apiKey);
	}

	/**
	 * Returns null when the package has no metadata or cannot be found. The caller then falls back
	 * to the persisted key.
	 */
	private static String readApiKeyFromMetadata(Context context) {
		try {
			PackageManager packageManager = context.getPackageManager();
			String packageName = context.getPackageName();
			ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			if (appInfo.metaData != null) {
				return appInfo.metaData.getString("com.soldanor.client.android.eventsdk.apikey");
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return null;
	}

	public static void configure(Context context) throws IllegalStateException {
		configure(context, "https://events.analytics.example/events/v2", null);
	}

    public static void configure(Context context, String apiKey) throws IllegalArgumentException, IllegalStateException {
        configure(context, "https://events.analytics.example/events/v2", apiKey);
    }

	/**
	 * Used for working with test devices.
	 */
	public static void printTestDeviceID() {
		String anonId = getDeviceId();
		System.out.println("***");
		System.out.println("*** Upload this test device id to developer dashboard to register");
		System.out.println("*** this device as a test device:");
		System.out.println("***        " + anonId);
		System.out.println("***");
	}

    /**
     * This may set the context before configure. configure then calls initContext again, which
     * replaces the retriever.
     */
    public static String getAnonymousId(Context context){
        synchronized (instance) {
            if (instance.appContext == null) {
                instance.initContext(context);
            }
            return instance.getDeviceIdRetriever().getUuid();
        }
    }

	private void initContext(Context context) {
		appContext = context.getApplicationContext();
        deviceIdRetriever = new DeviceIdRetriever(appContext);
	}

	/**
	 * Sets the user id
	 * @param userId
	 *            User specific string.
	 */
	public static void setUserId(String userId) {
		// userIdSet becomes true even when null is passed. The sync only runs once configure has
		// completed.
		synchronized (instance) {
			instance.userId = userId;
			instance.userIdSet = true;
        }

		if (isConfigured()) {
			instance.userDataSyncer.syncIfChanged();
		}
	}

	/**
	 * Updates the game level
	 * @param gameLevel
	 *            Game specific string for game level
	 */
	public static void setGameLevel(String gameLevel) {
		synchronized (instance) {
			// Compared by reference, so an equal but separate String object still counts as a
			// change and logs an event. The level is stored even when that event is dropped
			// because configure was not called.
			if (gameLevel != instance.gameLevel) {
				instance.gameLevel = gameLevel;
				logEvent("com.soldanor.client.event.setGameLevel", null);
			}
		}
	}

	public static String getGameLevel() {
		return instance.gameLevel;
	}

	/**
	 * Sets the flight id
	 * 
	 * @param flightId
	 *            Game specific string for flight id
	 */
	public static void setFlightId(String flightId) {
		synchronized (instance) {
			// Same reference comparison as setGameLevel: a distinct but equal String still logs a
			// setFlightId event.
			if (flightId != instance.flightId) {
				instance.flightId = flightId;
				logEvent("com.soldanor.client.event.setFlightId", null);
			}
		}
	}

	public static String getFlightId() {
		return instance.flightId;
	}

    public static void setPartnerId(String partnerId) {
        synchronized (instance) {
            if (!instance.configured) {
                Log.e("EventAPI", "setPartnerId - EventAPI.configure was not called");
                return;
            }
            instance.eventSender.setHeader(EventApiSender.AvalancheHeader.PARTNER_ID, partnerId);
        }
    }

	/**
	 * Set a common key value pair that will automatically get added
	 * to all subsequent events.
	 * 
	 * <p>
	 * If the key is already added, the value is updated to 'value'.
	 * </p>
	 */
	public static void setCommonKeyValuePair(String key, String value) {
		// A null key is ignored and a null value is stored as "". Updating an existing key keeps
		// its original position in the LinkedHashMap.
		synchronized (instance) {
			if (key != null) {
				if (value == null) {
					instance.commonKeyValuePairs.put(key, "");
				} else {
					instance.commonKeyValuePairs.put(key, value);
				}
			}
		}
	}

	/**
	 * Removes the specified key-value pair from the map of common key-value
	 * pairs.
	 */
	public static void removeCommonKeyValuePair(String key) {
		synchronized (instance) {
			if (key != null) {
				instance.commonKeyValuePairs.remove(key);
			}
		}
	}

	/**
	 * Start and open session.
	 *
	 * @param context
	 * 			Object from current application state/context.
	 */
	public static void openSession(Context context) {

		if (loggable) {
			Log.d("EventAPI", "+++openSession");
		}

		try {
			synchronized (instance) {
				if (!instance.configured) {
					if (loggable) {
						Log.e("EventAPI", "openSession - EventAPI.configure was not called.");
					}
					return;
				}

				// The queue is opened before the session. If the session manager refuses to open,
				// no openSession event is logged.
				instance.eventQueue.open();
				try {
					instance.sessionManager.open();
				} catch (IllegalStateException e) {
					if (loggable) {
						Log.e("EventAPI", "openSession - " + e.getMessage());
					}

					return;
				}
			}

			// Logged outside the lock; logEvent takes the lock again and checks configured itself.
			logEvent("com.soldanor.client.event.openSession", null);
			
		} finally {
			if (loggable) {
				Log.d("EventAPI", "---openSession");
			}
		}
	}

	/**
	 * The name of the flush type is sent as "f" in the flushEvents event.
	 */
	static enum FlushType { MANUAL, TIME, FLUSH_CHECK, LAST_SCLOSE, FIRST_TIME_LAUNCH }
	
	/**
	 * Flush (send) queued events.
	 */
	public static void flushEvents() {
		flushEventsInternal(FlushType.MANUAL);
	}

	static void flushEventsInternal(FlushType flushType) {
		if (loggable) {
			Log.d("EventAPI", "+++flushEvents");
		}

		try {
			synchronized (instance) {
				if (!instance.configured) {
					if (loggable) {
						Log.e("EventAPI", "flushEvents - EventAPI.configure was not called.");
					}
					return;
				}

				NetworkInfo networkInfo = EventUtils.getNetworkInfo(instance.appContext);
				// Only a network known to be disconnected stops the flush. A null NetworkInfo is
				// treated as usable.
				if ((networkInfo != null) && (!(networkInfo.isConnected()))) {
					if (loggable) {
						Log.d("EventAPI", "active network not connected");
					}
					return;
				}

				// Both syncs run on every flush that gets past the network check, even when no
				// events are queued.
				userAttributes().sync();
				
				instance.userDataSyncer.syncIfChanged();

				// Nothing is sent unless events are queued or an event was logged since the last
				// send.
				if ((instance.eventQueue.getEntryCount() > 0) || (instance.eventsPending)) {

					// Already holding this monitor, so this nested lock is reentrant and never
					// blocks.
					synchronized (instance) {
						
					// Log device id events if enabled
                       if (instance.deviceIdsEnabled) {
                            DeviceIdRetriever deviceIdRetriever = instance.getDeviceIdRetriever();

                            String odin = null;
                            String androidId = null;
                            String mac = null;
                            String telephonyId = null;
                            String serialId = null;

                            if (instance.deviceIdentifiers.contains(DEVICEID_ODIN)) {
                                 odin = EventUtils.hashWithPrefix(deviceIdRetriever.getOdinId());
                            }
                            if (instance.deviceIdentifiers.contains(DEVICEID_ANDROID_ID)) {
                                androidId = EventUtils.hashWithPrefix(deviceIdRetriever.getAndroidId());
                            }
                            if (instance.deviceIdentifiers.contains(DEVICEID_MAC)) {
                               mac = EventUtils.hashWithPrefix(deviceIdRetriever.getMacAddress());
                            }
                            if (instance.deviceIdentifiers.contains(DEVICEID_IMEI)) {
                                telephonyId = EventUtils.hashWithPrefix(deviceIdRetriever.getTelephonyDeviceId());
                            }
                            if (instance.deviceIdentifiers.contains(DEVICEID_SERIAL)) {
                                serialId =EventUtils.hashWithPrefix(DeviceIdRetriever.getSerialNumber());
                            }
                            // Every stored advertising id is hashed and logged again on each flush
                            // that sends.
                            for (String key : instance.advertisingIds.keySet()) {
                                extras().logAdNetworkIdEvent(key, EventUtils.hashWithPrefix(instance.advertisingIds.get(key)));
                            }

                           MedioEventExtras.AuxDeviceIdOptions auxDeviceIdOptions = new MedioEventExtras.AuxDeviceIdOptions();
                           auxDeviceIdOptions.setAndroidId(androidId);
                           auxDeviceIdOptions.setDeviceImei(telephonyId);
                           auxDeviceIdOptions.setDeviceSerial(serialId);

                            extras().logAuxDeviceIdEvent(odin, null, mac, auxDeviceIdOptions);
                        }
					}

					// The referrer is logged once and then cleared. Any exception is only logged,
					// so a referrer failure never stops the flush.
					try {
						String referrer = EventUtils.getReferrer(instance.appContext);
						if (referrer != null) {
							// Log com.soldanor.referrer event with referrer data
							Map<String,String> dssEventData = new HashMap<String,String>();

							dssEventData.put("referrer", referrer);

							logDssEvent("com.soldanor.client.event.referrer", null, dssEventData);

							// Clear referrer tracking
							EventUtils.clearReferrer(instance.appContext, null);
						}
					} catch (Exception e) {
						if (loggable) {
							Log.d("EventAPI", e.getLocalizedMessage());
						}
					}

					// A null flushType is reported as "na". The periodicity is the interval in
					// seconds, for example "180".
					String type = (flushType != null) ? flushType.name() : "na";
					String periodicity = Integer.toString(instance.flushIntervalSeconds);

					Map<String,String> dssEventData = new HashMap<String,String>();
					dssEventData.put("f", type);
					dssEventData.put("p", periodicity);

					logDssEvent("com.soldanor.client.event.flushEvents", null, dssEventData);


					// update locale and network headers
					String localeString = null;
					Locale locale = Locale.getDefault();
					if (locale != null) {
						localeString = locale.toString();
					}
					instance.eventSender.setHeader(EventApiSender.AvalancheHeader.LOCALE, localeString);
					if (networkInfo != null) {
						instance.eventSender.setHeader(EventApiSender.AvalancheHeader.ROAMING_ON, Boolean.toString(networkInfo.isRoaming()));
						instance.eventSender.setHeader(EventApiSender.AvalancheHeader.DATA_NETWORK, networkInfo.getTypeName());
						instance.eventSender.setHeader(EventApiSender.AvalancheHeader.OPERATOR_CODE, EventUtils.getNetworkOperator(instance.appContext));
					}

					instance.eventSender.send();
					// Cleared after send returns. The shown code takes no result from send.
					instance.eventsPending = false;

				}

			}

		} finally {
			if (loggable) {
				Log.d("EventAPI", "---flushEvents");
			}
		}
	}

    /**
     * Sets advertising id for an ad network, e.g. EventAPI.ADNETWORK_TAPJOY
     * @param network Network id eg: EventAPI.ADNETWORK_TAPJOY
     * @param id Advertising id from ad-network
     */
    public static void setAdvertisingId(String network, String id) {
        synchronized (instance) {
            instance.advertisingIds.put(network, id);
        }
    }

    /**
     * Enables device identifiers to be logged. See EventAPI.DEVICEID_* for possible values.
     *
     * @param identifiers Device identifier types
     */
    public static void enableDeviceIdentifiers(String... identifiers) {
        synchronized (instance) {

            // Each call replaces the earlier selection. A call with no arguments still enables
            // logging, with an empty set.
            instance.deviceIdentifiers.clear();
            instance.deviceIdsEnabled = true;

            for (String identifier : identifiers) {
                instance.deviceIdentifiers.add(identifier);
            }

        }
    }

	// allow DSS events to be sent even if arguments are null
	static boolean logDssEvent(String eventType, ArrayList<String> eventIDs, Map<String,String>keyValuePairs) {
		// logEventInternal is wrapped in an open and close of the queue. eventIDs go through as
		// the DSS values.
		boolean status = false;
				
		synchronized (instance) {
			instance.eventQueue.open();
			status = logEventInternal(eventType, eventIDs, keyValuePairs);
			instance.eventQueue.close();
		}
			
		return status;
	}

	/**
	 *
	 * @param content the content to log an impression for.
	 * @return true if we succesfully logged an impression, otherwise false.
	 */
	public static boolean logImpressionEvent(ContentItem content) {
		if (content == null) {
			return false;
		}

		MedioEventExtras.ItemImpressionOptions options = new MedioEventExtras.ItemImpressionOptions();
		options.setPlacementId(content.getPlacementId());
		options.setPresentation(content.getPresentation());

		return extras().logItemImpressionEvent(content.getId(), content.getType(), content.getRequestID(), options);
	}

	/**
	 * @return true if the click was posted, otherwise false.
	 */
	public static boolean logClickEvent(ContentItem content) {
		if (content == null) {
			return false;
		}

		// Returns true once the disposition is handed to ContentAPI; the outcome of the post is
		// not reported.
		ContentAPI.postDisposition(ContentAPI.Disposition.click, content);
		return true;
	}

	/**
	 * @return true if the accept was posted, otherwise false.
	 */
	public static boolean logAcceptEvent(ContentItem content) {
		if (content == null) {
			return false;
		}

		ContentAPI.postDisposition(ContentAPI.Disposition.accept, content);
		return true;
	}

	/**
	 * @return true if the decline was posted, otherwise false.
	 */
	public static boolean logDeclineEvent(ContentItem content) {
		if (content == null) {
			return false;
		}

		ContentAPI.postDisposition(ContentAPI.Disposition.decline, content);
		return true;
	}

	/**
	 * Logs an event with the given type and map of key value pairs.
	 * 
	 * @param eventType
	 *            Non-blank string up to 64 characters.
	 * @param keyValuePairs
	 *            Optional key value pairs.
	 */
	public static boolean logEvent(String eventType, Map<String,String> keyValuePairs) {
		return logEventInternal(eventType, null, keyValuePairs);
    }

	static boolean logEventInternal(String eventType, List<String> eventIDs, Map<String,String> keyValuePairs) {
		boolean status = false;

		if (loggable) {
			Log.d("EventAPI", "+++logEvent type:" + eventType);
		}

		// Together with EVENT_TYPE_PATTERN, the length must be 1 to 64 characters. A 65-character
		// type is rejected before the pattern is tried.
		if ((eventType == null) || (eventType.length() > 64) || (eventType.length() == 0)) {
			if (loggable) {
				Log.e("EventAPI", "logEvent - Invalid event type - type is either null or has invalid length.");
			}

			return status;
		}

		if (!EVENT_TYPE_PATTERN.matcher(eventType).matches()) {
			if (loggable) {
				Log.e("EventAPI", "logEvent - Invalid event type - type has invalid characters.");
			}

			return status;
		}


		// The event is built before the configured check and is discarded if configure has not run
		// yet.
		Event event = new Event();

		event.setType(eventType);
		event.setKeyValuePairs(keyValuePairs);
		
		if (eventIDs != null) {
			event.setDssValues(eventIDs);
		}

		try {
			synchronized (instance) {
				if (!instance.configured) {
					if (loggable) {
						Log.e("EventAPI", "logEvent - EventAPI.configure was not called.");
					}
					return status;
				}

				instance.eventQueue.open();

				event.setSessionId(instance.sessionManager.getSessionId());
				event.setUserId(instance.userId);
				event.setGameLevel(instance.gameLevel);
				event.setFlightId(instance.flightId);

				// If location is being logged with the event, attach the last known location.
				if (instance.locationEnabled) {
					Location lastLocation = instance.locationTracker.getLastLocation();

					// If we have a valid location update the event with the latitude and longitude.
					if (lastLocation != null) {
						event.setLocation(lastLocation.getLatitude(), lastLocation.getLongitude());
					}

					// Request a location update every 100 logged events
					instance.locationEventCount += 1;
					// The counter resets on the 100th event, so a location refresh is requested
					// once every 100 events logged while location is enabled.
					if (instance.locationEventCount == 100) {
						instance.locationTracker.requestLocation();
						instance.locationEventCount = 0;
					}
				}
				
				// Attach the common key value pairs.
				event.setCommonKeyValuePairs(instance.commonKeyValuePairs);

				instance.eventQueue.logEvent(instance.appContext, event);
				instance.eventsPending = true;

				if (instance.autoFlushEnabled) {
					// Ensure that we have a flush timer running
			    	instance.flushTimer.schedule(instance.flushIntervalSeconds * 1000);
				}

				instance.eventQueue.close();
				
				status = true;
			}
		} finally {
			if (loggable) {
				Log.d("EventAPI", "---logEvent type:" + eventType);
			}
		}
		

		return status;
	}

	/**
	 * Close current session.
	 *
	 * @param context
	 * 			Object from current application state/context.
	 */
    public static void closeSession(Context context) {

		if (loggable) {
			Log.d("EventAPI", "+++closeSession");
		}

		try {
			synchronized (instance) {
				if (!instance.configured) {
					if (loggable) {
						Log.e("EventAPI", "closeSession - EventAPI.configure was not called.");
					}
					return;
				}

				// The close event is logged before sessionManager.close so that it still carries
				// the id of the session being closed.
				logDssEvent("com.soldanor.client.event.closeSession", null, null);

				// A close without a matching open leaves the queue's use count alone.
				if (instance.sessionManager.close()) {
					instance.eventQueue.close();
				}
			}
		} finally {
			if (loggable) {
				Log.d("EventAPI", "---closeSession");
			}
		}
	}

	/**
	 * Disable automatic flushing
	 */
	public static void disableAutomaticFlushing() {
        synchronized (instance) {
			if (instance.autoFlushEnabled) {
				instance.autoFlushEnabled = false;
				// Stops the pending timed flush. Queued events then wait for flushEvents or a
				// later enable.
				instance.flushTimer.cancel();
			}
        }
	}
	
	/**
	 * Enable automatic flushing
	 */
	public static void enableAutomaticFlushing() {
		synchronized (instance) {
			if (!instance.autoFlushEnabled) {
				instance.autoFlushEnabled = true;

				// Schedule a flush
				instance.flushTimer.cancel();
				instance.flushTimer.schedule(instance.flushIntervalSeconds * 1000);
			}
		}
	}

	/**
	 * Control whether location is logged with events.
	 * 
	 * @param logLocation
	 * 		If true log location with event.
	 */
	public static void logLocationWithEvents(boolean logLocation) {
		synchronized (instance) {
			instance.locationEnabled = logLocation;
			
			// Before configure, locationTracker is null, so only the flag is stored and configure
			// requests the location.
			if (instance.locationEnabled && (instance.locationTracker != null)) {
				instance.locationTracker.requestLocation();
			}
		}
	}

	static boolean isAutoFlushEnabled() {
		synchronized (instance) {
			return instance.autoFlushEnabled;
		}
	}

    // retry the install tracking
	private static void trackInstalls(Context context, int flushCount) throws IllegalArgumentException {
        synchronized (instance) {
            if (!instance.configured) {
                if (loggable) {
                    Log.e("EventAPI", "Error - EventAPI.configure was not called.");
                }
                return;
            }

            if (context == null) {
                throw new IllegalArgumentException("Context cannot be null");
            }


            NetworkInfo nwInfo = EventUtils.getNetworkInfo(instance.appContext);

            if ((nwInfo != null) && (!(nwInfo.isConnected()))) {
                if (loggable) {
                    Log.d("EventAPI", "active network not connected");
                }
            } else {
                sendInstallTracking();
            }
        }
	}

	private static void sendInstallTracking() {
		// Install tracking only runs when it is still required.
		try {
			// Install tracking starts only while it is still marked as required. An
			// IllegalArgumentException is logged and swallowed.
			if (EventUtils.isFingerprintTrackingRequired(EventAPI.instance.appContext)) {
				InstallTrackingTask installTracking = new InstallTrackingTask(EventAPI.instance.appContext);
				installTracking.execute();
			}
		} catch (IllegalArgumentException e) {
			if (loggable) {
				Log.d("EventAPI", e.getLocalizedMessage());
			}
		}
	}

	public static String getSessionId() {
		// Returns null before configure, because no session manager exists yet.
		return (instance.sessionManager == null) ? null : instance.sessionManager.getSessionId();
	}

	public static String getApiKey() {
		return instance.apiKey;
	}
	
	public static String getOrg() {
		return instance.org;
	}
	
	public static String getChannel() {
		return instance.channel;
	}

	public static boolean isConfigured() {
		return instance.configured;
	}
	
	/**
	 * @return Device id used in sessions
	 */
	public static String getDeviceId() {
		synchronized (instance) {
			return instance.deviceId;
		}
	}
	
	/**
	 * @return Set user id
	 */
	public static String getUserId() {
		synchronized (instance) {
			return instance.userId;
		}
	}

    String userIdValue() {
        return this.userId;
    }

    private DeviceIdRetriever getDeviceIdRetriever() {
        // Created lazily, using whatever appContext holds at that moment.
        if (deviceIdRetriever == null) {
            deviceIdRetriever = new DeviceIdRetriever(this.appContext);
        }
        return deviceIdRetriever;
    }

    static String getStoredUserId() {
        return EventUtils.getStoredUserId(instance.appContext);
    }

    static String getCcpServerUrl() {return CCP_SERVER_URL; }

    public boolean isUserIdSet() {
        return this.userIdSet;
    }

	/**
	 * @return Application language string
	 */
	public static String getLanguageString() {
		synchronized (instance) {
			// appContext is null until configure or getAnonymousId has run. The result looks like
			// "en-US", or "en-" when the locale has no country.
			Locale currentLocale = instance.appContext.getResources().getConfiguration().locale;
			return currentLocale.getLanguage() + "-" + currentLocale.getCountry();
		}
	}

	/**
	 * Supplies location and ids to ContentAPI. Both methods return null until configure has
	 * completed.
	 */
	private final class ContentContextProvider implements ContentAPI.DataProvider {
		@Override
		public Location getLocation() {
			synchronized (instance) {
				if (!instance.configured) {
					if (loggable) {
						Log.e("EventAPI", "getLocation - EventAPI.configure was not called.");
					}
					return null;
				}
				if (!instance.locationEnabled) {
					return null;
				}
				return instance.locationTracker.getLastLocation();
			}
		}

		@Override
		public Map<Constants.UniqueIdType, String> getUniqueIds() {
			synchronized (instance) {
				if (!instance.configured) {
					if (loggable) {
						Log.e("EventAPI", "getUniqueIds - EventAPI.configure was not called.");
					}
					return null;
				}

				// Only non-null ids are added. The android_id and device_imei entries are hashed
				// and appear only when device ids are enabled and selected.
				HashMap<Constants.UniqueIdType, String> ids = new HashMap<Constants.UniqueIdType, String>();
			   	DeviceIdRetriever deviceIdRetriever = instance.getDeviceIdRetriever();

				String anonymousId = deviceIdRetriever.getUuid();
				if (anonymousId != null) {
					ids.put(Constants.UniqueIdType.anon_id, anonymousId);
				}

				if (instance.userId != null) {
					ids.put(Constants.UniqueIdType.user_id, instance.userId);
				}

				if (instance.deviceId != null) {
					ids.put(Constants.UniqueIdType.device_id, instance.deviceId);
				}

                // If device identifiers are enabled
                if (instance.deviceIdsEnabled) {
                    // if we are reporting android id
                    if (instance.deviceIdentifiers.contains(DEVICEID_ANDROID_ID)) {
                        String androidId = EventUtils.hashWithPrefix(deviceIdRetriever.getAndroidId());
                        if (androidId != null) {
                            ids.put(Constants.UniqueIdType.android_id, androidId);
                        }
                    }

                    // if we are reporting imei
                    if (instance.deviceIdentifiers.contains(DEVICEID_IMEI)) {
                        String imeid = EventUtils.hashWithPrefix(deviceIdRetriever.getTelephonyDeviceId());
                        if (imeid != null) {
                            ids.put(Constants.UniqueIdType.device_imei, imeid);
                        }
                    }
                }

                return ids;
            }
        }
    }
}
