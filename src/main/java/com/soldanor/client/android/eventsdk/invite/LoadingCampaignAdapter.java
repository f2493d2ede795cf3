/*
 * Builds the single row shown while campaigns load: a horizontal LinearLayout holding an
 * indeterminate spinner and a "Loading" label. The row is built only when the list passes no
 * recycled view; a recycled convertView is returned as it is. Font, text colour and background
 * from InviteUIConfig are applied only when set, so platform defaults stay otherwise.
 */
package com.soldanor.client.android.eventsdk.invite;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

class LoadingCampaignAdapter extends SingleViewAdapter {
    
    /**
     * Used to build every child view and the Resources helper for the whole life of the adapter.
     */
    private Context m_context;

    public LoadingCampaignAdapter(Context ctx) {
        m_context = ctx;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        
        // A recycled view gets no styling at all, so InviteUIConfig changes made after the first
        // build do not reach it.
        if (convertView == null) {
            // Here we package everything in a group view first.

            Resources res = new Resources(m_context);
            LinearLayout group = new LinearLayout(m_context);
            group.setGravity(Gravity.CENTER_VERTICAL);

            int padding = res.dpToPx(Resources.LOADING_CAMPAIGN_PADDING_DP);
            
            // First, add a spinner.  
            ProgressBar spinner = new ProgressBar(m_context);
            spinner.setIndeterminate(true);
            // The padding sits inside the spinner rather than on the group, which keeps the
            // spinner's space apart from the label.
            spinner.setPadding(padding, padding, padding, padding);
            group.addView(spinner);
            
            // Now, add a text element to simply say 'Loading' and give it its
            // own split of the available screen space
            TextView text = new TextView(m_context);
            text.setText(Resources.LOADING);
            text.setTextAppearance(m_context, android.R.style.TextAppearance_Large);
            text.setGravity(Gravity.CENTER_VERTICAL);
            // Width 0 with weight 1 gives the label all the width left after the spinner. Full
            // height with CENTER_VERTICAL gravity centres its text in the row.
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            params.weight = 1;
            text.setLayoutParams(params);
            
            // Each override is optional and checked for null on its own, so any mix of them may be
            // configured.
            if(InviteUIConfig.dashboardRewardDescriptionFont != null)
                text.setTypeface(InviteUIConfig.dashboardRewardDescriptionFont);
            if(InviteUIConfig.dashboardRewardTitleTextColor != null)
                text.setTextColor(InviteUIConfig.dashboardRewardTitleTextColor.intValue());
            
            group.addView(text);
            
            if(InviteUIConfig.dashboardRewardBackgroundColor != null)
                group.setBackgroundColor(InviteUIConfig.dashboardRewardBackgroundColor);

            v = group;
        }
                
        return v;
    }

}
