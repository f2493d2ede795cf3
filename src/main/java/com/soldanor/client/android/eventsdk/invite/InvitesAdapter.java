/*
 * Turns a list of Invite objects into list rows. Each row is a RelativeLayout with the invitee
 * name on one ellipsized line and, below it, how long ago the invite was created. Optional
 * InviteUIConfig statics style the rows. Rows are built only when no convertView is given; a
 * recycled row is reused by finding its two text views by fixed id, and each row's tag holds its
 * Invite.
 */
package com.soldanor.client.android.eventsdk.invite;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldanor.client.android.eventsdk.invite.model.Invite;

import java.util.List;

class InvitesAdapter extends ArrayAdapter<Invite>
{
  private static final String CLASS_TAG = InvitesAdapter.class.getSimpleName();

  /**
   * These ids only have to be unique within one row, where they serve the RelativeLayout rules and
   * the findViewById lookups.
   */
  private static final int UPPER_TEXT_VIEW_ID = 1;
  private static final int LOWER_TEXT_VIEW_ID = 2;
  private static final int OVERFLOW_IMAGE_ID = 3;

  public InvitesAdapter(Context context, List<Invite> invites)
  {
    // Resource id 0 because getView builds every row in code instead of inflating a layout.
    super(context, 0, invites);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    // The cast assumes any convertView is a row this adapter built earlier.
    RelativeLayout itemLayout = (RelativeLayout) convertView;

    TextView upperTextView;
    TextView lowerTextView;

    if (itemLayout == null)
    {
      Context context = getContext();

      Resources res = new Resources(context);

      itemLayout = new RelativeLayout(context);
      int initInviteRowHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
      // The configured height is in dp and is converted to pixels; without it rows wrap their
      // content.
      if(InviteUIConfig.dashboardInviteRowHeight != null)
        initInviteRowHeight = res.dpToPx(InviteUIConfig.dashboardInviteRowHeight);
      itemLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, initInviteRowHeight));
      itemLayout.setPadding(Resources.INVITES_ADAPTER_LIST_ITEM_PADDING, Resources.INVITES_ADAPTER_LIST_ITEM_PADDING, 0, Resources.INVITES_ADAPTER_LIST_ITEM_PADDING);

      upperTextView = new TextView(context);
      upperTextView.setId(UPPER_TEXT_VIEW_ID);
      upperTextView.setTextAppearance(context, android.R.style.TextAppearance_Large);
      upperTextView.setSingleLine(true);
      upperTextView.setLines(1);
      upperTextView.setEllipsize(TextUtils.TruncateAt.END);
      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      // Keeps the name left of the overflow id's area, so with single-line ellipsizing a long name
      // ends in an ellipsis.
      layoutParams.addRule(RelativeLayout.LEFT_OF, OVERFLOW_IMAGE_ID);
      upperTextView.setLayoutParams(layoutParams);
      if(InviteUIConfig.dashboardInviteTitleTextColor != null)
        upperTextView.setTextColor(InviteUIConfig.dashboardInviteTitleTextColor);
      if(InviteUIConfig.dashboardInviteTitleFont != null)
        upperTextView.setTypeface(InviteUIConfig.dashboardInviteTitleFont);
      itemLayout.addView(upperTextView);

      lowerTextView = new TextView(context);
      lowerTextView.setId(LOWER_TEXT_VIEW_ID);
      lowerTextView.setTextAppearance(context, android.R.style.TextAppearance_Small);
      // Gray is the default, and the configured details color below overrides it when set.
      lowerTextView.setTextColor(Color.GRAY);
      layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      layoutParams.addRule(RelativeLayout.BELOW, UPPER_TEXT_VIEW_ID);
      lowerTextView.setLayoutParams(layoutParams);
      if(InviteUIConfig.dashboardInviteDetailsTextColor != null)
        lowerTextView.setTextColor(InviteUIConfig.dashboardInviteDetailsTextColor);
      if(InviteUIConfig.dashboardInviteDetailsFont != null)
        lowerTextView.setTypeface(InviteUIConfig.dashboardInviteDetailsFont);
      itemLayout.addView(lowerTextView);

      if(InviteUIConfig.dashboardInviteBackgroundColor != null)
        itemLayout.setBackgroundColor(InviteUIConfig.dashboardInviteBackgroundColor);
    }
    else
    {
      upperTextView = (TextView) itemLayout.findViewById(UPPER_TEXT_VIEW_ID);
      lowerTextView = (TextView) itemLayout.findViewById(LOWER_TEXT_VIEW_ID);
    }

    Invite invite = getItem(position);
    // Stores the Invite on the row view, so click handling can read it back with getTag().
    itemLayout.setTag(invite);

    if (invite != null)
    {
      upperTextView.setText(invite.getInviteeName());

      long now = System.currentTimeMillis();

      // Math.min clamps a future creation time to now, so it shows as the present.
      // MINUTE_IN_MILLIS sets the coarsest unit to minutes; an invite created 90 s ago reads as 1
      // minute ago.
      lowerTextView.setText(DateUtils.getRelativeTimeSpanString(Math.min(invite.getInviteCreatedTime(), now), now, DateUtils.MINUTE_IN_MILLIS));
    }

    return itemLayout;
  }
}
