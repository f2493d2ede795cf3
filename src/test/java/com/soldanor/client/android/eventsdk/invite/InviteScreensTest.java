/*
 * Drives the invite screens end to end under Robolectric, starting InviteUI from a plain host
 * activity the way a game does, with InviteServer answering requests through the StandInServer
 * started in setUp. Helpers find the list inside the main fragment container, read the first text
 * of each laid-out row, tap rows and press the action bar's image buttons, and tests wait with
 * await until a sync has filled the dashboard before asserting. A test that needs a failing or
 * held endpoint adds its own route on the StandInServer and removes it in a finally block with
 * unroute. Request counts come from the StandInServer log, taken before and after an action.
 * tearDown clears the static dashboard colour and waits for any sync a screen started.
 */
package com.soldanor.client.android.eventsdk.invite;

import static com.soldanor.client.android.eventsdk.invite.InviteUiTesting.app;
import static com.soldanor.client.android.eventsdk.invite.InviteUiTesting.await;
import static com.soldanor.client.android.eventsdk.invite.InviteUiTesting.awaitSync;
import static com.soldanor.client.android.eventsdk.invite.InviteUiTesting.click;
import static com.soldanor.client.android.eventsdk.invite.InviteUiTesting.contacts;
import static com.soldanor.client.android.eventsdk.invite.InviteUiTesting.find;
import static com.soldanor.client.android.eventsdk.invite.InviteUiTesting.rows;
import static com.soldanor.client.android.eventsdk.invite.InviteUiTesting.tasksDrained;
import static com.soldanor.client.android.eventsdk.invite.InviteUiTesting.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.soldanor.client.android.eventsdk.EventAPI;
import com.soldanor.client.android.eventsdk.EventUtils;
import com.soldanor.client.android.eventsdk.invite.model.Campaign;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.InviteServer;
import stubs.server.StandInServer;

