package com.soldanor.client.android.eventsdk.invite;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soldanor.client.android.eventsdk.EventAPI;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.InviteServer;
import stubs.server.StandInServer;

/** Helpers of the invite tests: stand-in servers, contacts, apps, waits and screen reading. */
public final class InviteUiTesting {
    static final String API_KEY = "racing:invite";

    private InviteUiTesting() {
    }

    /**
     * Fresh invite data on the stand-in server, the SDK configured, and the Inviter's cache emptied:
     * the SDK is one per process, and what earlier tests left running is let finish first.
     */
    static InviteServer start() throws Exception {
        EventAPI.configure(RuntimeEnvironment.getApplication(), API_KEY);
        Inviter inviter = EventAPI.invite();
        ((List<?>) field(Inviter.class, "m_syncListeners").get(inviter)).clear();
        ((List<?>) field(Inviter.class, "m_nextSyncListeners").get(inviter)).clear();
        if (!tasksDrained(10)) {
            fail("tasks of an earlier test still running");
        }
        for (String name : new String[] {"m_campaigns", "m_invites", "m_syncTask"}) {
            field(Inviter.class, name).set(inviter, null);
        }
        return InviteServer.install(StandInServer.start());
    }

    /**
     * Whether the AsyncTasks queued so far have run within the given seconds; the main looper is
     * then idled, so their results are handed on.
     */
    static boolean tasksDrained(long seconds) throws InterruptedException {
        CountDownLatch drained = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        boolean done = drained.await(seconds, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return done;
    }

    /** Idles the main looper until the condition holds; background tasks get up to 15 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }

    /** Waits for the running sync to end, or for a new one. */
    static void awaitSync() throws InterruptedException {
        AtomicInteger syncs = new AtomicInteger();
        EventAPI.invite().addNextSyncListener(syncs::incrementAndGet);
        EventAPI.invite().sync();
        await(() -> syncs.get() > 0);
    }

    /** The first text of each row of the list, as its adapter builds them. */
    static List<String> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            List<String> texts = texts(adapter.getView(i, null, list));
            rows.add(texts.isEmpty() ? null : texts.get(0));
        }
        return rows;
    }

    /** The texts of the visible text views under the view, in order, empty ones left out. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Clicks the list's row at the position, as a tap does. */
    static void click(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }

    /** The first view of the class under the view, or null. */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** An app that handles the intent. */
    static void app(Intent intent, String packageName, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Send";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        info.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /** The address book: name and address pairs, sorted by name; the same rows serve phone and e-mail. */
    static void contacts(String... namesAndAddresses) {
        Contacts.install();
        for (int i = 0; i < namesAndAddresses.length; i += 2) {
            String[] row = {namesAndAddresses[i], namesAndAddresses[i + 1]};
            Contacts.emails.add(row);
            Contacts.phones.add(row);
        }
    }

    /** The device's contacts: name and address rows for e-mail and for phone queries, and the owner's profile. */
    public static class Contacts extends ContentProvider {
        public static final List<String[]> emails = new ArrayList<>();
        public static final List<String[]> phones = new ArrayList<>();
        public static String ownerName;
        public static File ownerPhoto;
        public static boolean ownerProfile;

        /** Installs the provider with no rows and no profile. */
        public static void install() {
            emails.clear();
            phones.clear();
            ownerName = null;
            ownerPhoto = null;
            ownerProfile = false;
            Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (uri.getPath().startsWith("/profile")) {
                MatrixCursor profile = new MatrixCursor(new String[] {"display_name", "photo_uri"});
                if (ownerProfile) {
                    profile.addRow(new Object[] {ownerName, ownerPhoto == null ? null : "content://com.android.contacts/profile/photo"});
                }
                return profile;
            }
            // data1 is the address
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "display_name", "data1"});
            List<String[]> rows = uri.getPath().endsWith("emails") ? emails : phones;
            for (int i = 0; i < rows.size(); i++) {
                cursor.addRow(new Object[] {i + 1, rows.get(i)[0], rows.get(i)[1]});
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(ownerPhoto, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Keeps the UI strings as they stand and puts them back after the test, which may load another language. */
    static TestRule keepStrings() {
        return new ExternalResource() {
            private final Map<Field, Object> strings = new HashMap<Field, Object>();

            @Override
            protected void before() throws Throwable {
                for (Field f : Resources.class.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                        f.setAccessible(true);
                        strings.put(f, f.get(null));
                    }
                }
            }

            @Override
            protected void after() {
                try {
                    for (Map.Entry<Field, Object> e : strings.entrySet()) {
                        e.getKey().set(null, e.getValue());
                    }
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        };
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
