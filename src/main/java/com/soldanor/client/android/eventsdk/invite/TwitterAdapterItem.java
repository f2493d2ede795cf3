/*
 * Holds the check box and the two text views of one follower row, together with the Friendship
 * that row shows. A reused row can then be refilled without looking up its views again.
 */
package com.soldanor.client.android.eventsdk.invite;

import android.widget.CheckBox;
import android.widget.TextView;

import twitter4j.Friendship;

/**
 * The views of one row of the Twitter follower list and the friendship it shows.
 */
class TwitterAdapterItem {
    private CheckBox m_checkBox;
    private TextView m_nameText;
    private TextView m_screenNameText;
    private Friendship m_friendship;

    public CheckBox getCheckBox() {
        return m_checkBox;
    }

    public void setCheckBox(CheckBox checkBox) {
        m_checkBox = checkBox;
    }

    public TextView getNameText() {
        return m_nameText;
    }

    public void setNameText(TextView nameText) {
        m_nameText = nameText;
    }

    public TextView getScreenNameText() {
        return m_screenNameText;
    }

    public void setScreenNameText(TextView screenNameText) {
        m_screenNameText = screenNameText;
    }

    /**
     * Set when the row is bound. The holder keeps only the most recent friendship.
     */
    public void setFriendship(Friendship friendship) {
        m_friendship = friendship;
    }
}