/** The invite screens, opened as the game opens them, with the stand-in server behind them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class InviteScreensTest {
    /**
     * The lower-level server: tests add routes to it, remove them by reflection, and count
     * requests in its log.
     */
    private StandInServer standIn;
    /**
     * Seeded per test with campaigns and invites; later calls add to what setUp put there.
     */
    private InviteServer server;
    /**
     * Plain host activity, set up through resume so that it can start InviteUI and record the
     * intents it started.
     */
    private Activity game;
    @Rule
    public final TestRule strings = InviteUiTesting.keepStrings();

    @Before
    public void setUp() throws Exception {
        server = InviteUiTesting.start();
        standIn = StandInServer.start();
        // Default campaign c1 with four channels; the first test calls campaign again for c1 with
        // FACEBOOK left out.
        server.campaign("c1", "CLIENT", "TWITTER", "EMAIL", "SMS", "FACEBOOK");
        game = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() throws Exception {
        // A static setting, so a colour set by one test would carry into every later test without
        // this reset.
        InviteUIConfig.dashboardBackgroundColor = null;
        // the Inviter outlives the test: let the sync a screen started end, or it is never let go
        awaitSync();
    }

    /** Opens the dashboard as the game does and waits for the campaign. */
    private ActivityController<InviteUI> open() throws Exception {
        EventAPI.invite().invite(game);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(InviteUI.class.getName(), intent.getComponent().getClassName());
        shadowOf(game).getNextStartedActivityForResult();
        // setup() runs create, start, resume and visible, so fragments are attached and the first
        // sync has been started.
        ActivityController<InviteUI> ui = Robolectric.buildActivity(InviteUI.class, intent).setup();
        // The campaign arrives by an asynchronous sync, so rows are only there after waiting.
        await(() -> dashboard(ui.get()));
        return ui;
    }

    /** Whether the dashboard shows a campaign, all rows laid out. */
    private static boolean dashboard(Activity ui) {
        ListView list = list(ui);
        // True only once the adapter is a MergeAdapter and every item has a child view, which
        // needs the h1000dp screen; in the first test that is 9 children for 9 items.
        return list != null && list.getAdapter() instanceof MergeAdapter && list.getChildCount() == list.getAdapter().getCount();
    }

    private static ListView list(Activity ui) {
        // Searches whatever screen is in the main fragment container now, so on a contact screen
        // it returns the contacts list.
        return find(ui.findViewById(InviteUI.MAIN_FRAGMENT_ID), ListView.class);
    }

    private static Fragment screen(InviteUI ui, int id) {
        // Tests compare the class of this fragment to tell which screen is showing.
        return ui.getSupportFragmentManager().findFragmentById(id);
    }

    /**
     * The first text of each row the list shows (the screen is tall enough for all). Building the
     * rows again would start a banner image download each time.
     */
    private static List<String> shown(Activity ui) {
        ListView list = list(ui);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = texts(list.getChildAt(i));
            // A row without text still adds null, so each index stays equal to its child index and
            // tapRow can use indexOf as a position.
            rows.add(texts.isEmpty() ? null : texts.get(0));
        }
        return rows;
    }

    private static void tapRow(Activity ui, String text) {
        ListView list = list(ui);
        // The text must be shown; the index serves as both child index and adapter position
        // because the list starts at position 0 and is not scrolled.
        int position = shown(ui).indexOf(text);
        // Position is also passed as the id.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /**
     * Image buttons in child order; the tests use index 0 as back, which leaves a screen or closes
     * the dashboard, and index 1 as refresh, which starts another sync.
     */
    private static List<ImageButton> actionButtons(Activity ui) {
        MedioActionBar bar = find(ui.findViewById(InviteUI.ACTION_BAR_FRAGMENT_ID), MedioActionBar.class);
        List<ImageButton> buttons = new ArrayList<ImageButton>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                buttons.add((ImageButton) bar.getChildAt(i));
            }
        }
        return buttons;
    }

    private static void pressContinue(Activity ui) {
        ViewGroup screen = (ViewGroup) ui.findViewById(InviteUI.MAIN_FRAGMENT_ID);
        ArrayList<View> found = new ArrayList<View>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the word, ignoring case; the
        // first match is pressed, and with no match get(0) throws.
        screen.findViewsWithText(found, "Continue", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** Takes a test's own route off the stand-in server again. */
    private void unroute(String path) throws Exception {
        // Routes are keyed by host followed by path, the same pair passed to route; removing a key
        // that is not there leaves the map unchanged.
        Field routes = StandInServer.class.getDeclaredField("routes");
        routes.setAccessible(true);
        synchronized (standIn) {
            ((Map<?, ?>) routes.get(standIn)).remove(InviteServer.HOST + path);
        }
    }

    private int requests(String path) {
        // Counts log entries containing the path anywhere, so tests compare a count before and
        // after an action rather than using it as an absolute number.
        int count = 0;
        for (String request : standIn.log()) {
            count += request.contains(path) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void dashboardShowsTheCampaignItsChannelsAndTheInvitesAndRefreshes() throws Exception {
        // Channels are given as TWITTER, EMAIL, SMS, yet the rows come out as Text, Email, Twitter
        // Message, so row order does not follow this argument order.
        server.campaign("c1", "CLIENT", "TWITTER", "EMAIL", "SMS");
        server.invite("c1", "SMS", "x", "Pia");
        // The EMAIL invite to Alf is marked installed, which puts Alf under Accepted Invites while
        // Pia stays pending.
        server.installed(server.invite("c1", "EMAIL", "y", "Alf").id);
        InviteUIConfig.dashboardBackgroundColor = Color.YELLOW;

        InviteUI ui = open().get();
        assertEquals(Arrays.asList("Invite a friend", "New Invite", "Text", "Email", "Twitter Message",
                "Pending Invites", "Pia", "Accepted Invites", "Alf"), shown(ui));
        assertEquals(Arrays.asList("Invite a Friend"), texts(ui.findViewById(InviteUI.ACTION_BAR_FRAGMENT_ID)));
        View root = (View) ui.findViewById(InviteUI.ACTION_BAR_FRAGMENT_ID).getParent();
        // The colour is set on the parent of the action bar container, not on the list.
        assertEquals(Color.YELLOW, ((ColorDrawable) root.getBackground()).getColor());
        // the banner holds the campaign image that the server serves
        await(() -> find(list(ui).getChildAt(0), DownloadingImageView.class).getDrawable() != null);
        assertEquals(300, find(list(ui).getChildAt(0), DownloadingImageView.class).getDrawable().getIntrinsicWidth());

        // Zoe exists only on the server until the refresh button makes the screen sync again.
        server.invite("c1", "SMS", "z", "Zoe");
        int syncs = requests("/s/v1/sync");
        actionButtons(ui).get(1).performClick();
        await(() -> shown(ui).contains("Zoe"));
        assertTrue(requests("/s/v1/sync") > syncs);
    }

    @Test
    public void dashboardSaysSoWhenThereIsNoCampaignAndBackCloses() throws Exception {
        // From here the dashboard is expected to find no campaign, unlike the c1 seeded in setUp.
        InviteServer.install(standIn);
        EventAPI.invite().invite(game, 7);
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        // The request code passed to invite reaches the started activity unchanged.
        assertEquals(7, started.requestCode);
        InviteUI ui = Robolectric.buildActivity(InviteUI.class, started.intent).setup().get();
        await(() -> shown(ui).contains("No Rewarded Campaigns Found"));

        actionButtons(ui).get(0).performClick();
        assertTrue(ui.isFinishing());
        // The back button on the dashboard finishes with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(ui).getResultCode());
    }

    @Test
    public void dashboardOpenedWithACampaignShowsItWhenTheFirstSyncFailsAndAfterASync() throws Exception {
        Campaign campaign = new Campaign();
        campaign.setCampaignTitle("Given campaign");
        campaign.setChannels(Arrays.asList("SMS"));
        // Every sync answers 500 while this route is in place, so the dashboard can show only the
        // campaign passed in.
        standIn.route(InviteServer.HOST, "/s/v1/sync", request -> new StandInServer.Response(
                500, "application/json", "{\"error\":\"down\"}".getBytes("UTF-8")));
        try {
            EventAPI.invite().invite(game, campaign);
            InviteUI ui = Robolectric.buildActivity(InviteUI.class, shadowOf(game).getNextStartedActivity()).setup().get();
            await(() -> dashboard(ui));
            // With SMS as the only channel, the campaign shows just Text, and both invite sections
            // show their empty message.
            assertEquals(Arrays.asList("Given campaign", "New Invite", "Text", "Pending Invites", "No Pending Invites",
                    "Accepted Invites", "No Accepted Invites"), shown(ui));
        } finally {
            // Removed in finally so that the rest of this test and later tests sync normally again
            // even if an assertion fails.
            unroute("/s/v1/sync");
        }

        server.campaign("c2", "CLIENT", "SMS").title = "Second";
        awaitSync();
        // Index 1 expects c1 then c2 in the list that the sync returns.
        EventAPI.invite().invite(game, EventAPI.invite().getCampaigns().get(1));
        InviteUI ui = Robolectric.buildActivity(InviteUI.class, shadowOf(game).getNextStartedActivity()).setup().get();
        // The new screen starts a sync of its own, so the title is checked only after that sync
        // has ended.
        awaitSync();
        await(() -> dashboard(ui));
        assertEquals("Second", shown(ui).get(0));
    }

    @Test
    public void channelRowsStartTheirControllersAndBackReturns() throws Exception {
        contacts();
        InviteUI ui = open().get();
        // Each entry holds the row to tap, the controller fragment tagged InviteController, the
        // screen it opens and that screen's action bar title.
        String[][] channels = {
                {"Text", "SMSInviteController", "SMSContactsFragment", "Select contacts"},
                {"Email", "EmailInviteController", "EmailContactsFragment", "Select contacts"},
                {"Twitter Message", "TwitterInviteController", "TwitterLoginFragment", "Login"}};
        for (String[] channel : channels) {
            tapRow(ui, channel[0]);
            await(() -> screen(ui, InviteUI.MAIN_FRAGMENT_ID).getClass().getSimpleName().equals(channel[2]));
            assertEquals(channel[1], ui.getSupportFragmentManager().findFragmentByTag("InviteController").getClass().getSimpleName());
            assertEquals(Arrays.asList(channel[3]), texts(ui.findViewById(InviteUI.ACTION_BAR_FRAGMENT_ID)));

            actionButtons(ui).get(0).performClick();
            // Back must return to the dashboard with all rows laid out, or the next tapRow could
            // not find its row.
            await(() -> screen(ui, InviteUI.MAIN_FRAGMENT_ID) instanceof CampaignFragment && dashboard(ui));
            assertEquals(Arrays.asList("Invite a Friend"), texts(ui.findViewById(InviteUI.ACTION_BAR_FRAGMENT_ID)));
        }
    }

    @Test
    public void contactPickerHandsTheCheckedContactsToTheChosenSmsApp() throws Exception {
        // Arguments alternate name and number.
        contacts("Alice", "555-0101", "Anna", "555-0102", "Bob", "555-0103");
        // Each app registered for this intent becomes a candidate in the chooser; WhatsApp is left
        // out, so the grid holds two entries.
        Intent dummy = new SMSIntentBuilder().createDummyIntent();
        app(dummy, "com.whatsapp", "WhatsApp");
        app(dummy, "com.example.sms1", "Texts One");
        app(dummy, "com.example.sms2", "Texts Two");
        InviteUI ui = open().get();
        tapRow(ui, "Text");
        await(() -> screen(ui, InviteUI.MAIN_FRAGMENT_ID) instanceof SMSContactsFragment);

        ListView contacts = list(ui);
        assertEquals(2, ((SectionIndexer) contacts.getAdapter()).getPositionForSection(2));
        List<List<String>> rows = new ArrayList<List<String>>();
        for (int i = 0; i < contacts.getAdapter().getCount(); i++) {
            // A null convertView builds a fresh view for each position, including rows not laid
            // out.
            rows.add(texts(contacts.getAdapter().getView(i, null, contacts)));
        }
        // Only the first contact of each letter carries the letter, so Anna's row has no "A".
        assertEquals(Arrays.asList(Arrays.asList("A", "Alice", "555-0101"), Arrays.asList("Anna", "555-0102"),
                Arrays.asList("B", "Bob", "555-0103")), rows);
        click(contacts, 0);
        // Positions 0 and 2 check Alice and Bob.
        click(contacts, 2);
        pressContinue(ui);
        // Idling the main looper lets the chooser dialog fragment show.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Dialog chooser = ShadowDialog.getLatestDialog();
        assertEquals("Invite your friend by text", texts(chooser.getWindow().getDecorView()).get(0));
        GridView grid = find(chooser.getWindow().getDecorView(), GridView.class);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(Arrays.asList("Texts Two"), texts(grid.getAdapter().getView(1, null, grid)));
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        // Runs the fragment transaction that the choice queued, so the progress screen can be
        // checked at once.
        ui.getSupportFragmentManager().executePendingTransactions();
        assertTrue(screen(ui, InviteUI.MAIN_FRAGMENT_ID) instanceof ProgressFragment);
        assertEquals(Arrays.asList("Invite"), texts(ui.findViewById(InviteUI.ACTION_BAR_FRAGMENT_ID)));

        ShadowActivity shadow = shadowOf(ui);
        await(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent sms = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS goes to Alice's number, the first checked contact, and is sent through the
        // chosen app's package.
        assertEquals("sms:555-0101", sms.getDataString());
        assertEquals("com.example.sms2", sms.getComponent().getPackageName());
        // The newest invite on the server is the one registered for Alice.
        assertEquals("Alice", server.invites().get(server.invites().size() - 1).inviteeName);
    }

    @Test
    public void contactPickerSaysSoWhenThereAreNoContacts() throws Exception {
        contacts();
        InviteUI ui = open().get();
        tapRow(ui, "Email");
        await(() -> screen(ui, InviteUI.MAIN_FRAGMENT_ID) instanceof EmailContactsFragment);
        // With no contacts, the list holds one row with the message.
        assertEquals(Arrays.asList("You have no contacts with an email address."), rows(list(ui)));
    }

    @Test
    public void checkedContactsSurviveARestore() throws Exception {
        contacts("Alice", "555-0101", "Bob", "555-0103");
        ActivityController<InviteUI> controller = open();
        tapRow(controller.get(), "Text");
        await(() -> screen(controller.get(), InviteUI.MAIN_FRAGMENT_ID) instanceof SMSContactsFragment);
        // Only position 1, Bob, is checked before the state is saved.
        click(list(controller.get()), 1);

        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        // A new activity built from the saved Bundle must bring back both the screen and the
        // checkbox states.
        InviteUI restored = Robolectric.buildActivity(InviteUI.class, controller.getIntent()).setup(state).get();
        ListView contacts = list(restored);
        assertTrue(screen(restored, InviteUI.MAIN_FRAGMENT_ID) instanceof SMSContactsFragment);
        assertEquals(Arrays.asList(false, true), Arrays.asList(
                find(contacts.getAdapter().getView(0, null, contacts), android.widget.CheckBox.class).isChecked(),
                find(contacts.getAdapter().getView(1, null, contacts), android.widget.CheckBox.class).isChecked()));
    }

    @Test
    public void resendIsAskedAndBackOnTheProgressScreenCancels() throws Exception {
        contacts("Alice", "555-0101");
        app(new SMSIntentBuilder().createDummyIntent(), "com.example.sms", "Texts");
        // The invitee id is the SHA-1 hex of Alice's number, so the screen finds she was already
        // invited and asks before sending again.
        server.invite("c1", "SMS", EventUtils.sha1Hex("555-0101"), "Alice");
        InviteUI ui = open().get();
        tapRow(ui, "Text");
        await(() -> screen(ui, InviteUI.MAIN_FRAGMENT_ID) instanceof SMSContactsFragment);
        click(list(ui), 0);
        pressContinue(ui);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        AlertDialog resend = (AlertDialog) ShadowDialog.getLatestDialog();
        // Dialog title, message, then the positive and negative buttons.
        assertEquals(Arrays.asList("Resend", Resources.ALREADY_SENT_MESSAGE, "Resend", "Cancel"),
                texts(resend.getWindow().getDecorView()));
        // The registration is held at the server until the back button has been pressed.
        java.util.concurrent.CountDownLatch held = new java.util.concurrent.CountDownLatch(1);
        // The route blocks each registration until the latch opens, so back can be pressed while
        // the request is in flight.
        standIn.route(InviteServer.HOST, "/s/v1/reg-invite", request -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                throw new java.io.IOException(e);
            }
            return StandInServer.Response.json("{\"inviteId\":\"i9\",\"inviteStatus\":\"GENERATED\",\"inviteMessage\":\"Join\"}");
        });
        // Taken before the resend so that only the held registration raises the count.
        int registrations = requests("/s/v1/reg-invite");
        try {
            resend.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            await(() -> screen(ui, InviteUI.MAIN_FRAGMENT_ID) instanceof ProgressFragment);
            assertEquals(Arrays.asList("Invite"), texts(ui.findViewById(InviteUI.ACTION_BAR_FRAGMENT_ID)));
            ui.onBackPressed(); // the device's back key
            shadowOf(android.os.Looper.getMainLooper()).idle();
        } finally {
            // Opening the latch in finally keeps the route from blocking a server thread forever
            // if an assertion fails.
            held.countDown();
            unroute("/s/v1/reg-invite");
        }
        await(() -> requests("/s/v1/reg-invite") > registrations);
        // the cancelled registration has come back
        assertTrue(tasksDrained(15));
        assertTrue(screen(ui, InviteUI.MAIN_FRAGMENT_ID) instanceof SMSContactsFragment);
        // After back, the registration's reply must not start the SMS app, and the contact screen
        // shows again.
        assertNull(shadowOf(ui).getNextStartedActivityForResult());
    }

    @Test
    public void removeInviteTakesItOffTheDashboard() throws Exception {
        server.invite("c1", "SMS", "x", "Pia");
        InviteUI ui = open().get();
        // Tapping a pending invite row opens a dialog listing actions for that invite.
        tapRow(ui, "Pia");
        shadowOf(android.os.Looper.getMainLooper()).idle();

        AlertDialog actions = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = actions.getListView();
        assertEquals(Arrays.asList("Remove invite", "Cancel"), rows(items));
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        // Removal is done when the server marks the invite DELETED and the dashboard shows the
        // empty message again.
        await(() -> shown(ui).contains("No Pending Invites") && "DELETED".equals(server.invites().get(0).status));
    }

    @Test
    @Config(qualifiers = "de")
    public void inviteButtonIsLabelledInTheDeviceLanguageAndOpensTheDashboard() {
        // Cleared so that the button's Resources load the strings again in the de qualifier's
        // language and not in one an earlier test loaded.
        Resources.isStringResourcesLoaded = false;
        InviteButton button = new InviteButton(game, Robolectric.buildAttributeSet().build());
        assertEquals("Einladen & kassieren", button.getText().toString());

        button.performClick();
        assertEquals(InviteUI.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }
}
