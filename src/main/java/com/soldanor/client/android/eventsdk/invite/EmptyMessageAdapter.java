package com.soldanor.client.android.eventsdk.invite;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

/**
 * An adapter that displays a message if the adapter it is wrapping is
 * empty. Otherwise, it forwards calls to the wrapped adapter.
 */
class EmptyMessageAdapter<T extends ListAdapter> extends ListAdapterWrapper<T> {
    private T m_adapter;
    private Context m_context;
    private String m_text;

    public EmptyMessageAdapter(final Context context,
                               final T adapter,
                               final String text) {
        m_adapter = adapter;
        m_context = context;
        m_text = text;
    }

    @Override
    public int getCount() {
        // always return at least one so that there's a message
        return Math.max(m_adapter.getCount(), 1);
    }

    @Override
    public Object getItem(final int position) {
        return m_adapter.getItem(position);
    }

    @Override
    public long getItemId(final int position) {
        return m_adapter.getItemId(position);
    }

    @Override
    public View getView(final int position, final View view, final ViewGroup viewGroup) {
        // return a substitute "empty" view if the wrapped adapter is empty
        return (m_adapter.getCount() == 0 ? getEmptyView(view) : m_adapter.getView(position, view, viewGroup));
    }

    private View getEmptyView(final View singleView) {
        // Used to convert 64 dp to pixels for the message row's minimum height.
        final Resources res = new Resources(m_context);
        final TextView view = new TextView(m_context);

        view.setGravity(Gravity.CENTER);
        view.setText(m_text);
        view.setTextAppearance(m_context, android.R.style.TextAppearance_Large);
        // Default colour, replaced below when a footer text colour is configured.
        view.setTextColor(Color.LTGRAY);
        view.setMinimumHeight(res.dpToPx(Resources.EMPTY_MESSAGE_MIN_LIST_ITEM_HEIGHT_DP));

        // apply font color
        if (InviteUIConfig.dashboardSectionFooterTextColor != null)
        {
            view.setTextColor(InviteUIConfig.dashboardSectionFooterTextColor);
        }

        // apply font
        if (InviteUIConfig.dashboardSectionFooterFont != null)
        {
            view.setTypeface(InviteUIConfig.dashboardSectionFooterFont);
        }

        // apply background color
        if (InviteUIConfig.dashboardSectionFooterBackgroundColor != null)
        {
            view.setBackgroundColor(InviteUIConfig.dashboardSectionFooterBackgroundColor.intValue());
        }

        return view;
    }

    /**
     * @see android.widget.BaseAdapter#getViewTypeCount()
     */
    @Override
    public int getViewTypeCount() {
        // One extra view type is counted for the message view.
        return (m_adapter.getViewTypeCount() + 1);
    }

    /**
     * The message view has the extra type, so a list never recycles it into a wrapped row.
     */
    @Override
    public int getItemViewType(final int position) {
        return (m_adapter.getCount() == 0 ? m_adapter.getViewTypeCount() : m_adapter.getItemViewType(position));
    }

    /**
     * @see android.widget.BaseAdapter#isEnabled(int)
     */
    @Override
    public boolean isEnabled(int position) {
        // The message row is not clickable.
        if (m_adapter.getCount() == 0) {
            return false;
        }

        return (m_adapter.isEnabled(position));
    }

    @Override
    public T getWrappedAdapter() {
        return m_adapter;
    }
}
