/*
 * Serializable wrapper holding one SyncResponse, which is null until setSyncResponse is called.
 */
package com.soldanor.client.android.eventsdk.invite.model;

import java.io.Serializable;

public class SyncResponseWrapper implements Serializable {

    private static final long serialVersionUID = -1177082487737943722L;

    private SyncResponse _syncResponse;
    
    public SyncResponse getSyncResponse()
    {
        return _syncResponse;
    }
    public void setSyncResponse(SyncResponse syncResponse)
    {
        _syncResponse = syncResponse;
    }

}
