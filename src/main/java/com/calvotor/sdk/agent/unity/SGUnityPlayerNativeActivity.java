/*
 * Unity native activity that sets up SGAgent before Unity's own startup and hands activity results
 * on to the agent's Facebook instance.
 */
package com.calvotor.sdk.agent.unity;

import android.content.Intent;
import android.os.Bundle;

import com.calvotor.sdk.agent.SGAgent;
import com.unity3d.player.UnityPlayerNativeActivity;

public class SGUnityPlayerNativeActivity extends UnityPlayerNativeActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate so the agent is ready before Unity's player starts.
		SGAgent.init(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		SGAgent.getFacebookInstance().authorizeCallback(requestCode,
				resultCode, data);
	}
}
