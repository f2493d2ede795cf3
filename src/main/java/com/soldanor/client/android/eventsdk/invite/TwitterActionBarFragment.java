/*
 * Action bar for the Twitter direct-message page: it passes that page to its navigation base
 * class, is retained across activity re-creation, and titles its header with Resources.MESSAGE.
 */
package com.soldanor.client.android.eventsdk.invite;

import android.os.Bundle;
import android.view.View;

public class TwitterActionBarFragment extends NavigationActionBarFragment {

    public TwitterActionBarFragment() {
        super(SpitfireLog.Page.TwitterDirectMessage);
        
        setRetainInstance(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Set the header title
        MedioActionBar header = getActionBar();
        header.setTitle(Resources.MESSAGE);
    }
}
