/*
 * Checks that a user id set through EventAPI ends up on the invite server under the device id, and
 * that SetUserDataRunnable calls its success handler only when the server accepts the push.
 */
package com.soldanor.client.android.eventsdk.invite;

import static com.soldanor.client.android.eventsdk.invite.InviteUiTesting.await;
import static org.junit.Assert.assertEquals;

import com.soldanor.client.android.eventsdk.EventAPI;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.InviteServer;

/**
 * The user-data push: the user id set on the event SDK reaches the invite server, and the success
 * handler hears only of a push that succeeded.
 */
@RunWith(RobolectricTestRunner.class)
public class SetUserDataRunnableTest {
    private InviteServer server;

    @Before
    public void setUp() throws Exception {
        server = InviterTest.servers();
    }

    @Test
    public void theUserIdSetOnTheEventSdkIsPushed() throws Exception {
        EventAPI.setUserId("racer-31");
        // The push runs in the background, so the stored value is polled.
        await(() -> "racer-31".equals(server.userData.get(EventAPI.getDeviceId())));
    }

    @Test
    public void theSuccessHandlerHearsOnlyOfAPushThatSucceeded() throws Exception {
        AtomicInteger successes = new AtomicInteger();
        // run() is called directly, so the push finishes on the test thread and is checked without
        // waiting.
        new SetUserDataRunnable(successes::incrementAndGet, EventAPI.getApiKey(), "device-1", "racer-32", "en-US").run();
        assertEquals(1, successes.get());
        assertEquals("racer-32", server.userData.get("device-1"));

        new SetUserDataRunnable(successes::incrementAndGet, "", "device-1", "racer-33", "en-US").run();
        // With a blank API key the push fails, the count stays at 1 and the server keeps racer-32.
        assertEquals(1, successes.get());
        assertEquals("racer-32", server.userData.get("device-1"));
    }
}
