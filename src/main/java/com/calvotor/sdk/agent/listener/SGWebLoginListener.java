/*
 * Hears how SGAgent.loginWithFB ended: the dialog's values, or an error text.
 */
package com.calvotor.sdk.agent.listener;

import android.os.Bundle;

public interface SGWebLoginListener {

    public void onLoginComplete(Bundle values);

    public void onLoginError(String error);

}
