package com.soldanor.client.android.eventsdk.invite;

import android.support.v4.app.Fragment;

/**
 * Base of the fragments that fill the action bar container of InviteUI.
 */
public abstract class ActionBarFragment extends Fragment {

    /**
     * Told when the user presses the action bar's back button.
     */
    public interface OnBackListener {
        void onBack();
    }
}
