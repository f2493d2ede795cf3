/*
 * Drives InviteUI through Robolectric the way a user would, against a local server that takes both
 * the event log and the invite calls, with campaign c1 offering SMS, e-mail, Facebook and Twitter.
 * openChannel launches the screen from the intent EventAPI.invite() starts and taps a channel row;
 * the other helpers find views depth-first, tap rows and buttons, register messaging apps for
 * SENDTO intents, and poll with await. The tests check what the server records (an invite first
 * GENERATED, then PENDING, with the contact id a SHA-1 of the address or the Facebook id), the
 * toasts shown, and that recreating the activity between steps keeps the flow going.
 */
package com.soldanor.client.android.eventsdk.invite;

import static com.soldanor.client.android.eventsdk.invite.InviteUiTesting.await;
import static com.soldanor.client.android.eventsdk.invite.InviteUiTesting.awaitSync;
import static com.soldanor.client.android.eventsdk.invite.InviteUiTesting.rows;
import static com.soldanor.client.android.eventsdk.invite.InviteUiTesting.texts;
import static com.soldanor.client.android.eventsdk.invite.InviterTest.sha1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.facebook.StandInGraph;
import com.facebook.widget.WebDialog;
import com.soldanor.client.android.eventsdk.EventAPI;
import com.soldanor.client.android.eventsdk.invite.InviteUiTesting.Contacts;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubs.server.EventServer;
import stubs.server.InviteServer;
import stubs.server.StandInServer;
import twitter4j.TwitterFactory;

