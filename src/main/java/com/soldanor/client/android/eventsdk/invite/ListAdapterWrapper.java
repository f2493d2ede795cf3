package com.soldanor.client.android.eventsdk.invite;

import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * An adapter that shows another adapter's rows, which stays reachable for its own methods.
 */
abstract class ListAdapterWrapper<T extends ListAdapter> extends BaseAdapter {

    public abstract T getWrappedAdapter();
}
