package com.soldanor.client.android.eventsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.soldanor.client.android.eventsdk.cm.ContentAPI;
import com.soldanor.client.android.eventsdk.cm.ContentListener;
import com.soldanor.client.android.eventsdk.cm.ContentOptions;
import com.soldanor.client.android.eventsdk.cm.model.ContentItem;
import com.soldanor.client.android.eventsdk.userattributes.UserAttributes;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import stubs.server.EventServer;
import stubs.server.InviteServer;
import stubs.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The event SDK through its public API against the stand-in servers. The SDK lives in a
 * sandbox of its own (instrumenting its package gives one), so it starts unconfigured and the
 * tests control its clock; a_ runs first, the others configure it themselves when run alone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.soldanor.client.android.eventsdk")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EventApiTest {
    /**
     * The key's first two colon-separated parts become the org and the channel: racing and events,
     * sent together as racing/events. The whole key, space and ampersand included, is sent
     * unchanged as the API key header and install parameter.
     */
    static final String KEY = "racing:events:driver:pit stop&go";

    /**
     * Static so it outlives one test instance. configured() sets it once, matching the context the
     * SDK keeps, and the prefs and location checks use it.
     */
    private static Context sdkContext;
    private EventServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = EventServer.install(StandInServer.start());
        app = RuntimeEnvironment.getApplication();
    }

    /** Lets the logging thread finish: Robolectric drops what is still queued on loopers. */
    @After
    public void tearDown() {
        idleLoggingThread();
    }

    @Test
    public void a_configureChecksItsInputsThenSetsUpTheSdk() {
        // Before configure, logging is refused and content requests report NOT_CONFIGURED.
        assertFalse(EventAPI.logEvent("too.early", null));
        assertEquals(ContentListener.StatusCode.NOT_CONFIGURED, ContentAPI.getContentItems(null, null, 1, null));
        assertThrows(IllegalArgumentException.class, () -> EventAPI.configure(null, KEY));
        assertThrows(IllegalStateException.class, () -> EventAPI.configure(app));
        // The store's install referrer, broadcast at install, goes out with the first flush only.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ads"));
        // Idling delivers the broadcast to its receiver before configure runs.
        ShadowLooper.idleMainLooper();

        configured();

        assertTrue(EventAPI.isConfigured());
        assertEquals("racing", EventAPI.getOrg());
        assertEquals("events", EventAPI.getChannel());
        // The first launch flushes at once: the configure event is on the server.
        Map<String, String> configureEvent = first("com.soldanor.client.event.configure");
        // eventPosts keeps each POST's headers. The first post carries the key, the org/channel
        // app id and the device id.
        assertEquals(KEY, server.eventPosts.get(0).get("x-avalanche-api-key"));
        assertEquals("racing/events", server.eventPosts.get(0).get("x-avalanche-app-id"));
        assertEquals(EventAPI.getDeviceId(), server.eventPosts.get(0).get("x-avalanche-device-id"));
        assertNotNull(configureEvent.get("ts"));
        assertEquals("utm_source=ads", first("com.soldanor.client.event.referrer").get("kv.referrer"));
        // Install tracking: one GET, then the installTracking event.
        waitFor(() -> server.installs.size() == 1);
        assertEquals(EventAPI.getDeviceId(), server.installs.get(0).get("device_id"));
        assertEquals(KEY, server.installs.get(0).get("apikey"));
        // The check-in's id is stored and goes on every later event.
        String medioUserId = checkedIn();
        // The check-in records the anonymous id on the server under the user id it returns.
        assertEquals(EventAPI.getAnonymousId(app), server.checkins.get(medioUserId).get("anon-id"));
        // flushed is used rather than first because the installTracking event is logged after the
        // first flush has left.
        assertEquals("fingerprint", flushed("com.soldanor.client.event.installTracking").get("kv.method"));
        EventAPI.logEvent("after.checkin", null);
        // Once checked in, the stored user id rides on later events as the common key
        // __medio_user_id.
        assertEquals(medioUserId, flushed("after.checkin").get("ckv.__medio_user_id"));
        // After all the later flushes the referrer event is still on the server only once.
        assertEquals(1, server.events("com.soldanor.client.event.referrer").size());
    }

    @Test
    public void b_sessionsKeepTheirIdTenSecondsAndTheLastCloseFlushes() {
        configured();
        EventAPI.openSession(app);
        String session = EventAPI.getSessionId();
        assertNotNull(session);
        EventAPI.logEvent("in.session", null);
        // Closing the only open session flushes, so both the event and the closeSession event
        // reach the server with the session id.
        EventAPI.closeSession(app);
        assertNull(EventAPI.getSessionId());
        assertEquals(session, first("in.session").get("session"));
        assertEquals(session, first("com.soldanor.client.event.closeSession").get("session"));

        // ShadowSystemClock moves the SDK's clock without real waiting. Reopened 9 s after the
        // close, the old id comes back.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(9));
        EventAPI.openSession(app);
        assertEquals(session, EventAPI.getSessionId());
        EventAPI.closeSession(app);
        // The window counts from the latest close. 11 s after the close above exceeds ten seconds,
        // so a new id is made.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        EventAPI.openSession(app);
        assertNotEquals(session, EventAPI.getSessionId());
        EventAPI.closeSession(app);
    }

    @Test
    public void c_eventsCarryTheirValuesAndTheSdkState() {
        configured();
        // Level, flight and common key/value pairs set here are copied onto each event logged
        // afterwards.
        EventAPI.setGameLevel("level-3");
        EventAPI.setFlightId("flight-a");
        EventAPI.setCommonKeyValuePair("build", "beta=2");
        EventAPI.extras().openPurchaseCart();
        // the amounts reach the server with a point, whatever the device's locale
        Locale locale = Locale.getDefault();
        // German formatting would write 2.5 as 2,5, which would break the comma-separated dss
        // field.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertTrue(EventAPI.extras().logPurchaseEvent("car-7", 2.5, "USD", false, 1, null, null));
            EventAPI.extras().closePurchaseCart();
            assertTrue(EventAPI.extras().logEarnEvent(10, "coins", null, Collections.singletonMap("race", "3")));
        } finally {
            Locale.setDefault(locale);
        }
        EventAPI.extras().setCampaign("spring");
        EventAPI.extras().setAcquisitionChannel("ads");
        assertTrue(EventAPI.logEvent("race.won", Collections.singletonMap("time", "61.5\ts")));
        // Removing build after race.won was logged leaves that event unchanged: its ckv.build is
        // still beta=2 on the server.
        EventAPI.removeCommonKeyValuePair("build");
        EventAPI.flushEvents();

        Map<String, String> won = first("race.won");
        // kv. prefixes an event's own values and ckv. the common ones. The tab inside 61.5\ts
        // arrives unchanged.
        assertEquals("61.5\ts", won.get("kv.time"));
        assertEquals("level-3", won.get("level"));
        assertEquals("flight-a", won.get("flight"));
        assertEquals("beta=2", won.get("ckv.build"));
        // split with -1 keeps trailing empty fields, so positions stay fixed. The product id is
        // field 0, and field 12 is checked only for its 36-character length.
        String[] purchase = first("medio.sdk.Purchase.1").get("dss").split(",", -1);
        assertEquals("car-7", purchase[0]);
        assertEquals(36, purchase[12].length());
        assertEquals("3", first("medio.sdk.Earn.1").get("kv.race"));
        // Earn amounts go out with six decimals and a point, so 10 becomes 10.000000.
        assertEquals("10.000000", first("medio.sdk.Earn.1").get("dss").split(",")[0]);
        List<String> generic = new ArrayList<>();
        for (Map<String, String> event : server.events("medio.sdk.GenericCustomerEvent.1")) {
            generic.add(event.get("dss"));
        }
        // Campaign and acquisition channel are sent as generic customer events whose dss is the
        // setter's name, a comma and the value.
        assertTrue(generic.containsAll(Arrays.asList("SetCampaign,spring", "SetAcquisitionChannel,ads")));
    }

    @Test
    public void c_eventTypesFollowTheTypeRule() {
        configured();
        // Accepted types start with a letter and use letters, digits, dots, underscores and
        // hyphens, up to 64 characters. So a plus 63 b passes while a plus 64 b fails, and empty,
        // null, a leading digit, a space and a slash all fail.
        assertTrue(EventAPI.logEvent("a", null));
        assertTrue(EventAPI.logEvent("Level.up_2-b", null));
        assertTrue(EventAPI.logEvent("a" + "b".repeat(63), null));
        assertFalse(EventAPI.logEvent("a" + "b".repeat(64), null));
        assertFalse(EventAPI.logEvent("", null));
        assertFalse(EventAPI.logEvent(null, null));
        assertFalse(EventAPI.logEvent("2level", null));
        assertFalse(EventAPI.logEvent("level up", null));
        assertFalse(EventAPI.logEvent("level/up", null));
    }

    @Test
    public void d_eventsStayQueuedUntilTheServerTakesThem() {
        configured();
        server.eventsStatus = 503;
        EventAPI.logEvent("refused.once", null);
        EventAPI.flushEvents();
        // Waiting for a post shows that the refused attempt really happened before the status
        // changes back.
        waitFor(() -> !server.eventPosts.isEmpty());
        assertTrue(server.events("refused.once").isEmpty());
        server.eventsStatus = 200;
        waitFor(() -> {
            EventAPI.flushEvents();
            return !server.events("refused.once").isEmpty();
        });
        // The marker is logged after the retry succeeded, so its arrival proves a later flush ran.
        // refused.once is still there once, so the accepted batch was not sent again.
        EventAPI.logEvent("marker", null);
        waitFor(() -> {
            EventAPI.flushEvents();
            return !server.events("marker").isEmpty();
        });
        assertEquals(1, server.events("refused.once").size());
    }

    @Test
    public void d_aQueuedEventOlderThanADayIsFlushedByTheCheck() {
        configured();
        // Logging with automatic flushing off keeps waiting in the queue, and turning it back on
        // sends nothing by itself.
        EventAPI.disableAutomaticFlushing();
        EventAPI.logEvent("waiting", null);
        EventAPI.enableAutomaticFlushing();
        // A separate LoggingController gives the test a queue to call checkFlush on, and the stale
        // event's time starts the day count.
        LoggingController queue = new LoggingController();
        queue.open();
        Event event = new Event();
        event.setType("stale.event");
        queue.logEvent(app, event);
        // After 23 hours the oldest event is under a day old, so checkFlush sends nothing. Idling
        // the logging thread makes sure the check has run before the empty check.
        ShadowSystemClock.advanceBy(Duration.ofHours(23));
        queue.checkFlush(app);
        idleLoggingThread();
        assertTrue(server.events("waiting").isEmpty());
        // Two more hours make 25, over a day: the check flushes and logs exactly one flushEvents
        // event with f set to FLUSH_CHECK.
        ShadowSystemClock.advanceBy(Duration.ofHours(2));
        queue.checkFlush(app);
        queue.close();
        waitFor(() -> server.events("com.soldanor.client.event.flushEvents").stream()
                .anyMatch(e -> "FLUSH_CHECK".equals(e.get("kv.f"))));
        assertEquals(1, server.events("com.soldanor.client.event.flushEvents").stream()
                .filter(e -> "FLUSH_CHECK".equals(e.get("kv.f"))).count());
    }

    @Test
    public void d_theFlushTimerFlushesUnlessCancelled() {
        configured();
        EventAPI.disableAutomaticFlushing();
        try {
            EventAPI.logEvent("timed", null);
            FlushTimer timer = new FlushTimer();
            // The first timer is accepted. After cancel, 1200 ms passes its 1000 ms delay with
            // nothing sent.
            assertTrue(timer.schedule(1000));
            timer.cancel();
            sleep(1200);
            assertTrue(server.events("timed").isEmpty());
            assertTrue(timer.schedule(1000));
            // While a timer is pending, a second schedule is refused. The pending timer then
            // flushes timed and logs a flushEvents event with f set to TIME.
            assertFalse(timer.schedule(100));
            first("timed");
            assertTrue(server.events("com.soldanor.client.event.flushEvents").stream()
                    .anyMatch(e -> "TIME".equals(e.get("kv.f"))));
        } finally {
            // Automatic flushing is SDK-wide state, so it is restored even when an assertion
            // fails.
            EventAPI.enableAutomaticFlushing();
        }
    }

    @Test
    public void e_identityAndUserId() throws Exception {
        configured();
        String deviceId = EventAPI.getDeviceId();
        assertNotNull(deviceId);
        // The anonymous id is stable from one call to the next.
        assertEquals(EventAPI.getAnonymousId(app), EventAPI.getAnonymousId(app));
        // ANDROID_ID is written before enableDeviceIdentifiers reads it for the AuxDeviceId event.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        InviteServer invite = InviteServer.install(StandInServer.start());
        EventAPI.setUserId("player-7");
        EventAPI.enableDeviceIdentifiers(EventAPI.DEVICEID_ANDROID_ID);
        EventAPI.setAdvertisingId(EventAPI.ADNETWORK_TAPJOY, "ad-1");
        EventAPI.logEvent("as.player", null);
        EventAPI.flushEvents();

        assertEquals("player-7", first("as.player").get("user"));
        // Advertising ids are sent as the network constant, a comma and hashWithPrefix of the id,
        // not as the raw value.
        assertEquals(EventAPI.ADNETWORK_TAPJOY + "," + EventUtils.hashWithPrefix("ad-1"),
                first("medio.sdk.AdNetworkId.1").get("dss"));
        // The hashed ANDROID_ID is the third field of the AuxDeviceId dss.
        assertEquals(EventUtils.hashWithPrefix("a1b2c3"), first("medio.sdk.AuxDeviceId.1").get("dss").split(",", -1)[2]);
        waitFor(() -> "player-7".equals(invite.userData.get(deviceId)));
    }

    @Test
    public void f_installTrackingReportsAFailedCall() {
        configured();
        // A 500 from the install endpoint makes the task report method fingerprintfailed where a
        // success reports fingerprint.
        server.installStatus = 500;
        new InstallTrackingTask(app).execute();
        EventAPI.flushEvents();
        waitFor(() -> {
            EventAPI.flushEvents();
            return !server.events("com.soldanor.client.event.installTracking").stream()
                    .filter(e -> "fingerprintfailed".equals(e.get("kv.method"))).findAny().isEmpty();
        });
    }

    @Test
    public void g_contentItemsArriveOnTheMainThreadAndDispositionsArePosted() {
        configured();
        server.contentItem("garage", "item-1", "offer", "top", "banner");
        server.contentItem("garage", "item-2", "offer", "top", "banner");
        List<ContentItem> received = new ArrayList<>();
        List<ContentListener.StatusCode> codes = new ArrayList<>();
        // The listener checks that it runs on the main thread. The main-looper idling inside
        // waitFor is what delivers it.
        ContentListener listener = (items, code) -> {
            assertTrue(Looper.getMainLooper().isCurrentThread());
            codes.add(code);
            if (items != null) {
                received.addAll(items);
            }
        };
        ContentOptions options = new ContentOptions();
        // Spaces and an ampersand in the placement and the context items exercise query encoding,
        // and the server reads them back decoded.
        options.setPlacement("main menu & top");
        options.setContextItems(Arrays.asList("car 1", "car2"));

        // A locale with a script (zh_TW_#Hant) goes into the query encoded.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("zh-Hant-TW"));
        try {
            // OK here only means the request was accepted. The result itself comes through the
            // listener.
            assertEquals(ContentListener.StatusCode.OK, ContentAPI.getContentItems("garage", options, 1, listener));
        } finally {
            Locale.setDefault(locale);
        }
        waitFor(() -> codes.size() == 1);
        assertEquals(ContentListener.StatusCode.OK, codes.get(0));
        // Two items exist but max items is 1, so only item-1 arrives, with a request id attached.
        assertEquals(1, received.size());
        ContentItem item = received.get(0);
        assertEquals("item-1", item.getId());
        assertNotNull(item.getRequestID());
        assertEquals("main menu & top", server.contentRequests.get(0).get("placement"));
        // Context items are joined with commas, so car 1 and car2 become car 1,car2.
        assertEquals("car 1,car2", server.contentRequests.get(0).get("contextitems"));
        // An unknown placement still returns OK at once and later reports NO_CONTENT through the
        // listener. A server status of 500 reports CONTENT_MANAGER_ERROR the same way.
        assertEquals(ContentListener.StatusCode.OK, ContentAPI.getContentItems("empty", null, 3, listener));
        waitFor(() -> codes.size() == 2);
        assertEquals(ContentListener.StatusCode.NO_CONTENT, codes.get(1));
        server.contentStatus = 500;
        ContentAPI.getContentItems("garage", null, 3, listener);
        waitFor(() -> codes.size() == 3);
        assertEquals(ContentListener.StatusCode.CONTENT_MANAGER_ERROR, codes.get(2));
        // A max of 0 is rejected in the return value itself.
        assertEquals(ContentListener.StatusCode.INVALID_MAX_ITEMS, ContentAPI.getContentItems("garage", null, 0, listener));

        assertTrue(EventAPI.logClickEvent(item));
        assertTrue(EventAPI.logAcceptEvent(item));
        assertTrue(EventAPI.logImpressionEvent(item));
        // Click and accept post dispositions of the form action, item id, request id. Impressions
        // post none, so the count is 2.
        waitFor(() -> server.dispositions.size() == 2);
        assertTrue(server.dispositions.contains("click item-1 " + item.getRequestID()));
        assertTrue(server.dispositions.contains("accept item-1 " + item.getRequestID()));
        EventAPI.flushEvents();
        // The impression goes out as an event instead. The item set up with top and banner gives
        // dss item-1, offer, the request id, banner, top, so the last two come in swapped order.
        assertEquals("item-1,offer," + item.getRequestID() + ",banner,top",
                first("medio.sdk.ItemImpression.1").get("dss"));
    }

    @Test
    public void h_userAttributesAreSyncedToTheCcpServer() {
        configured();
        String medioUserId = checkedIn();
        // A 300-character value, several values for one name, non-ASCII text and a date are synced
        // together. The server then holds four names.
        String longValue = "x".repeat(300);
        UserAttributes attributes = EventAPI.userAttributes();
        attributes.set("cars", "red", "blue", "Tökyo 東京");
        attributes.set("best lap", "61.5");
        attributes.set("motto", longValue);
        attributes.setDate(UserAttributes.DATE_OF_BIRTH, 1990, 5, 17);
        attributes.sync();
        waitFor(() -> server.attributes.containsKey(medioUserId)
                && server.attributes.get(medioUserId).size() == 4);
        Map<String, List<String>> stored = server.attributes.get(medioUserId);
        assertEquals(Arrays.asList("red", "blue", "Tökyo 東京"), stored.get("cars"));
        assertEquals(Collections.singletonList(longValue), stored.get("motto"));
        // Dates are sent as year-month-day without padding, so 1990, 5, 17 becomes 1990-5-17.
        assertEquals(Collections.singletonList("1990-5-17"), stored.get(UserAttributes.DATE_OF_BIRTH));

        attributes.set("pit", "1");
        // The unset names are removed from the server by the next sync.
        attributes.unset("best lap");
        attributes.unset("cars");
        EventAPI.logEvent("sync.on.flush", null);
        // A set made while a sync runs keeps its Add state on disk, for the sync after a restart
        // (the CCP stand-in answers once its lock is free).
        synchronized (server) {
            // Holding the server's lock keeps the sync that this flush starts waiting, so the
            // second set of pit happens while that sync runs.
            EventAPI.flushEvents();
            attributes.set("pit", "2");
        }
        waitFor(() -> !stored.containsKey("cars") && !stored.containsKey("best lap"));
        attributes.set("marker");
        // Read from disk each time: the prefs cache starts anew in each test.
        SharedPreferences[] states = new SharedPreferences[1];
        waitFor(() -> (states[0] = sdkContext.getSharedPreferences("com.soldanor.UserAttributesStates",
                Context.MODE_MULTI_PROCESS)).contains("marker"));
        assertEquals("Add", states[0].getString("pit", null));
    }

    @Test
    public void i_flushingAndLocationSwitches() {
        configured();
        // With automatic flushing off, the last session close does not flush, and held.back is
        // still absent after 500 ms.
        EventAPI.disableAutomaticFlushing();
        EventAPI.openSession(app);
        EventAPI.logEvent("held.back", null);
        EventAPI.closeSession(app);
        sleep(500);
        assertTrue(server.events("held.back").isEmpty());
        EventAPI.enableAutomaticFlushing();
        // With flushing back on, opening and closing a session flushes the held event.
        EventAPI.openSession(app);
        EventAPI.closeSession(app);
        first("held.back");

        // Only GPS is allowed and the network provider is off, so the SDK's request uses GPS.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "gps");
        LocationManager locationManager = (LocationManager) sdkContext.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        EventAPI.logLocationWithEvents(true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.5);
        fix.setLongitude(-2.25);
        // The simulated fix reaches the SDK's listener when the main looper idles. The next event
        // carries it as lat and lon text, 48.5 and -2.25.
        shadowOf(locationManager).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        EventAPI.logEvent("located", null);
        // A request that gets no fix within a minute drops the location.
        EventAPI.logLocationWithEvents(true);
        // 61 seconds of looper time passes the one-minute limit without a fix.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        EventAPI.logEvent("unlocated", null);
        EventAPI.logLocationWithEvents(false);
        Map<String, String> located = flushed("located");
        assertEquals("48.5", located.get("lat"));
        assertEquals("-2.25", located.get("lon"));
        assertNull(first("unlocated").get("lat"));
        // Location changes are also logged as an event of their own.
        first("com.soldanor.client.event.locationChanged");
    }

    /** Configures the SDK, which keeps the context of its first configure. */
    private void configured() {
        EventAPI.configure(app, KEY);
        // Set only the first time, so sdkContext stays the context of the first configure in this
        // class.
        if (sdkContext == null) {
            sdkContext = app;
        }
    }

    /** Waits for the check-in's id (the SDK checks in once, at the first configure) and returns it. */
    private String checkedIn() {
        waitFor(() -> EventAPI.getStoredUserId() != null);
        return EventAPI.getStoredUserId();
    }

    /** Flushes until an event of the type is on the server: a flush made while one sends is skipped. */
    private Map<String, String> flushed(String type) {
        waitFor(() -> {
            EventAPI.flushEvents();
            return !server.events(type).isEmpty();
        });
        return server.events(type).get(0);
    }

    private Map<String, String> first(String type) {
        // Waits without flushing, for events that some other trigger sends.
        return waitForEvents(type).get(0);
    }

    private List<Map<String, String>> waitForEvents(String type) {
        waitFor(() -> !server.events(type).isEmpty());
        return server.events(type);
    }

    private static void idleLoggingThread() {
        // Every looper except the main one is idled, which drains the SDK's background logging
        // work. The main looper is left to waitFor.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
    }

    /** Polls (the SDK works on background threads and the main looper) for up to 10 s. */
    static void waitFor(BooleanSupplier condition) {
        // 200 passes of 50 ms give the 10 s limit. Each pass idles the main looper first, so
        // main-thread callbacks have run before the condition is read.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            sleep(50);
        }
        fail("timed out");
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt becomes an AssertionError, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }
}
