/*
 * A list adapter whose getView draws a section header: a medium-size title above a thin horizontal
 * rule, both in the title color. InviteUIConfig text color, font and background replace the
 * defaults when they are set. The row is built once and then recycled through convertView, and
 * later calls only change the text. isEnabled returns false, so the header row is not selectable.
 */
package com.soldanor.client.android.eventsdk.invite;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

class HeaderAdapter extends SingleViewAdapter
{
    private Context m_context;
    private String m_title;

    public HeaderAdapter(Context context, String title)
    {
        m_context = context;
        m_title = title;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The cast assumes convertView is null or a row this adapter built earlier.
        LinearLayout container = (LinearLayout) convertView;
        TextView title;

        if (container == null)
        {
            Resources r = new Resources(m_context);
            container = new LinearLayout(m_context);
            container.setOrientation(LinearLayout.VERTICAL);
            
            title = new TextView(m_context);
            title.setTextAppearance(m_context, android.R.style.TextAppearance_Medium);
            title.setTextColor(Resources.TITLE_COLOR);
            // Sizes are given in dp and converted to pixels for the screen density, so the header
            // has the same physical height on every device.
            title.setMinimumHeight(r.dpToPx(Resources.MIN_LIST_ITEM_HEIGHT_DP));
            title.setGravity(Gravity.BOTTOM);
            title.setPadding(r.dpToPx(Resources.LIST_ITEM_LEFT_PADDING_DP), 0, 0, 0);
            
            // This runs after the default TITLE_COLOR is set, so a configured color wins.
            if (null != InviteUIConfig.dashboardSectionTitleTextColor)
            {
                title.setTextColor(InviteUIConfig.dashboardSectionTitleTextColor);
            }
            if (null != InviteUIConfig.dashboardSectionTitleFont)
            {
                title.setTypeface(InviteUIConfig.dashboardSectionTitleFont);
            }

            container.addView(title);
            
            // Stash a reference to the text view to reuse it
            container.setTag(title);
            
            View hr = new View(m_context);
            hr.setBackgroundColor(Resources.TITLE_COLOR);
            int height = r.dpToPx(Resources.HEADER_LINE_HEIGHT_DP);
            hr.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            container.addView(hr);
            
            // Styling is applied only when a row is first built. A recycled row already carries
            // it.
            if (null != InviteUIConfig.dashboardSectionTitleBackgroundColor)
            {
                container.setBackgroundColor(InviteUIConfig.dashboardSectionTitleBackgroundColor);
            }
        }
        else
        {
            // Gets back the TextView that was stored as the container's tag when the row was
            // built, so no view lookup is needed.
            title = (TextView) container.getTag();
        }
        
        title.setText(m_title);
        
        return container;
    }

    @Override
    public boolean isEnabled(int position)
    {
        return false;
    }

}
