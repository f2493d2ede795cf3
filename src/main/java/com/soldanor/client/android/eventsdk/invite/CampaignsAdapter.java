/*
 * Renders each campaign as a banner row built in code. The row has a downloaded image on the left,
 * the title to its right and the body text below the title. Row and image sizes, colors and fonts
 * come from InviteUIConfig static fields when they are non-null, otherwise from Resources
 * defaults. A new view tree is built on every call and convertView is never reused. Every row
 * reports itself disabled, so it is not a click target.
 */
package com.soldanor.client.android.eventsdk.invite;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldanor.client.android.eventsdk.invite.model.Campaign;

import java.util.List;

class CampaignsAdapter extends ArrayAdapter<Campaign> {
    private static final String CLASS_TAG = "CampaignsAdapter";

    /**
     * View ids used only by the RelativeLayout rules below; they need to be distinct within one
     * row.
     */
    private static final int ID_IMAGE = 1;
    private static final int ID_TITLE = 2;
    private static final int ID_CAMPAIGN_TEXT = 3;

    public CampaignsAdapter(Context context, List<Campaign> campaigns) {
        super(context, 0, campaigns);
    }

    public CampaignsAdapter(Context context, Campaign[] campaigns) {
        super(context, 0, campaigns);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = getContext();
        Resources res = new Resources(context);
        
        Campaign campaign = getItem(position);

        RelativeLayout layout = new RelativeLayout(context);

        // The row height defaults to WRAP_CONTENT. dashboardRewardRowHeight overrides it, and the
        // value for the current orientation overrides that. For example, with a row height of 80
        // and a portrait height of 120, portrait gives 120 dp. Landscape with no landscape value
        // gives 80 dp, which is then converted to pixels.
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        Integer dashboardRewardSize = null;
        if (InviteUIConfig.dashboardRewardRowHeight != null ) {
            dashboardRewardSize = InviteUIConfig.dashboardRewardRowHeight;
        }
        switch (context.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                if (InviteUIConfig.dashboardRewardPortraitRowHeight != null) {
                    dashboardRewardSize = InviteUIConfig.dashboardRewardPortraitRowHeight;
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                if (InviteUIConfig.dashboardRewardLandscapeRowHeight != null) {
                    dashboardRewardSize = InviteUIConfig.dashboardRewardLandscapeRowHeight;
                }
                break;
        }
        if (dashboardRewardSize != null) {
            height = res.dpToPx(dashboardRewardSize);
        }
        layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height));
        // These padding constants are passed as raw pixels, without dp conversion.
        layout.setPadding(Resources.CAMPAIGN_ADAPTER_LIST_ITEM_LEFT_PADDING, Resources.CAMPAIGN_ADAPTER_HEADER_TOP_PADDING, 0, 0);
        
        int px_image = res.dpToPx(Resources.CAMPAIGN_ADAPTER_IMAGE_DIMENSION);
        
        DownloadingImageView image = new DownloadingImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_START);
        image.setId(ID_IMAGE);
        image.setPadding(0, Resources.CAMPAIGN_ADAPTER_IMAGE_TOP_PADDING, Resources.CAMPAIGN_ADAPTER_IMAGE_RIGHT_PADDING, 0);

        // Both configured dimensions must be set to override the default square; one alone is
        // ignored.
        int width = px_image;
        height = px_image;
        if (InviteUIConfig.dashboardRewardImageWidth != null &&
        		InviteUIConfig.dashboardRewardImageHeight != null) {
       		width = res.dpToPx(InviteUIConfig.dashboardRewardImageWidth);
       		height = res.dpToPx(InviteUIConfig.dashboardRewardImageHeight);
        }
        RelativeLayout.LayoutParams lp_image = new RelativeLayout.LayoutParams(width, height);

        lp_image.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        image.setLayoutParams(lp_image);
        image.setImageUrl(campaign.getCampaignImageUrl());
        layout.addView(image);
        
        TextView campaignTitle = new TextView(context);
        campaignTitle.setId(ID_TITLE);
        RelativeLayout.LayoutParams lp_title = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Placed right of the image and stretched to the parent's right edge, so long titles wrap
        // within that span.
        lp_title.addRule(RelativeLayout.RIGHT_OF, ID_IMAGE);
        lp_title.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp_title.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// The 6 is in pixels, not dp.
		campaignTitle.setPadding(6, 0, 0, 0);
        campaignTitle.setLayoutParams(lp_title);
        campaignTitle.setText(campaign.getCampaignTitle());
        campaignTitle.setTextAppearance(context, android.R.style.TextAppearance_Large);

        if (InviteUIConfig.dashboardRewardTitleTextColor != null) {
            campaignTitle.setTextColor(InviteUIConfig.dashboardRewardTitleTextColor);
        }
        if (InviteUIConfig.dashboardRewardTitleFont != null) {
            campaignTitle.setTypeface(InviteUIConfig.dashboardRewardTitleFont);
        }

        layout.addView(campaignTitle);

        TextView campaignText = new TextView(context);
        campaignText.setId(ID_CAMPAIGN_TEXT);
        // A width of 0, combined with RIGHT_OF and ALIGN_PARENT_RIGHT, lets RelativeLayout size
        // the text to the span between the image and the right edge.
        RelativeLayout.LayoutParams lp_text = new RelativeLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp_text.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp_text.addRule(RelativeLayout.RIGHT_OF, ID_IMAGE);
        lp_text.addRule(RelativeLayout.BELOW, ID_TITLE);
        campaignText.setPadding(6, 0, 0, 0);
        campaignText.setLayoutParams(lp_text);
        campaignText.setText(campaign.getCampaignBody());

        if (InviteUIConfig.dashboardRewardDescriptionTextColor != null) {
            campaignText.setTextColor(InviteUIConfig.dashboardRewardDescriptionTextColor);
        }
        if (InviteUIConfig.dashboardRewardDescriptionFont != null) {
            campaignText.setTypeface(InviteUIConfig.dashboardRewardDescriptionFont);
        }

        layout.addView(campaignText);

        if (InviteUIConfig.dashboardRewardBackgroundColor != null) {
            layout.setBackgroundColor(InviteUIConfig.dashboardRewardBackgroundColor);
        }

        return layout;
    }
    
	@Override
	public boolean isEnabled(int position) {
		// Every position is disabled, so the banner never takes clicks or selection inside the
		// merged list.
		return false;
	}

}
