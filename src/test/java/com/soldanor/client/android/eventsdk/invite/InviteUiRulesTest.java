/*
 * Checks the building blocks under the invite screens directly on the application context, with no
 * server: a merged list adapter and its click routing, the contacts adapter's letter sections, the
 * app chooser dialog, and the strings, sizes and images held by Resources. Dialog tests show the
 * fragment on a set-up FragmentActivity and idle the main looper before reading
 * ShadowDialog.getLatestDialog. String tests clear Resources.isStringResourcesLoaded first,
 * because the strings are static fields that every test shares.
 */
package com.soldanor.client.android.eventsdk.invite;

import static com.soldanor.client.android.eventsdk.invite.InviteUiTesting.app;
import static com.soldanor.client.android.eventsdk.invite.InviteUiTesting.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.MatrixCursor;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.soldanor.client.android.eventsdk.invite.model.Invite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The rules the invite screens rest on: merged lists, contact sections, the app chooser, Resources. */
@RunWith(RobolectricTestRunner.class)
public class InviteUiRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final TestRule strings = InviteUiTesting.keepStrings();

    @Test
    public void mergeAdapterMapsPositionsTypesAndEnabledToItsPieces() {
        HeaderAdapter header = new HeaderAdapter(context, "Head");
        ArrayAdapter<String> letters = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, Arrays.asList("a", "b"));
        EmptyMessageAdapter<InvitesAdapter> empty = new EmptyMessageAdapter<InvitesAdapter>(context,
                new InvitesAdapter(context, new ArrayList<Invite>()), "None");
        ArrayAdapter<String> last = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, Arrays.asList("c"));
        MergeAdapter merge = new MergeAdapter();
        merge.addAdapter(header);
        merge.addAdapter(letters);
        merge.addAdapter(empty);
        merge.addAdapter(last);

        // One header row, two letters, one row for the empty message and one last item: 1 + 2 + 1
        // + 1 = 5.
        assertEquals(5, merge.getCount());
        assertEquals(5, merge.getViewTypeCount());
        int[] types = new int[5];
        boolean[] enabled = new boolean[5];
        for (int i = 0; i < 5; i++) {
            types[i] = merge.getItemViewType(i);
            enabled[i] = merge.isEnabled(i);
        }
        // Each piece's own type is shifted by the type counts before it: header 0, letters 1, the
        // empty adapter's two types 2 and 3 with its message on 3, and last at 4, five types in
        // all.
        assertEquals("[0, 1, 1, 3, 4]", Arrays.toString(types));
        // Header and empty-message rows cannot be clicked; the items of the other pieces can.
        assertEquals("[false, true, true, false, true]", Arrays.toString(enabled));
        // Position 2 maps to index 1 of letters and position 4 to index 0 of last.
        assertEquals("b", merge.getItem(2));
        assertEquals("c", merge.getItem(4));
        assertEquals(Arrays.asList("None"), texts(merge.getView(3, null, new ListView(context))));

        final List<String> clicks = new ArrayList<String>();
        MergedItemClickListener listener = new MergedItemClickListener(merge);
        listener.add(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clicks.add("letters " + position);
            }
        }, letters);
        listener.add(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clicks.add("last " + position);
            }
        }, last);
        for (int i = 0; i < 5; i++) {
            // Positions 0 and 3 fall on the header and the empty message, which have no listener,
            // and the listeners that are hit get positions local to their own adapter.
            listener.onItemClick(null, null, i, i);
        }
        assertEquals(Arrays.asList("letters 0", "letters 1", "last 0"), clicks);
    }

    @Test
    public void contactsShowALetterOnTheFirstRowOfEachSectionAndAnAddressOnlyOnce() {
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "display_name", "data1"});
        // A lower-case name still gets an upper-case section letter, as the expected "A" shows.
        cursor.addRow(new Object[] {1, "alice", "555-0101"});
        cursor.addRow(new Object[] {2, "Anna", "555-0102"});
        cursor.addRow(new Object[] {3, "Bob", "555-0103"});
        // Bobby repeats Anna's number, so his row shows no text at all.
        cursor.addRow(new Object[] {4, "Bobby", "555-0102"});
        PhoneContactsAdapter adapter = new PhoneContactsAdapter(context, cursor, "display_name");
        ListView list = new ListView(context);

        List<List<String>> rows = new ArrayList<List<String>>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(texts(adapter.getView(i, null, list)));
        }
        assertEquals(Arrays.asList(
                Arrays.asList("A", "alice", "555-0101"),
                Arrays.asList("Anna", "555-0102"),
                Arrays.asList("B", "Bob", "555-0103"),
                Arrays.<String>asList()), rows);
        assertEquals(2, adapter.getPositionForSection(2));
        // Contacts are looked up by adapter position; position 2, the start of section 2, is Bob.
        assertEquals("Bob", adapter.getContact(2).getDisplayName());
    }

    @Test
    public void appChooserLeavesOutBlacklistedAppsAndSaysSoWhenNoneIsLeft() {
        Intent intent = new SMSIntentBuilder().createDummyIntent();
        // WhatsApp is dropped without being added here, and com.android.mms is blacklisted below,
        // so no app is left.
        app(intent, "com.whatsapp", "WhatsApp");
        app(intent, "com.android.mms", "Messaging");
        List<Intent> chosen = new ArrayList<Intent>();
        SelectIntentDialogFragment dialog = chooser(intent, chosen);
        dialog.addBlacklistItem("com.android.mms");
        dialog.show(Robolectric.setupActivity(FragmentActivity.class).getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();

        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertEquals(Arrays.asList("Invite your friend by text", "No apps can perform this action."),
                texts(shown.getWindow().getDecorView()));
        // With nothing to pick, the dialog stays open with its message, and the listener is not
        // called.
        assertTrue(chosen.isEmpty());
    }

    @Test
    public void appChooserTakesTheOnlyAppAtOnce() {
        Intent intent = new SMSIntentBuilder().createDummyIntent();
        // Skype is dropped as well, leaving one app, which is handed to the listener without the
        // dialog staying open.
        app(intent, "com.skype.raider", "Skype");
        app(intent, "com.example.sms", "Texts");
        List<Intent> chosen = new ArrayList<Intent>();
        chooser(intent, chosen).show(Robolectric.setupActivity(FragmentActivity.class).getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, chosen.size());
        assertEquals("com.example.sms", chosen.get(0).getComponent().getPackageName());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private SelectIntentDialogFragment chooser(Intent intent, final List<Intent> chosen) {
        SelectIntentDialogFragment dialog = new SelectIntentDialogFragment();
        dialog.setTitle(Resources.INVITE_YOUR_FRIEND_BY_SMS);
        dialog.setIntent(intent);
        dialog.setOnSelectIntentListener(new SelectIntentDialogFragment.OnSelectIntentListener() {
            @Override
            public void onSelectIntent(Intent selected) {
                chosen.add(selected);
            }
        });
        return dialog;
    }

    @Test
    public void stringsFollowTheFirstContextsLanguageOnly() {
        Resources.isStringResourcesLoaded = false;
        // The first construction loads Russian, and the second leaves the loaded strings as they
        // are, so the German context has no effect.
        new Resources(language("ru"));
        new Resources(language("de"));
        assertEquals("Пригласи и Получи", Resources.INVITE_AND_EARN);

        Set<String> titles = new HashSet<String>();
        for (String language : new String[] {"de", "fr", "ja", "it", "zh", "pt", "es", "ko", "ru"}) {
            // loadStringResources reloads whatever has been loaded before, so each language yields
            // its own title; nine languages give nine distinct titles, none of them English.
            Resources.loadStringResources(language(language));
            titles.add(Resources.INVITE_A_FRIEND);
        }
        assertEquals(9, titles.size());
        assertFalse(titles.contains("Invite a Friend"));
        Resources.loadStringResources(language("es"));
        assertEquals("Ninguna aplicación puede realizar esta acción.", Resources.NO_APPS_CAN_PERFORM_THIS_ACTION);
        // zh-TW gets the same title as zh, and loading nl afterwards leaves it at that value
        // rather than English.
        Resources.loadStringResources(language("zh-TW"));
        assertEquals("邀请好友", Resources.INVITE_A_FRIEND);
        Resources.loadStringResources(language("nl"));
        assertEquals("邀请好友", Resources.INVITE_A_FRIEND);
    }

    private Context language(String tag) {
        // Copies the app's configuration and changes only the locale, giving a context in the
        // tag's language.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(Locale.forLanguageTag(tag));
        return context.createConfigurationContext(configuration);
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void sizesAndImagesFollowTheDensity() {
        Resources res = new Resources(context);
        // hdpi scales by 1.5, so 48dp is 72px, while 1dp gives 1px, so 1.5 is not rounded up.
        assertEquals(72, res.dpToPx(48));
        assertEquals(1, res.dpToPx(1));
        assertNotNull(res.getPNG("ic_action_sms"));
        assertNotNull(res.getDrawable(Resources.ACTION_BAR_PREVIOUS_BUTTON));
        // A name with no image gives null rather than an exception.
        assertNull(res.getDrawable("no_such_image.png"));
    }
}
