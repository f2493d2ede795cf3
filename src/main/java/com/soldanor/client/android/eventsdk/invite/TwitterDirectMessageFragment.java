/*
 * Builds the direct message page in code. A vertical layout has a scrolling upper part and, below
 * it, the Send button bar from TwitterContactsFragment. The upper part holds a Preview title, a
 * text view of the message, an edit title and an edit box. Each edit is copied into m_message and
 * into the preview, so the preview follows the box as the user types. Send hands m_message to the
 * listener. setMessage must be called before the view is built. A listener must be set before Send
 * is pressed, because the click calls it without a null check.
 */
package com.soldanor.client.android.eventsdk.invite;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * The Twitter direct message page: the message the friends will get under Preview, a box to edit
 * it, and Send, which hands the edited message to the listener.
 */
public class TwitterDirectMessageFragment extends Fragment {

    /**
     * Starts as the text given to setMessage and is replaced by every edit. Because the fragment
     * is retained, a view rebuilt after a turn shows the edited text, not the original.
     */
    private String m_message;
    private TwitterSendListener m_listener;

    public interface TwitterSendListener {
        public void onSend(String message);
    }

    /**
     * Retained, so the edited message and the listener survive rotation.
     */
    public TwitterDirectMessageFragment() {
        setRetainInstance(true);
    }

    public void setMessage(String message) {
        m_message = message;
    }

    public void setSendListener(TwitterSendListener listener) {
        m_listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        Resources r = new Resources(context);
        // One dp value, in pixels, pads the section titles and the preview on all sides.
        int padding = r.dpToPx(Resources.LIST_ITEM_LEFT_PADDING_DP);

        LinearLayout frameLayout = new LinearLayout(context);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        frameLayout.setOrientation(LinearLayout.VERTICAL);

        // Preview and edit box scroll above the button bar
        LinearLayout messageLayout = new LinearLayout(context);
        messageLayout.setOrientation(LinearLayout.VERTICAL);
        messageLayout.addView(panel(context, Resources.PREVIEW, padding));
        final TextView preview = new TextView(context);
        preview.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        preview.setPadding(padding, padding, padding, padding);
        preview.setText(m_message);
        messageLayout.addView(preview);
        messageLayout.addView(panel(context, Resources.EDIT_MESSAGE, padding));
        final EditText editText = new EditText(context);
        editText.setText(m_message);
        // The watcher is added after setText, so filling the box with the starting message does
        // not trigger it.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                m_message = s.toString();
                preview.setText(m_message);
            }
        });
        messageLayout.addView(editText);
        ScrollView scrollView = new ScrollView(context);
        // A height of 0 with weight 1 gives the scroll area all the space the button bar leaves.
        // Send therefore stays on screen however long the message grows.
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        scrollView.addView(messageLayout);
        frameLayout.addView(scrollView);

        frameLayout.addView(TwitterContactsFragment.buttonBar(context, Resources.SEND, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads m_message when the button is clicked, so the listener gets the latest edit
                // and not the text the page was built with.
                m_listener.onSend(m_message);
            }
        }));
        return frameLayout;
    }

    /**
     * A section title on the Twitter panel colours.
     */
    private static TextView panel(Context context, String title, int padding) {
        // Built new on each call, because a view can have only one parent and each title goes into
        // the layout separately.
        TextView panel = new TextView(context);
        panel.setBackgroundColor(Resources.TWITTER_PANEL_COLOR);
        panel.setTextColor(Resources.TWITTER_TEXT_COLOR);
        panel.setPadding(padding, padding, padding, padding);
        panel.setText(title);
        return panel;
    }
}
