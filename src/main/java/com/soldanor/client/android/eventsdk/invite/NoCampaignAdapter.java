/*
 * Builds the single row shown when no rewarded campaigns are found: a padded vertical box with a
 * large headline and a medium explanation line, both from Resources constants. As in the loading
 * row, a recycled convertView is returned untouched, and the box is built only when the view
 * passed in is null.
 */
package com.soldanor.client.android.eventsdk.invite;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

class NoCampaignAdapter extends SingleViewAdapter {

    private Context m_context;

    public NoCampaignAdapter(Context ctx) {
        m_context = ctx;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (convertView == null) {
            // Here we simply package up the error message in a box.

            Resources res = new Resources(m_context);
            LinearLayout group = new LinearLayout(m_context);
            // The vertical layout puts the explanation below the headline.
            group.setOrientation(LinearLayout.VERTICAL);
            group.setGravity(Gravity.CENTER_VERTICAL);

            int padding = res.dpToPx(Resources.NO_CAMPAIGN_PADDING_DP);
            // Here the padding wraps the whole box, so both lines keep the same inset from the row
            // edges.
            group.setPadding(padding, padding, padding, padding);

            TextView text = new TextView(m_context);
            text.setText(Resources.NO_REWARDED_CAMPAIGNS_FOUND);
            text.setTextAppearance(m_context, android.R.style.TextAppearance_Large);
            group.addView(text);

            TextView subtext = new TextView(m_context);
            subtext.setText(Resources.NO_CAMPAIGNS_ERROR);
            subtext.setTextAppearance(m_context, android.R.style.TextAppearance_Medium);
            group.addView(subtext);

            v = group;
        }

        return v;
    }

}
