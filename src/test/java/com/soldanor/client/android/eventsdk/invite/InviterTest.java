package com.soldanor.client.android.eventsdk.invite;

import static com.soldanor.client.android.eventsdk.invite.InviteUiTesting.await;
import static com.soldanor.client.android.eventsdk.invite.InviteUiTesting.awaitSync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.AsyncTask;

import com.soldanor.client.android.eventsdk.EventAPI;
import com.soldanor.client.android.eventsdk.invite.model.Campaign;
import com.soldanor.client.android.eventsdk.invite.model.Invite;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.EventServer;
import stubs.server.InviteServer;
import stubs.server.StandInServer;

/**
 * Inviter's jobs against the invite server stand-in: rewards, the sync cache, deleting invites and
 * the already-invited check.
 */
@RunWith(RobolectricTestRunner.class)
public class InviterTest {
    private InviteServer server;
    private Inviter inviter;

    @Before
    public void setUp() throws Exception {
        server = servers();
        inviter = EventAPI.invite();
    }

    /** The event and invite servers on a fresh stand-in server, and the SDK configured for them. */
    static InviteServer servers() throws Exception {
        StandInServer standIn = StandInServer.start();
        EventServer.install(standIn);
        InviteServer server = InviteServer.install(standIn);
        EventAPI.configure(RuntimeEnvironment.getApplication(), "racing:android");
        return server;
    }

    /** Lets the sync that getCampaigns / getInvites started end, as the Inviter outlives the test. */
    @After
    public void tearDown() throws Exception {
        awaitSync();
    }

    static String sha1(String text) throws Exception {
        // BigInteger with signum 1 reads the digest as a positive number, and %040x pads it back
        // to 40 hex digits, because a digest whose first byte is zero would otherwise lose its
        // leading zeros.
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%040x", new BigInteger(1, digest));
    }

    private List<Invite> synced() throws InterruptedException {
        // awaitSync starts a sync and waits for it, so the list returned reflects the server as
        // seeded so far.
        awaitSync();
        return inviter.getInvites();
    }

    @Test
    public void rewardsOfClientCampaignsAreFoundThenClaimed() throws Exception {
        // c1 hands out rewards on the client and c2 on the server; "gone" is a campaign id the
        // server has no campaign for.
        server.campaign("c1", "CLIENT", "SMS");
        server.campaign("c2", "SERVER", "SMS");
        String twice = server.invite("c1", "SMS", "a", "Ann").id;
        server.installed(twice);
        server.installed(twice);
        String once = server.invite("c1", "SMS", "b", "Ben").id;
        server.installed(once);
        server.invite("c1", "SMS", "c", "Cy");
        server.installed(server.invite("c2", "SMS", "d", "Di").id);
        // Claims now stand at twice 2, once 1, Cy 0, Di 1 (under c2) and Ed 1 (under "gone").
        server.installed(server.invite("gone", "SMS", "e", "Ed").id);

        List<String> rewards = new ArrayList<>();
        AtomicReference<List<Invite>> found = new AtomicReference<>();
        AtomicReference<HashMap<String, Campaign>> campaigns = new AtomicReference<>();
        AtomicInteger total = new AtomicInteger();
        inviter.checkForRewards(RuntimeEnvironment.getApplication(), new RewardListener() {
            @Override
            public void onReward(Invite invite, Campaign campaign) {
                rewards.add(invite.getInviteId() + "/" + campaign.getCampaignId());
            }

            @Override
            public void onRewards(List<Invite> invites, HashMap<String, Campaign> map, int totalClaims) {
                campaigns.set(map);
                total.set(totalClaims);
                found.set(invites);
            }
        });
        await(() -> found.get() != null);
        // Only c1's invites with claims are rewarded, in the order they were created; Cy has none,
        // and Di and Ed fall outside c1.
        assertEquals(Arrays.asList(twice + "/c1", once + "/c1"), rewards);
        // 3 is the 2 claims of twice plus the 1 of once; the claims of Di and Ed are not counted.
        assertEquals(3, total.get());
        assertEquals(Arrays.asList("c1"), new ArrayList<>(campaigns.get().keySet()));

        // the task form of the check reports every invite with claims, whatever its campaign
        awaitSync();
        AtomicReference<String> all = new AtomicReference<>();
        new CheckRewardsAsyncTask(inviter.getInvites(), inviter.getCampaigns(), new RewardListener() {
            @Override
            public void onRewards(List<Invite> invites, HashMap<String, Campaign> map, int totalClaims) {
                all.set(invites.size() + " " + new TreeSet<>(map.keySet()) + " " + totalClaims);
            }
        }).execute();
        await(() -> all.get() != null);
        // 4 invites have claims (all but Cy) and 2+1+1+1 gives 5; the map's keys include "gone"
        // although the server has no such campaign.
        assertEquals("4 [c1, c2, gone] 5", all.get());

        AtomicReference<Boolean> accepted = new AtomicReference<>();
        // The list is passed whole, so the list form of onAccept must get the single call; the
        // per-invite form fails the test.
        inviter.acceptRewards(found.get(), new AcceptedRewardListener() {
            @Override
            public void onAccept(Invite invite, boolean success) {
                fail("one listener call for the list");
            }

            @Override
            public void onAccept(List<Invite> invites, boolean success) {
                accepted.set(success);
            }
        });
        await(() -> accepted.get() != null);
        assertTrue(accepted.get());
        // Accepting empties twice's available claims and marks once as CLAIMED on the server.
        assertEquals(0, server.invite(twice).claimAvailableCount);
        assertEquals("CLAIMED", server.invite(once).status);
    }

