package com.soldanor.client.android.eventsdk.invite;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the rows of several adapters one after another, in the order they were added. Each
 * piece's row types get their own range, so rows are only recycled within their piece. All
 * pieces must be added before the adapter is set on a list.
 */
class MergeAdapter extends BaseAdapter {

    private final List<ListAdapter> m_adapters = new ArrayList<ListAdapter>();

    public void addAdapter(ListAdapter adapter) {
        m_adapters.add(adapter);
    }

    /**
     * The piece that holds the row at the given position, or null past the end.
     */
    ListAdapter getAdapter(int position) {
        for (ListAdapter adapter : m_adapters) {
            if (position < adapter.getCount()) {
                return adapter;
            }
            position -= adapter.getCount();
        }
        return null;
    }

    /**
     * The position of the row within its piece.
     */
    int getAdapterPosition(int position) {
        for (ListAdapter adapter : m_adapters) {
            if (position < adapter.getCount()) {
                break;
            }
            position -= adapter.getCount();
        }
        return position;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (ListAdapter adapter : m_adapters) {
            count += adapter.getCount();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return getAdapter(position).getItem(getAdapterPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return getAdapter(position).getItemId(getAdapterPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getAdapter(position).getView(getAdapterPosition(position), convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        int count = 0;
        for (ListAdapter adapter : m_adapters) {
            count += adapter.getViewTypeCount();
        }
        return Math.max(count, 1);
    }

    @Override
    public int getItemViewType(int position) {
        int offset = 0;
        for (ListAdapter adapter : m_adapters) {
            if (position < adapter.getCount()) {
                int type = adapter.getItemViewType(position);
                return type == IGNORE_ITEM_VIEW_TYPE ? type : offset + type;
            }
            position -= adapter.getCount();
            offset += adapter.getViewTypeCount();
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getAdapter(position).isEnabled(getAdapterPosition(position));
    }
}
