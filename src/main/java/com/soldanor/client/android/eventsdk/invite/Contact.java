package com.soldanor.client.android.eventsdk.invite;

import java.io.Serializable;

/**
 * A contact picked from the address book: display name and address (e-mail address or phone
 * number).
 */
public class Contact implements Serializable {
    private static final long serialVersionUID = 1L;

    private String m_displayName;
    private String m_address;

    public String getDisplayName() {
        return m_displayName;
    }

    public void setDisplayName(String displayName) {
        m_displayName = displayName;
    }

    public String getAddress() {
        return m_address;
    }

    public void setAddress(String address) {
        m_address = address;
    }
}
