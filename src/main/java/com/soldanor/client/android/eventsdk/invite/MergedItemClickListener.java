package com.soldanor.client.android.eventsdk.invite;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * The click listener of a list showing a MergeAdapter: a click goes to the listener added for the
 * piece that holds the row, with the row's position within that piece.
 */
class MergedItemClickListener implements AdapterView.OnItemClickListener {

    private final MergeAdapter m_mergeAdapter;
    private final Map<ListAdapter, AdapterView.OnItemClickListener> m_listeners = new HashMap<ListAdapter, AdapterView.OnItemClickListener>();

    public MergedItemClickListener(MergeAdapter mergeAdapter) {
        m_mergeAdapter = mergeAdapter;
    }

    public void add(AdapterView.OnItemClickListener listener, ListAdapter adapter) {
        m_listeners.put(adapter, listener);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AdapterView.OnItemClickListener listener = m_listeners.get(m_mergeAdapter.getAdapter(position));
        if (listener != null) {
            listener.onItemClick(parent, view, m_mergeAdapter.getAdapterPosition(position), id);
        }
    }
}
