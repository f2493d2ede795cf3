/*
 * Shows the Twitter mutual followers in a checkable list above a Continue button bar, and reports
 * the checked friendships to a listener. A row tap flips that row's checkbox and records the
 * choice in TwitterMutualFollowerAdapter. Continue runs select, which reads the recorded positions
 * back from the adapter and passes the matching Friendship items to the listener set through
 * setFriendshipSelectListener. Because the instance is retained across activity re-creation, the
 * adapter built once in onCreate, with its recorded selections, outlives each rebuilt view.
 */
package com.soldanor.client.android.eventsdk.invite;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Friendship;

/**
 * Fragment for showing mutual follower contacts
 */
public class TwitterContactsFragment extends Fragment {
    
    private static final String CLASS_TAG = TwitterContactsFragment.class.getSimpleName();
    public static final int TWITTER_ACTIVITY_CODE = 1;
    
    private ListView m_listView;
    private TwitterMutualFollowerAdapter m_adapter;
    private TwitterFriendshipSelectListener m_listener;
    
    public TwitterContactsFragment() {
        setRetainInstance(true);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The adapter needs the host activity, so it is built here and not in the constructor;
        // onCreateView and select both rely on it having been set first.
        m_adapter = new TwitterMutualFollowerAdapter(getActivity());
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        
        // Layout holding the entire view
        LinearLayout frameLayout = new LinearLayout(context);
        frameLayout.setLayoutParams(new android.view.ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT
        ));
        frameLayout.setOrientation(LinearLayout.VERTICAL);
        
        // Top Column
        m_listView = new ListView(context);
        m_listView.setFastScrollEnabled(true);
        // A height of zero with weight 1 makes the list take all the height left after the button
        // bar, so the bar stays on screen however long the list grows.
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                0
        );
        listParams.weight = 1;
        m_listView.setLayoutParams(listParams);
        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggle the checkbox
                TwitterAdapterItem item = (TwitterAdapterItem) view.getTag();
                boolean checked = !item.getCheckBox().isChecked();
                item.getCheckBox().setChecked(checked);
                
                // Save the selection
                m_adapter.setChecked(position, checked);
            }
        });
        // The adapter is set again in onViewCreated; this guard only skips the early set when
        // onCreate has not built it.
        if (m_adapter != null) {
            m_listView.setAdapter(m_adapter);
        }
        frameLayout.addView(m_listView);
        
        // Bottom column
        frameLayout.addView(buttonBar(context, Resources.CONTINUE, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select();    
            }
        }));
        return frameLayout;
    }

    /**
     * The bottom column of the Twitter pages, with their one button.
     */
    static LinearLayout buttonBar(Context context, String text, View.OnClickListener listener) {
        // Static, so it needs no fragment instance. The button keeps its own width and is centred,
        // and the vertical padding is converted from dp to pixels by the package's Resources
        // helper.
        LinearLayout bottomLayout = new LinearLayout(context);
        bottomLayout.setBackgroundColor(Color.GRAY);
        Button button = new Button(context);
        button.setBackgroundColor(Resources.TWITTER_BUTTON_COLOR);
        button.setTextColor(Color.WHITE);
        button.setText(text);
        button.setOnClickListener(listener);
        Resources r = new Resources(context);
        int padding = r.dpToPx(Resources.ACTION_BAR_BUTTON_VERTICAL_PADDING_DP);
        bottomLayout.setPadding(0, padding, 0, padding);
        bottomLayout.addView(button);
        bottomLayout.setGravity(Gravity.CENTER);
        return bottomLayout;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // Set adapter on the list view
        m_listView.setAdapter(m_adapter);
    }
    
    public interface TwitterFriendshipSelectListener {
        public void onFriendshipsSelect(List<Friendship> friendships);
    }
    
    public void setFriendshipSelectListener(TwitterFriendshipSelectListener listener) {
        m_listener = listener;
    }
    
    /**
     * Takes the Friendship at each position whose recorded value is true, in ascending position
     * order because SparseBooleanArray keeps its keys sorted; for example, entries {1:true,
     * 4:false, 6:true} give the items at positions 1 and 6.
     */
    public void select() {
        // Find selected users
        SparseBooleanArray checked = m_adapter.getCheckedItemPositions();
        List<Friendship> selected = new ArrayList<Friendship>();
        for (int i=0; i<checked.size(); i++) {
            if (checked.valueAt(i) == true) {
                selected.add(m_adapter.getItem(checked.keyAt(i)));
            }
        }
        
        // Send selected users to listener    
        if (selected.size() > 0 && m_listener != null) {
            // Nothing is sent when no row is checked or no listener has been set, so Continue then
            // does nothing.
            m_listener.onFriendshipsSelect(selected);
        }
    }
}
