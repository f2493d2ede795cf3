/*
 * Builds the waiting screen in code. A full-size LinearLayout with centred content on the progress
 * background colour holds an indeterminate spinner and, when a message is set, a text view under
 * it. The message is read only while the view is built.
 */
package com.soldanor.client.android.eventsdk.invite;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner on a plain background, shown while an invite registers with the server, with a
 * message when one is set.
 */
public class ProgressFragment extends Fragment {

    private String m_message;

    public ProgressFragment() {
        // Retained, so the message survives a turn.
        setRetainInstance(true);
    }

    /**
     * Changes nothing already on screen. The new text shows only the next time onCreateView builds
     * the view.
     */
    public void setMessage(String message) {
        m_message = message;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        // Created only to convert the dp padding to pixels for this screen's density.
        Resources res = new Resources(context);

        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Resources.PROGRESS_BACKGROUND_COLOR);

        ProgressBar spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        // The same pixel padding goes on all four sides of the spinner.
        int padding = res.dpToPx(Resources.PROGRESS_DIALOG_PADDING_DP);
        spinner.setPadding(padding, padding, padding, padding);
        layout.addView(spinner);
        // A null message leaves only the spinner. An empty string still adds a text view, which
        // shows nothing.
        if (m_message != null) {
            TextView text = new TextView(context);
            text.setText(m_message);
            layout.addView(text);
        }

        return layout;
    }
}