/**
 * The invite channels as the user runs them from the invite screen: e-mail, SMS, Facebook and
 * Twitter, against the invite server, Facebook and Twitter stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteChannelsTest {
    private InviteServer server;
    private EventServer events;
    /**
     * The controller is kept so tests can recreate, pause, stop and restart the screen; activity
     * is reassigned after each recreate because the fragments then live on the new instance.
     */
    private ActivityController<InviteUI> screen;
    private InviteUI activity;

    @Before
    public void setUp() throws Exception {
        // A single server instance hosts both the event endpoint and the invite endpoints.
        StandInServer standIn = StandInServer.start();
        events = EventServer.install(standIn);
        server = InviteServer.install(standIn);
        // Campaign c1 starts with all four channels; the failed-registration test redefines it
        // inside the test.
        server.campaign("c1", "CLIENT", "SMS", "EMAIL", "FACEBOOK", "TWITTER");
        Contacts.install();
        EventAPI.configure(RuntimeEnvironment.getApplication(), "racing:android");
    }

    @After
    public void tearDown() throws Exception {
        // Clears any executor a test set to hold background tasks, so later tasks run normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // the Inviter outlives the test: let the syncs the screen started end
        awaitSync();
        // so does twitter4j's singleton: drop the access token a sign-in set on it
        TwitterFactory.getSingleton().setOAuthAccessToken(null);
    }

    /** Opens the invite screen as the game does and picks a channel of the campaign. */
    private void openChannel(String channel) throws Exception {
        // A plain Activity takes the game's part; the intent invite() starts from it is only
        // recorded, so the test builds InviteUI from that intent itself.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        EventAPI.invite().invite(game);
        Intent started = shadowOf(game).getNextStartedActivity();
        screen = Robolectric.buildActivity(InviteUI.class, started).setup();
        activity = screen.get();
        // The channel rows come from the server, so the test waits for any sync and then for the
        // row tagged with the channel before clicking it.
        awaitSync();
        ListView list = find(main(), ListView.class, v -> true);
        await(() -> position(list, channel) >= 0);
        int position = position(list, channel);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private Fragment mainFragment() {
        // Each page of the flow is swapped into this container, which is why tests tell the
        // current page apart with instanceof on this fragment.
        return activity.getSupportFragmentManager().findFragmentById(InviteUI.MAIN_FRAGMENT_ID);
    }

    private View main() {
        // Can be null while a fragment is being replaced, which is why waits test main() != null
        // first.
        return mainFragment().getView();
    }

    /**
     * Builds each row's view afresh, with a null convertView, to read its tag; returns -1 when no
     * row matches, as before the channels have loaded.
     */
    private static int position(ListView list, Object tag) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (tag.equals(adapter.getView(i, null, list).getTag())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Searches depth-first in pre-order, the root included, and returns the first match or null;
     * callers that click the result assume a match exists.
     */
    private static <T extends View> T find(View view, Class<T> type, Predicate<T> match) {
        if (type.isInstance(view) && match.test(type.cast(view))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static void clickButton(View root, String text) {
        find(root, Button.class, b -> text.equals(b.getText().toString())).performClick();
    }

    private void handler(String name, String scheme) {
        // Adds an activity with a SENDTO filter for the scheme, so the package manager resolves
        // the invite's mail or SMS intent to it; tests then check the package of the component it
        // resolved to.
        ComponentName app = new ComponentName("org.example." + name, "org.example." + name + ".Compose");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    /** Picks the first contact in the list and continues. */
    private void pickFirstContactAndContinue() throws Exception {
        // The wait needs a list whose first row is tagged with a ContactViewHolder, so it does not
        // match the channel list still on screen.
        await(() -> main() != null && find(main(), ListView.class, v -> v.getAdapter().getCount() > 0
                && v.getAdapter().getView(0, null, v).getTag() instanceof ContactViewHolder) != null);
        click(find(main(), ListView.class, v -> true), 0);
        clickButton(main(), Resources.CONTINUE);
    }

    /** The messaging app started for a result (the start of the invite screen aside). */
    private Intent awaitSendTo() throws Exception {
        List<Intent> sendTo = new ArrayList<>();
        await(() -> {
            // Each call takes the next recorded start, so starts of other actions are passed over
            // until a SENDTO intent appears.
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            if (started != null && Intent.ACTION_SENDTO.equals(started.intent.getAction())) {
                sendTo.add(started.intent);
            }
            return !sendTo.isEmpty();
        });
        return sendTo.get(0);
    }

    @Test
    public void emailInviteIsRegisteredMailedAndConfirmed() throws Exception {
        Contacts.emails.add(new String[] {"Ann", "ann@mail.example"});
        handler("mail", "mailto");
        openChannel("EMAIL");
        pickFirstContactAndContinue();

        Intent mail = awaitSendTo();
        // The invite is registered before the mail app opens, with the contact id being the SHA-1
        // of the address.
        InviteServer.Invite invite = server.invites().get(0);
        assertEquals("GENERATED", invite.status);
        assertEquals(sha1("ann@mail.example"), invite.contactId);
        assertEquals("Ann", invite.inviteeName);
        assertEquals("EMAIL", invite.channel);
        assertEquals("org.example.mail", mail.getComponent().getPackageName());
        // Decoding lets the subject's spaces be compared literally; the body ends with the invite
        // link path /i/ followed by the invite id.
        String uri = Uri.decode(mail.getData().toString());
        assertTrue(uri.startsWith("mailto:ann@mail.example?subject=Invite a friend&body="));
        assertTrue(uri.endsWith("/i/" + invite.id));

        // the device turns while the mail app is open
        activity = screen.recreate().get();
        // The result reaches the recreated instance, and the invite still moves to PENDING with
        // the sent toast.
        shadowOf(activity).receiveResult(mail, Activity.RESULT_OK, null);
        await(() -> "PENDING".equals(server.invite(invite.id).status));
        assertEquals(Resources.INVITE_SENT, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void smsInviteAsksBeforeInvitingAgainThenTextsTheMessageAcrossTurns() throws Exception {
        Contacts.phones.add(new String[] {"Ben", "5550100"});
        // An earlier SMS invite for Ben takes index 0, so the new one is at index 1; that earlier
        // invite is what brings up the question dialog.
        server.invite("c1", "SMS", sha1("5550100"), "Ben");
        handler("sms", "sms");
        openChannel("SMS");
        pickFirstContactAndContinue();

        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // the device turns: the question is asked again, and its answer still goes on
        Dialog asked = ShadowDialog.getLatestDialog();
        activity = screen.recreate().get();
        await(() -> ShadowDialog.getLatestDialog() != asked);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent sms = awaitSendTo();
        InviteServer.Invite invite = server.invites().get(1);
        assertEquals("GENERATED", invite.status);
        assertEquals(sha1("5550100"), invite.contactId);
        assertEquals("SMS", invite.channel);
        // The number goes in the sms: URI and the message, ending with the invite link, in the
        // sms_body extra.
        assertEquals("sms:5550100", sms.getData().toString());
        assertTrue(sms.getStringExtra("sms_body").endsWith("/i/" + invite.id));

        // and turns again while the SMS app is open
        activity = screen.recreate().get();
        shadowOf(activity).receiveResult(sms, Activity.RESULT_OK, null);
        await(() -> "PENDING".equals(server.invite(invite.id).status));
        assertEquals(Resources.INVITE_SENT, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedRegistrationLeavesTheProgressAndGoesOnToTheNextContact() throws Exception {
        Contacts.phones.add(new String[] {"Ben", "5550100"});
        Contacts.phones.add(new String[] {"Cy", "5550101"});
        Contacts.emails.add(new String[] {"Ann", "ann@mail.example"});
        Contacts.emails.add(new String[] {"Bo", "bo@mail.example"});
        handler("sms", "sms");
        handler("mail", "mailto");
        for (String channel : new String[] {"SMS", "EMAIL"}) {
            // The campaign is narrowed to this channel alone so that the channel row is offered.
            server.campaign("c1", "CLIENT", channel);
            openChannel(channel);
            // the campaign has left the channel: each registration fails
            server.campaign("c1", "CLIENT");
            // Both contacts must be listed before the two rows are selected.
            await(() -> main() != null && find(main(), ListView.class, v -> v.getAdapter().getCount() == 2) != null);
            click(find(main(), ListView.class, v -> true), 0);
            click(find(main(), ListView.class, v -> true), 1);
            clickButton(main(), Resources.CONTINUE);
            // After both registrations fail the screen goes back to the campaign page with the
            // error toast.
            await(() -> mainFragment() instanceof CampaignFragment);
            assertEquals(Resources.OFFER_GET_ERROR, ShadowToast.getTextOfLatestToast());
        }
        assertTrue(server.invites().isEmpty());
    }

    @Test
    public void facebookRequestsBecomeInvitesNamedFromTheGraph() throws Exception {
        // The graph keeps its users across tests, so it is cleared first; the non-ASCII name
        // checks that names reach the server unchanged.
        StandInGraph.clear();
        StandInGraph.addUser("f1", "Fay");
        StandInGraph.addUser("f2", "Finn");
        StandInGraph.addUser("f3", "Łucja");
        openChannel("FACEBOOK");

        await(() -> ShadowDialog.getLatestDialog() instanceof WebDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).get(0).startsWith("Get a reward for every friend"));
        ListView friends = find(dialog.getWindow().getDecorView(), ListView.class, v -> true);
        assertEquals(Arrays.asList("Fay", "Finn", "Łucja"), rows(friends));
        click(friends, 0);
        click(friends, 2);
        clickButton(dialog.getWindow().getDecorView(), "Send");

        // facebookNames maps each Facebook id to the name sent with it; only the two selected
        // friends, f1 and f3, appear.
        await(() -> server.invites().size() == 2 && server.facebookNames.size() == 2);
        assertEquals(Resources.INVITE_SENT, ShadowToast.getTextOfLatestToast());
        assertEquals("f1", server.invites().get(0).contactId);
        assertEquals("f3", server.invites().get(1).contactId);
        assertEquals("Fay", server.facebookNames.get("f1"));
        assertEquals("Łucja", server.facebookNames.get("f3"));
        assertEquals("FACEBOOK", server.invites().get(0).channel);
        // the dashboard lists them without a refresh
        ListView dashboard = find(main(), ListView.class, v -> true);
        await(() -> !rows(dashboard).contains(Resources.NO_PENDING_INVITES));
    }

    @Test
    public void aCancelledFacebookRequestMakesNoInviteAndClosesTheSession() throws Exception {
        StandInGraph.clear();
        StandInGraph.addUser("f1", "Fay");
        openChannel("FACEBOOK");

        await(() -> ShadowDialog.getLatestDialog() instanceof WebDialog);
        ShadowDialog.getLatestDialog().cancel();
        await(() -> Resources.REQUEST_CANCELLED.equals(ShadowToast.getTextOfLatestToast()));
        // Cancelling also closes the Facebook session, leaving none.
        assertNull(FacebookInviteController.getSession());
        assertTrue(server.invites().isEmpty());
    }

    /** Follows a link of the sign-in page's authorization page, as a tap does. */
    private void followSignInLink(String name) throws Exception {
        // The sign-in page is a WebView whose loaded URL is fetched directly so its HTML can be
        // read.
        await(() -> main() != null && find(main(), WebView.class, v -> shadowOf(v).getLastLoadedUrl() != null) != null);
        WebView page = find(main(), WebView.class, v -> true);
        String html = new String(new URL(shadowOf(page).getLastLoadedUrl()).openStream().readAllBytes(), "UTF-8");
        // Finds the href of the link whose text is the given name.
        Matcher link = Pattern.compile("href=\"([^\"]*)\">" + name + "<").matcher(html);
        assertTrue(link.find());
        // Passing the href to the page's WebViewClient copies a tap, and the client must take over
        // the loading.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link.group(1)));
    }

    private void awaitFollowers(int count) throws Exception {
        // Besides the row count, the last row must be of view type 0, so a list whose last row is
        // of another type does not end the wait.
        await(() -> main() != null && find(main(), ListView.class, v -> v.getAdapter().getCount() == count
                && v.getAdapter().getItemViewType(count - 1) == 0) != null);
    }

    @Test
    public void twitterSignInThenTheEditedMessageGoesToEachFollowerWithTheirLink() throws Exception {
        // The boolean chooses who is listed: only Ann and Cy, given true, appear below.
        server.twitterFriend(1, "ann", "Ann", true);
        server.twitterFriend(2, "bo", "Bo", false);
        server.twitterFriend(3, "cy", "Cy", true);
        openChannel("TWITTER");
        followSignInLink("Authorize");

        awaitFollowers(2);
        assertEquals(Resources.AUTHENTICATED, ShadowToast.getTextOfLatestToast());
        ListView followers = find(main(), ListView.class, v -> true);
        assertEquals(Arrays.asList("Ann", "Cy"), rows(followers));
        // A follower row shows the name and then the @-prefixed screen name.
        assertEquals(Arrays.asList("Cy", "@cy"), texts(followers.getAdapter().getView(1, null, followers)));
        click(followers, 0);
        click(followers, 1);
        clickButton(main(), Resources.CONTINUE);

        await(() -> find(main(), EditText.class, v -> true) != null);
        String body = "Get a reward for every friend who installs the game.";
        // The message page shows the default body twice, as preview and in the edit field, and
        // editing the field updates the preview.
        assertEquals(Arrays.asList("Preview", body, "Edit Message", body, "Send"), texts(main()));
        find(main(), EditText.class, v -> true).setText("Race me!");
        assertEquals("Race me!", texts(main()).get(1));
        clickButton(main(), Resources.SEND);

        await(() -> server.invites().size() == 2 && server.invites().stream().allMatch(i -> "PENDING".equals(i.status))
                && mainFragment() instanceof CampaignFragment);
        InviteServer.Invite ann = server.invites().get(0);
        assertEquals("Ann", ann.inviteeName);
        assertEquals(sha1("ann"), ann.contactId);
        assertEquals("TWITTER", ann.channel);
        String link = "https://" + InviteServer.HOST + "/i/";
        // Each direct message is recorded as the follower's numeric id, the edited text and that
        // follower's own invite link.
        assertEquals(Arrays.asList("1: Race me! " + link + ann.id, "3: Race me! " + link + server.invites().get(1).id),
                server.directMessages);

        // the stored token serves the next use; with the background work held, the sending page
        // outlives a turn, and back on it stops the sending after the message under way
        openChannel("TWITTER");
        await(() -> mainFragment() instanceof TwitterContactsFragment);
        awaitFollowers(2);
        click(find(main(), ListView.class, v -> true), 0);
        click(find(main(), ListView.class, v -> true), 1);
        clickButton(main(), Resources.CONTINUE);
        await(() -> find(main(), EditText.class, v -> true) != null);
        List<Runnable> held = new ArrayList<>();
        // From here background tasks are collected in held instead of running, so the test decides
        // when each one runs.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        clickButton(main(), Resources.SEND);
        activity = screen.recreate().get();
        // After the turn, the page shows only the sending text.
        assertEquals(Arrays.asList(Resources.TWITTER_DM_SENDING), texts(main()));
        // Held tasks run one at a time until the first follower of this round is registered.
        while (server.invites().size() < 3) {
            held.remove(0).run();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The action bar's back button is tapped while the second follower is still under way.
        find(activity.findViewById(InviteUI.ACTION_BAR_FRAGMENT_ID), ImageButton.class, v -> true).performClick();
        while (!held.isEmpty()) {
            held.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The message under way still completes, giving three invites and three messages, and
        // nothing after it is sent.
        assertEquals(3, server.invites().size());
        assertEquals(3, server.directMessages.size());

        // the user stays on the message page; Send again messages the follower not yet messaged,
        // also after a back that stopped their registration, and the end of the sending while the
        // user is away waits for the return
        assertTrue(mainFragment() instanceof TwitterDirectMessageFragment);
        // This Send starts while tasks are still held, and the back that follows stops that
        // registration.
        clickButton(main(), Resources.SEND);
        find(activity.findViewById(InviteUI.ACTION_BAR_FRAGMENT_ID), ImageButton.class, v -> true).performClick();
        ShadowPausedAsyncTask.overrideExecutor(null);
        // With the executor restored, Send again goes only to follower 3, not yet messaged in this
        // round.
        clickButton(main(), Resources.SEND);
        screen.pause().saveInstanceState(new Bundle()).stop();
        // The activity is stopped while the fourth invite completes, and the return to the
        // campaign page waits for the restart.
        await(() -> server.invites().size() == 4 && "PENDING".equals(server.invites().get(3).status));
        screen.restart().resume();
        await(() -> mainFragment() instanceof CampaignFragment);
        // Since this round's text was not edited, the fourth message carries the default body.
        assertEquals("3: " + body + " " + link + server.invites().get(3).id, server.directMessages.get(3));
    }

    @Test
    public void aDeniedTwitterSignInGoesBackToTheDashboard() throws Exception {
        openChannel("TWITTER");
        followSignInLink("Deny");
        await(() -> mainFragment() instanceof CampaignFragment);
        assertEquals(Resources.DENIED, ShadowToast.getTextOfLatestToast());
        assertTrue(server.invites().isEmpty());
    }

    @Test
    public void theInviteScreenAndTheChannelChosenAreLoggedAsEvents() throws Exception {
        openChannel("SMS");
        // Pausing and stopping the screen is what produces the kInvite_stop event.
        screen.pause().stop();

        // events of the earlier tests' screens may come along
        await(() -> {
            // Events reach the server only when flushed, so each poll flushes again.
            EventAPI.flushEvents();
            return !events.events("kInvite_stop").isEmpty();
        });
        assertFalse(events.events("kInvite_start").isEmpty());
        assertTrue(events.events("kInvite_SelectChannel").stream()
                .anyMatch(e -> "Main".equals(e.get("kv.page")) && "SMS".equals(e.get("kv.channel"))));
    }
}
