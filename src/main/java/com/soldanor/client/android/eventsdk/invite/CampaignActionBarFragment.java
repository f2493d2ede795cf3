/*
 * Action bar fragment for the main invite page, showing a title and a refresh button. The refresh
 * listener may be set before or after the view exists. The setter stores it and applies it at once
 * if the button exists, and onViewCreated applies any stored listener to the new button.
 */
package com.soldanor.client.android.eventsdk.invite;

import android.os.Bundle;
import android.view.View;

public class CampaignActionBarFragment extends NavigationActionBarFragment {
    
    private View m_refreshButton;
    private View.OnClickListener m_onRefreshClickListener;
    
    public CampaignActionBarFragment() {
        super(SpitfireLog.Page.Main);
        
        // The retained instance keeps m_onRefreshClickListener across activity recreation, so
        // onViewCreated can reattach it.
        setRetainInstance(true);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        MedioActionBar bar = getActionBar();
        bar.setTitle(Resources.INVITE_A_FRIEND);
        m_refreshButton = bar.addActionButton("1_navigation_refresh.png");
        if (m_onRefreshClickListener != null) {
            m_refreshButton.setOnClickListener(m_onRefreshClickListener);
        }
    }
    
    public void setOnRefreshClickListener(View.OnClickListener onClickListener) {
        m_onRefreshClickListener = onClickListener;
        if (m_refreshButton != null) {
            m_refreshButton.setOnClickListener(m_onRefreshClickListener);
        }
    }
}
