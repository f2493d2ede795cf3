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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soldanor.client.android.eventsdk.EventAPI;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.InviteServer;
import stubs.server.StandInServer;

/** Helpers of the invite UI tests: stand-in server, contacts, apps, waits and screen reading. */
final class InviteUiTesting {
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
        CountDownLatch drained = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        if (!drained.await(10, TimeUnit.SECONDS)) {
            fail("tasks of an earlier test still running");
        }
        shadowOf(Looper.getMainLooper()).idle();
        for (String name : new String[] {"m_campaigns", "m_invites", "m_syncTask"}) {
            field(Inviter.class, name).set(inviter, null);
        }
        return InviteServer.install(StandInServer.start());
    }

    /** Idles the main looper until the condition holds; background tasks get up to 10 s. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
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
        Contacts.s_rows = namesAndAddresses;
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
    }

    public static class Contacts extends ContentProvider {
        static String[] s_rows = new String[0];

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "display_name", "data1"});
            for (int i = 0; i < s_rows.length; i += 2) {
                cursor.addRow(new Object[] {i, s_rows[i], s_rows[i + 1]});
            }
            return cursor;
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

    /** The UI strings as they stand, to put back after a test loads another language. */
    static Map<Field, Object> strings() throws Exception {
        Map<Field, Object> strings = new HashMap<Field, Object>();
        for (Field f : Resources.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                f.setAccessible(true);
                strings.put(f, f.get(null));
            }
        }
        return strings;
    }

    static void restore(Map<Field, Object> strings) throws Exception {
        for (Map.Entry<Field, Object> e : strings.entrySet()) {
            e.getKey().set(null, e.getValue());
        }
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
