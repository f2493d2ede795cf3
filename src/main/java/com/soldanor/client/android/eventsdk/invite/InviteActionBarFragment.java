/*
 * Action bar for the invite page, titled with the INVITE string and logged under Page.Main.
 */
package com.soldanor.client.android.eventsdk.invite;

public class InviteActionBarFragment extends NavigationActionBarFragment
{

    public InviteActionBarFragment()
    {
        super(SpitfireLog.Page.Main);

        setTitle(Resources.INVITE);
    }
}
