package com.soldanor.client.android.eventsdk.invite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Action bar with a back button and a title. The back button is logged under the page; it goes to
 * the OnBackListener when one is set, else it acts as the device's back key.
 */
public class NavigationActionBarFragment extends ActionBarFragment {

    private final SpitfireLog.Page m_page;
    private MedioActionBar m_actionBar;
    private String m_title;
    private OnBackListener m_onBackListener;

    protected NavigationActionBarFragment(SpitfireLog.Page page) {
        m_page = page;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        m_actionBar = new MedioActionBar(inflater.getContext());
        View backButton = m_actionBar.addActionButton(Resources.ACTION_BAR_PREVIOUS_BUTTON);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpitfireLog.log(m_page, SpitfireLog.Event.Back);
                if (m_onBackListener != null) {
                    m_onBackListener.onBack();
                } else {
                    getActivity().onBackPressed();
                }
            }
        });
        m_actionBar.addTitle();
        m_actionBar.setTitle(m_title);
        return m_actionBar;
    }

    public MedioActionBar getActionBar() {
        return m_actionBar;
    }

    /**
     * Kept for the view when it does not exist yet.
     */
    public void setTitle(String title) {
        m_title = title;
        if (m_actionBar != null) {
            m_actionBar.setTitle(title);
        }
    }

    public void setOnBackListener(OnBackListener listener) {
        m_onBackListener = listener;
    }
}
