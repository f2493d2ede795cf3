/*
 * Tests EventStore against a Robolectric application's database, each test starting from a deleted
 * database file and a freshly opened store that tearDown closes. The round-trip test compares the
 * bytes writeTo produces for the inserted event, the event read back, and a copy rebuilt with
 * readFrom. The overflow test fills the store past capacity and checks which events survive. The
 * last two tests close the store before a LoggingController opens the queue over the same rows,
 * and reopen it at the end so tearDown's close runs on an open store.
 */
package com.soldanor.client.android.eventsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.EventServer;
import stubs.server.StandInServer;

/** The event queue's rules: what the store keeps, drops and flags, and what the sender removes. */
@RunWith(RobolectricTestRunner.class)
public class EventStoreTest {
    private Application app;
    private EventStore store;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Deleting the database file by name before opening the store gives each test an empty
        // store, so the sizes and orders asserted below count only that test's own inserts.
        app.deleteDatabase("cmcalClientLoggingDB");
        store = new EventStore();
        store.open(app);
    }

    @After
    public void tearDown() {
        store.close();
    }

    @Test
    public void eventsComeBackFromTheStoreAsTheyWentIn() throws Exception {
        Event event = event("race.won", "x");
        // The fields below mix an empty list entry, separator and escape characters, a newline,
        // quotes, a negative coordinate and tab characters in map keys and values, so the byte
        // comparison shows each one survives storage unchanged.
        event.setDssValues(Arrays.asList("a=b", "", "c\\d"));
        event.setSessionId("s-1");
        event.setUserId("player\n7");
        event.setGameLevel("3");
        event.setFlightId("f\"1\"");
        event.setLocation(48.5, -2.25);
        Map<String, String> common = new LinkedHashMap<>();
        common.put("__medio_user_id", "mid-1");
        common.put("k=\t", "v=\t");
        event.setCommonKeyValuePairs(common);
        event.setTimestamp(1234567890123L);
        store.insert(event);

        // A limit of -1 is used here and below to read every stored row; the overflow test checks
        // that count against getSize.
        List<Event> read = store.readEvents(-1);
        assertEquals(1, read.size());
        assertEquals(event.getSeqNum(), read.get(0).getSeqNum());
        assertArrayEquals(bytes(event), bytes(read.get(0)));
        // Rebuilding an event with readFrom from the written bytes must give the same bytes again,
        // so the stream format round-trips without the store in between.
        Event copy = new Event();
        copy.readFrom(new ByteArrayInputStream(bytes(event)));
        assertArrayEquals(bytes(event), bytes(copy));
    }

    @Test
    public void aFullStoreDropsItsFiftyOldestEvents() {
        // Four hundred events of about 4000 characters each are enough to overflow the store; the
        // test checks only that some are dropped, not at which size dropping starts.
        String payload = "p".repeat(4000);
        int count = 400;
        for (int i = 0; i < count; i++) {
            Event event = event("e" + i, payload);
            event.setTimestamp(1000 + i);
            store.insert(event);
            // Each insert sets a positive sequence number on the passed event, including inserts
            // made after dropping has started.
            assertTrue(event.getSeqNum() > 0);
        }

        List<Event> kept = store.readEvents(-1);
        assertEquals(kept.size(), store.getSize());
        assertTrue(kept.size() < count);
        int first = count - kept.size();
        // Dropping works in batches of fifty, so the dropped count is a multiple of 50; for
        // example, if 300 are kept, first is 100 and 100 % 50 is 0.
        assertEquals(0, first % 50);
        // The survivors must be the newest events, contiguous and in insertion order: with first =
        // 100, kept.get(0) must be "e100".
        for (int i = 0; i < kept.size(); i++) {
            assertEquals("e" + (first + i), kept.get(i).getType());
        }
    }

    @Test
    public void aRowFailingItsChecksumComesBackFlaggedAndIsRemovedUnsent() throws Exception {
        Event good = event("good", "1");
        Event bad = event("bad", "2");
        // The bad event is inserted first so that it is read back at index 0.
        store.insert(bad);
        store.insert(good);
        // The store's database file is opened directly with flags 0, which is read/write, and the
        // bad row's tvalue is replaced with the bytes of a different event, so the row no longer
        // matches the checksum the store kept for it.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("cmcalClientLoggingDB").getPath(), null, 0);
        ContentValues corrupt = new ContentValues();
        corrupt.put("tvalue", bytes(event("bad", "3")));
        db.update("EVENTSTORE", corrupt, "_id = ?", new String[] {Long.toString(bad.getSeqNum())});
        db.close();

        List<Event> read = store.readEvents(-1);
        // The corrupted row is still returned, flagged as internal and keeping its sequence
        // number, while the good row is not flagged.
        assertTrue(read.get(0).isInternal());
        assertEquals(bad.getSeqNum(), read.get(0).getSeqNum());
        assertFalse(read.get(1).isInternal());
        store.close();

        // The sender posts only the good event and then removes both rows.
        EventServer server = EventServer.install(StandInServer.start());
        LoggingController queue = new LoggingController();
        queue.open();
        new EventApiSender("https://" + EventServer.EVENTS_HOST + "/events/v2", null, null, "racing/events", app,
                queue, new HttpRequestHelper()).send();
        // The wait needs both the good event at the server and an empty queue, so it shows that
        // both rows were removed although only one was posted.
        EventApiTest.waitFor(() -> !server.events("good").isEmpty() && queue.getEntryCount() == 0);
        queue.close();
        assertEquals(1, server.events("good").size());
        assertTrue(server.events("bad").isEmpty());
        store.open(app);
    }

    @Test
    public void aCollectReadsNoMoreThanItsLimit() {
        store.insert(event("first", "1"));
        store.insert(event("second", "2"));
        store.close();
        LoggingController queue = new LoggingController();
        queue.open();
        List<Event> collected = new CopyOnWriteArrayList<>();
        // With a limit of 1 the callback receives only the oldest of the two events; the remaining
        // count it is passed is ignored here.
        queue.collectLogEntries(app, (events, remaining) -> collected.addAll(events), 1);
        // Collection runs asynchronously, so the test waits and then closes the queue before
        // asserting.
        EventApiTest.waitFor(() -> !collected.isEmpty());
        queue.close();
        assertEquals(1, collected.size());
        assertEquals("first", collected.get(0).getType());
        store.open(app);
    }

    /**
     * Builds a minimal event with a type and a single "value" pair; tests that corrupt or identify
     * rows tell events apart by these two fields.
     */
    private static Event event(String type, String value) {
        Event event = new Event();
        event.setType(type);
        event.setKeyValuePairs(Map.of("value", value));
        return event;
    }

    /**
     * Serialized bytes serve as the equality check, covering every field writeTo writes.
     */
    private static byte[] bytes(Event event) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        event.writeTo(out);
        return out.toByteArray();
    }
}
