package com.soldanor.client.android.eventsdk.invite;

import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.SectionIndexer;

/**
 * An adapter that shows another adapter's rows, which stays reachable for its own methods. The
 * sections of a wrapped SectionIndexer are handed on, so a list's fast scroller shows them.
 */
abstract class ListAdapterWrapper<T extends ListAdapter> extends BaseAdapter implements SectionIndexer {

    public abstract T getWrappedAdapter();

    /** Some rows (a notice such as "no contacts") are not enabled: selection skips them. */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public Object[] getSections() {
        return getWrappedAdapter() instanceof SectionIndexer ? ((SectionIndexer) getWrappedAdapter()).getSections() : new Object[0];
    }

    @Override
    public int getPositionForSection(int section) {
        return getWrappedAdapter() instanceof SectionIndexer ? ((SectionIndexer) getWrappedAdapter()).getPositionForSection(section) : 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return getWrappedAdapter() instanceof SectionIndexer ? ((SectionIndexer) getWrappedAdapter()).getSectionForPosition(position) : 0;
    }
}