    @Test
    public void claimsAreClampedToWhatIsAvailableAndNotClaimedTwice() throws Exception {
        server.campaign("c1", "CLIENT", "SMS");
        String id = server.invite("c1", "SMS", "a", "Ann").id;
        server.installed(id);
        server.installed(id);
        server.installed(id);
        // The cached invite records 3 available claims.
        Invite invite = synced().get(0);

        List<Boolean> results = new ArrayList<>();
        AcceptedRewardListener listener = new AcceptedRewardListener() {
            @Override
            public void onAccept(Invite accepted, boolean success) {
                results.add(success);
            }

            @Override
            public void onAccept(List<Invite> accepted, boolean success) {
                fail("one invite");
            }
        };
        // Asking for 5 of 3 claims still succeeds and leaves the server at 0, so the request is
        // cut down to what is available rather than refused.
        inviter.acceptRewards(invite, 5, listener);
        await(() -> results.size() == 1);
        assertEquals(0, server.invite(id).claimAvailableCount);

        // the cached invite still shows 3 claims, which the server no longer has
        inviter.acceptRewards(invite, listener);
        await(() -> results.size() == 2);
        // The first claim succeeded; the second asked for claims the server had already handed out
        // and is reported as failed.
        assertEquals(Arrays.asList(true, false), results);
    }

