/*
 * Shows each invite channel name as a row with an icon and a localized title. getView maps the
 * four known names, SMS, FACEBOOK, EMAIL and TWITTER, to a PNG and a Resources string. Any other
 * name leaves both null, which gives a row with no icon and no title. Each call builds a new
 * LinearLayout tagged with the channel name, then applies the InviteUIConfig background, text
 * color and font when they are set.
 */
package com.soldanor.client.android.eventsdk.invite;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * This class adapts the list of invite methods to rows in the list
 */
class InviteMethodAdapter extends ArrayAdapter<String>
{

    private static final String CLASS_TAG = InviteMethodAdapter.class.getSimpleName();
    
    public InviteMethodAdapter(Context context, List<String> methods) 
    {
        // Resource ids are 0 because getView builds every row in code.
        super(context, 0, 0, methods);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        String inviteMethod = getItem(position);
        
        Bitmap icon = null;
        String title = null;
        
        Context context = getContext();
        
        Resources r = new Resources(context);
        
        // Pick the icon and title for the channel
        if (inviteMethod.equals("SMS")) 
        {
            icon = r.getPNG("ic_action_sms");
            title = Resources.INVITE_BY_SMS;
        } 
        else if (inviteMethod.equals("FACEBOOK")) 
        {
            icon = r.getPNG("ic_action_facebook");
            title = Resources.INVITE_BY_FACEBOOK;
        } 
        else if (inviteMethod.equals("EMAIL")) 
        {
            icon = r.getPNG("ic_action_mail");
            title = Resources.INVITE_BY_EMAIL;
        } 
        else if (inviteMethod.equals("TWITTER"))
        {
            icon = r.getPNG("ic_action_twitter");
            title = Resources.INVITE_BY_TWITTER;
        }
        
        LinearLayout ll = new LinearLayout(context);
        ll.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        ll.setGravity(Gravity.CENTER_VERTICAL);
        ll.setPadding(Resources.INVITE_METHOD_LIST_ITEM_LEFT_PADDING, 0, 0, 0);
        // The minimum row height is converted from dp to pixels for the screen density.
        ll.setMinimumHeight(r.dpToPx(Resources.INVITE_METHOD_MIN_LIST_ITEM_HEIGHT_DP));
        // The tag holds the raw channel name, for example "EMAIL", so the chosen channel can be
        // read back from the row view.
        ll.setTag(inviteMethod);
        
        if (null != InviteUIConfig.dashboardNewInviteBackgroundColor)
        {
            ll.setBackgroundColor(InviteUIConfig.dashboardNewInviteBackgroundColor);
        }
        
        ImageView iv = new ImageView(context);
        iv.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        iv.setImageBitmap(icon);
        ll.addView(iv);
        
        TextView tv = new TextView(context);
        tv.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        tv.setPadding(Resources.INVITE_METHOD_ITEM_TEXT_LEFT_PADDING, 0, 0, 0);
        tv.setText(title);
        // setTextAppearance sets its own text color. The InviteUIConfig overrides below run after
        // it, so a configured color or font wins.
        tv.setTextAppearance(getContext(), android.R.style.TextAppearance_Large);

        if (null != InviteUIConfig.dashboardNewInviteTitleTextColor)
        {
            tv.setTextColor(InviteUIConfig.dashboardNewInviteTitleTextColor);
        }
        if (null != InviteUIConfig.dashboardNewInviteTitleFont)
        {
            tv.setTypeface(InviteUIConfig.dashboardNewInviteTitleFont);
        }

        ll.addView(tv);
        
        return ll;
    }

}
