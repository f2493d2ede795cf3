/*
 * Shows a dialog listing the activities that can handle a caller-supplied intent, lets the user
 * pick one, and hands that same Intent object back with its component set to the chosen activity.
 * The caller must call setIntent before the fragment is attached, because onAttach queries the
 * package manager with m_intent and filters the results. onCreateDialog then builds its layout
 * from that filtered list. With exactly one match the choice is made in onAttach with no user
 * input, and with none the dialog shows a message instead of a grid. A tap or a single match both
 * go through selectItem, which sets the component, notifies the listener and dismisses.
 */
package com.soldanor.client.android.eventsdk.invite;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The fragment is its own item click listener, so taps on the grid arrive in onItemClick.
 */
public class SelectIntentDialogFragment extends RetainedDialogFragment implements AdapterView.OnItemClickListener {

    private static final String CLASS_TAG = "SelectDialogFragment";
    private static final boolean debugEnabled = Log.isLoggable(CLASS_TAG, Log.DEBUG);

    /**
     * Apps are laid out two per row in the grid.
     */
    private static final int NUM_COLUMNS = 2;

    private Intent m_intent;
    private List<ResolveInfo> m_activities;
    private String m_title;
    private TextView m_titleView;

    private ResolveInfoAdapter m_adapter;
    private OnSelectIntentListener m_listener;

    /**
     * Extra package names to exclude, added through addBlacklistItem; they only take effect if
     * added before onAttach, since filter runs only there.
     */
    private Set<String> m_blacklist;

    public SelectIntentDialogFragment() {
        super();

        m_blacklist = new HashSet<String>();

        // we do this so we don't lose this dialog when rotating
        setRetainInstance(true);
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);

        PackageManager pm = getActivity().getPackageManager();
        // Flags 0 returns every activity matching m_intent; filter then shrinks this same list in
        // place, so the adapter later sees the reduced list.
        m_activities = pm.queryIntentActivities(m_intent, 0);

        filter(m_activities);

        // if there's only one option, go with it
        if (m_activities.size() == 1) {
            // A single remaining app is selected at once, so the listener fires during attach,
            // before any dialog is built.
            selectItem(m_activities.get(0));
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Context context = getActivity();

        LinearLayout layout = new LinearLayout(context);
        layout.setBackgroundColor(Color.WHITE);
        layout.setOrientation(LinearLayout.VERTICAL);

        m_titleView = new TextView(context);
        m_titleView.setTextAppearance(context, android.R.style.TextAppearance_Large);
        m_titleView.setText(m_title);
        Resources res = new Resources(context);
        int padding = res.dpToPx(Resources.INTENT_DIALOG_DEFAULT_PADDING_DP);
        m_titleView.setPadding(padding, padding, padding, padding);
        m_titleView.setTextColor(Resources.HIGHLIGHT_COLOR);

        layout.addView(m_titleView);

        View topDivider = new View(context);
        int height = res.dpToPx(Resources.SEPARATOR_HEIGHT_DP);
        topDivider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        topDivider.setBackgroundColor(Resources.HIGHLIGHT_COLOR);
        layout.addView(topDivider);

        // When filtering leaves nothing, a message replaces the grid, m_adapter stays unset and no
        // click path exists.
        if (m_activities.size() == 0) {
            TextView noAppsText = new TextView(context);
            noAppsText.setText(Resources.NO_APPS_CAN_PERFORM_THIS_ACTION);
            noAppsText.setTextAppearance(context, android.R.style.TextAppearance_Medium);
            noAppsText.setTextColor(Color.BLACK);

            int paddingTop = res.dpToPx(Resources.INTENT_DIALOG_ERROR_TEXT_TOP_PADDING_DP);
            int paddingBottom = res.dpToPx(Resources.INTENT_DIALOG_ERROR_TEXT_BOT_PADDING_DP);
            noAppsText.setPadding(padding, paddingTop, padding, paddingBottom);
            layout.addView(noAppsText);
        }
        else {
            GridView grid = new GridView(context);
            grid.setPadding(padding, padding, padding, padding);

            grid.setNumColumns(NUM_COLUMNS);

            StateListDrawable stateDrawable = new StateListDrawable();
            // Only the pressed state gets the highlight colour; other states draw no selector.
            stateDrawable.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(Resources.HIGHLIGHT_COLOR));
            grid.setSelector(stateDrawable);

            layout.addView(grid);

            m_adapter = new ResolveInfoAdapter(context, m_activities);
            grid.setAdapter(m_adapter);

            grid.setOnItemClickListener(this);
        }

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);


        return dialog;
    }

    public void setTitle(String title) {
        m_title = title;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter built over the filtered m_activities, so it maps
        // straight to a ResolveInfo.
        ResolveInfo ri = m_adapter.getItem(position);
        selectItem(ri);
    }

    private void selectItem(ResolveInfo ri) {

        // Package plus class name makes the intent explicit; a listener can copy this component
        // onto another intent, as the SMS controller does.
        m_intent.setComponent(new ComponentName(
                ri.activityInfo.packageName,
                ri.activityInfo.name));

        // The listener is optional; without one a selection only closes the dialog.
        if (m_listener != null) {
            m_listener.onSelectIntent(m_intent);
        }

        dismiss();
    }

    public void setIntent(Intent intent) {
        m_intent = intent;

    }

    /**
     * Removes entries whose package is in the fixed set or in m_blacklist, using Iterator.remove
     * so the list can shrink during the loop without a ConcurrentModificationException.
     */
    private void filter(List<ResolveInfo> list) {

        // don't mess with these
        Set<String> blacklist = new HashSet<String>();
        blacklist.add("com.google.android.apps.googlevoice");
        blacklist.add("com.facebook.orca");
        blacklist.add("com.whatsapp");
        blacklist.add("com.skype.raider");

        Iterator<ResolveInfo> it = list.iterator();
        while (it.hasNext()) {
            ResolveInfo info = it.next();
            String packageName = info.activityInfo.packageName;
            if (blacklist.contains(packageName) || m_blacklist.contains(packageName)) {
                it.remove();
            }
        }
    }

    public void setOnSelectIntentListener(OnSelectIntentListener listener) {
        m_listener = listener;
    }

    public void addBlacklistItem(String app) {
        m_blacklist.add(app);
    }

    public interface OnSelectIntentListener {
        public void onSelectIntent(Intent intent);
    }
}