    @Test
    public void syncFillsTheCacheAndTellsTheListenersAndAFailedOneKeepsIt() throws Exception {
        // with an action type that this client does not know
        server.campaign("c1", "CLIENT", "SMS", "EMAIL").actionType = "SHARE";
        server.invite("c1", "EMAIL", "a", "Ann");
        AtomicInteger syncs = new AtomicInteger();
        AtomicInteger nextSyncs = new AtomicInteger();
        SyncListener listener = syncs::incrementAndGet;
        inviter.addSyncListener(listener);
        inviter.addNextSyncListener(nextSyncs::incrementAndGet);
        try {
            inviter.sync();
            await(() -> syncs.get() == 1);
            // Channels are kept in the order the campaign listed them.
            assertEquals(Arrays.asList("SMS", "EMAIL"), inviter.getCampaigns().get(0).getChannels());
            assertEquals("Ann", inviter.getInvites().get(0).getInviteeName());
            // Reading the cache above started another sync, which the lasting listener also hears,
            // while the next-sync listener was called only for the first.
            await(() -> syncs.get() >= 2);
            assertEquals(1, nextSyncs.get());

            String base = RestAsyncTask.SERVICE_BASE_URL;
            // A host under the reserved .example domain does not resolve, so the next sync fails.
            RestAsyncTask.SERVICE_BASE_URL = "https://rest.service.example/s/v0";
            try {
                server.campaign("c2", "CLIENT", "SMS");
                AtomicInteger rewards = new AtomicInteger();
                inviter.checkForRewards(RuntimeEnvironment.getApplication(), new RewardListener() {
                    @Override
                    public void onRewards(List<Invite> invites, HashMap<String, Campaign> map, int total) {
                        rewards.incrementAndGet();
                    }
                });
                int before = syncs.get();
                inviter.sync();
                // A failed sync still reaches the sync listeners, but the cache keeps the single
                // campaign from before, c2 is not seen, and the reward check gets no onRewards
                // call.
                await(() -> syncs.get() > before);
                assertEquals(1, inviter.getCampaigns().size());
                assertEquals(0, rewards.get());
            } finally {
                // SERVICE_BASE_URL is static, so it must be restored here or later tests would
                // talk to the unreachable host.
                RestAsyncTask.SERVICE_BASE_URL = base;
            }
        } finally {
            // The Inviter outlives this test, so a listener left on it would count syncs of later
            // tests.
            inviter.removeSyncListener(listener);
        }
    }

    @Test
    public void deletedInviteLeavesTheCacheAtOnceAndTheServer() throws Exception {
        server.campaign("c1", "CLIENT", "EMAIL");
        String id = server.invite("c1", "EMAIL", "a", "Ann").id;
        String benId = server.invite("c1", "EMAIL", "b", "Ben").id;
        Invite ann = synced().get(0);
        // a later sync replaces the cached invites with new objects
        Invite ben = synced().get(1);
        AtomicInteger syncs = new AtomicInteger();
        SyncListener listener = syncs::incrementAndGet;
        inviter.addSyncListener(listener);
        try {
            inviter.deleteInvite(ann);
            // Cache removal and the listener call happen within deleteInvite itself, as they are
            // checked with no wait.
            assertEquals(1, syncs.get());
            assertEquals(1, inviter.getInvites().size());
            assertEquals("Ben", inviter.getInvites().get(0).getInviteeName());
            // The server delete runs in the background, so its status is polled.
            await(() -> "DELETED".equals(server.invite(id).status));

            // an Inviter before its first sync deletes on the server alone; a task says how its call went
            new Inviter().deleteInvite(ben);
            await(() -> "DELETED".equals(server.invite(benId).status));
            // Deleting benId a second time is reported as success, while an id the server never
            // had is reported as failure.
            DeleteInviteAsyncTask again = new DeleteInviteAsyncTask(benId);
            DeleteInviteAsyncTask missing = new DeleteInviteAsyncTask("none");
            again.execute();
            missing.execute();
            // AsyncTask.execute runs tasks one by one on the serial executor, so once missing has
            // finished, again, queued before it, has too.
            await(() -> missing.getStatus() == AsyncTask.Status.FINISHED);
            assertTrue(again.getSuccess());
            assertFalse(missing.getSuccess());
        } finally {
            inviter.removeSyncListener(listener);
        }
    }

    @Test
    public void existingInviteIsFoundByTheSha1OfTheAddressUnlessOnlyGenerated() throws Exception {
        server.campaign("c1", "CLIENT", "EMAIL");
        // Invites are stored under the SHA-1 hex of the address, and hasExistingInvite takes the
        // plain address.
        server.invite("c1", "EMAIL", sha1("ann@mail.example"), "Ann");
        server.invite("c1", "EMAIL", sha1("gen@mail.example"), "Gen").status = "GENERATED";
        synced();
        assertTrue(inviter.hasExistingInvite("ann@mail.example"));
        // A GENERATED invite does not count as an existing one, and an address with no invite
        // gives false.
        assertFalse(inviter.hasExistingInvite("gen@mail.example"));
        assertFalse(inviter.hasExistingInvite("ben@mail.example"));
    }
}
