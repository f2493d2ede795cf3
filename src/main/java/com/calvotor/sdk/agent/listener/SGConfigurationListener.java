/*
 * Callbacks through which a configuration download reports success or an error message.
 */
package com.calvotor.sdk.agent.listener;

public interface SGConfigurationListener {

    public void onDownloadInProgress();

    public void onDownloadSuccess();

    public void onError(String description);

}
