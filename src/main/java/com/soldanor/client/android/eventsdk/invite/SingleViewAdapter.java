package com.soldanor.client.android.eventsdk.invite;

import android.widget.BaseAdapter;

/**
 * An adapter of one row that cannot be clicked; subclasses build the row in getView.
 */
abstract class SingleViewAdapter extends BaseAdapter {

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }
}
