/*
 * Builds two transparent overlay panels on top of the Unity player and lets the user switch
 * between them; each panel button forwards a request to the Unity scene through
 * UnityPlayer.UnitySendMessage. onCreate initializes SGAgent and then builds both panels into
 * static fields, but attaches neither. The identity panel appears only when loadContents runs.
 * After that, its last button and the metrics panel's last button swap the panels by detaching one
 * and adding the other. Activity results are forwarded to the authorizeCallback of the object
 * returned by SGAgent.getFacebookInstance.
 */
package com.calvotor.sdk.agent.unity.sample;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.calvotor.sdk.agent.SGAgent;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class SGUnitySampleActivity extends UnityPlayerActivity {

	/**
	 * Static, so loadContents, which is static, can reach the panel; it is null until
	 * createIdentityScreen runs in onCreate.
	 */
	private static RelativeLayout idslyt;
	/**
	 * Metrics panel, assigned by createMetricsScreen; only one of the two panels is meant to be
	 * attached at a time.
	 */
	private static LinearLayout metricslyt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, so the agent is initialized before the superclass does its
		// own setup.
		SGAgent.init(this);
		super.onCreate(savedInstanceState);
		
		// Both panels are built here but not added to the window, so nothing is visible until
		// loadContents or a switch method attaches one.
		createIdentityScreen();
		createMetricsScreen();

	}
	
	public static void loadContents(){
		// Posts to the UI thread because views may only be attached there; when the caller is
		// already on that thread, runOnUiThread runs the task at once. This relies on onCreate
		// having filled idslyt, and unlike the switch methods it does not first detach the panel
		// from an earlier parent.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				
				UnityPlayer.currentActivity.addContentView(idslyt, new ViewGroup.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}
		});
		
	}
	
	private void createIdentityScreen(){

		idslyt = new RelativeLayout(this);
		idslyt.setBackgroundColor(Color.TRANSPARENT);
		
		// Density converts dp values to pixels; every margin below is computed as (int)(dp * scale
		// + 0.5f), which rounds to the nearest pixel, e.g. 30dp at density 1.5 gives 45.5,
		// truncated to 45, and 30dp at 0.75 gives 23.0, giving 23.
		float scale = getResources().getDisplayMetrics().density;
		
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		lp.topMargin = (int) (30.0f * scale + 0.5f);
		TextView tv = new TextView(this);
		tv.setTextColor(Color.BLACK);
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tv.setText("SEGA - IDENTITY");
		tv.setTextSize(20.0f);
		// The id 101 is only a layout anchor: the first row of buttons uses BELOW 101 to sit under
		// this title, so changing it means updating those rules too.
		tv.setId(101);
		tv.setLayoutParams(lp);
		idslyt.addView(tv);
		
		Button idsButton = new Button(this);
		idsButton.setText("SEGA IDS - No FQ");
		
		// Id 201 anchors the button to its right (RIGHT_OF 201) and the whole second row (BELOW
		// 201).
		idsButton.setId(201);
		
		LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.BELOW,101);
		lp1.topMargin = (int) (30.0f * scale + 0.5f);
		lp1.leftMargin = (int) (30.0f * scale + 0.5f);
		idsButton.setLayoutParams(lp1);
		idslyt.addView(idsButton);
		
		idsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// Sends the string to the method of that name on the scene object called "Main
				// Camera"; the message is dropped if no such object or method exists in the Unity
				// scene.
				UnityPlayer.UnitySendMessage("Main Camera", "JavaShowSegaIdScreenWithoutFQ",
						"IDS screen");
				
			}
		});
		
		Button idsPopUP = new Button(this);
		idsPopUP.setText("SEGA IDS - With FQ ");
		LayoutParams lp5 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Places this button beside the 201 button in the same row; the two BELOW rules keep both
		// at the same top edge.
		lp5.addRule(RelativeLayout.RIGHT_OF,201);
		lp5.addRule(RelativeLayout.BELOW,101);
		lp5.topMargin = (int) (30.0f * scale + 0.5f);
		lp5.leftMargin = (int) (30.0f * scale + 0.5f);
		idsPopUP.setLayoutParams(lp5);
		idslyt.addView(idsPopUP);
		
		idsPopUP.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				UnityPlayer.UnitySendMessage("Main Camera", "JavaShowSegaIdScreenWithFQ",
						"IDS popup frequency");
				
			}
		});
		
		Button fbLogin = new Button(this);
		fbLogin.setText("FB Login");
		// Id 301 anchors the logout button's RIGHT_OF rule and the opt-out row's BELOW rule.
		fbLogin.setId(301);
		
		LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp2.addRule(RelativeLayout.BELOW,201);
		lp2.topMargin = (int) (30.0f * scale + 0.5f);
		// This row uses 20dp left margins, narrower than the 30dp in the first row, so the three
		// buttons fit side by side.
		lp2.leftMargin = (int) (20.0f * scale + 0.5f);
		
		fbLogin.setLayoutParams(lp2);
		idslyt.addView(fbLogin);
		
		fbLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				UnityPlayer.UnitySendMessage("Main Camera", "JavadologinWithFB",
						"FB login");
				
			}
		});
		
		Button logout = new Button(this);
		logout.setText("FB Logout");
		logout.setId(401);
		
		LayoutParams lp3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Chains RIGHT_OF 301 then later RIGHT_OF 401, so the row reads login, logout,
		// login-status from left to right.
		lp3.addRule(RelativeLayout.RIGHT_OF,301);
		lp3.addRule(RelativeLayout.BELOW,201);
		lp3.topMargin = (int) (30.0f * scale + 0.5f);
		lp3.leftMargin = (int) (20.0f * scale + 0.5f);
		
		logout.setLayoutParams(lp3);
		idslyt.addView(logout);
		
		logout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				UnityPlayer.UnitySendMessage("Main Camera", "Javadologout",
						"FB logout");
				
			}
		});
		
		Button isLoggedIn = new Button(this);
		isLoggedIn.setText("Is FB loggedin?");
		isLoggedIn.setId(501);
		
		LayoutParams lp4 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp4.addRule(RelativeLayout.RIGHT_OF,401);
		lp4.addRule(RelativeLayout.BELOW,201);
		lp4.topMargin = (int) (30.0f * scale + 0.5f);
		lp4.leftMargin = (int) (20.0f * scale + 0.5f);
		
		isLoggedIn.setLayoutParams(lp4);
		idslyt.addView(isLoggedIn);
		
		isLoggedIn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				UnityPlayer.UnitySendMessage("Main Camera", "JavaIsLoggedIn",
						"Login status");
				
			}
		});
		
		Button sOptOut = new Button(this);
		sOptOut.setText("Set Opt-out");
		sOptOut.setId(601);
		
		LayoutParams lp6 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Starts the opt-out row under the login button; its neighbours are placed BELOW 401 and
		// BELOW 501, the buttons directly above each of them.
		lp6.addRule(RelativeLayout.BELOW,301);
		lp6.topMargin = (int) (30.0f * scale + 0.5f);
		// 15dp margins, e.g. 15 * 1.5 + 0.5 = 23 pixels at density 1.5, leave room for three
		// buttons in this row.
		lp6.leftMargin = (int) (15.0f * scale + 0.5f);
		sOptOut.setLayoutParams(lp6);
		idslyt.addView(sOptOut);
		
		sOptOut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				UnityPlayer.UnitySendMessage("Main Camera", "JavadoSetOptOut",
						"Set Opt out");
				
			}
		});
		
		Button cOptOut = new Button(this);
		cOptOut.setText("Clear Opt-out");
		cOptOut.setId(701);
		
		LayoutParams lp7 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Sits under the logout button and to the right of the set-opt-out button, keeping the
		// grid aligned column by column.
		lp7.addRule(RelativeLayout.BELOW,401);
		lp7.addRule(RelativeLayout.RIGHT_OF,601);
		lp7.topMargin = (int) (30.0f * scale + 0.5f);
		lp7.leftMargin = (int) (15.0f * scale + 0.5f);
		cOptOut.setLayoutParams(lp7);
		idslyt.addView(cOptOut);
		
		cOptOut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				UnityPlayer.UnitySendMessage("Main Camera", "JavadoClearOptOut",
						"Clear Opt out");
				
			}
		});
		
		Button isOptOut = new Button(this);
		isOptOut.setText("Is Opt-out");
		
		LayoutParams lp8 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// This button has no id because no rule refers to it; it is placed under the login-status
		// button and right of clear-opt-out.
		lp8.addRule(RelativeLayout.BELOW,501);
		lp8.addRule(RelativeLayout.RIGHT_OF,701);
		lp8.topMargin = (int) (30.0f * scale + 0.5f);
		lp8.leftMargin = (int) (15.0f * scale + 0.5f);
		isOptOut.setLayoutParams(lp8);
		idslyt.addView(isOptOut);
		
		isOptOut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				UnityPlayer.UnitySendMessage("Main Camera", "JavaIsOptOut",
						"Opt out status");
				
			}
		});
		
		Button playerId = new Button(this);
		playerId.setText("Set Player ID ");
		// Id 901 anchors both the market-place button beside it and the centered row beneath it.
		playerId.setId(901);
		
		LayoutParams lp11 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Only BELOW 601 is set, so this row starts at the left edge plus the 30dp margin.
		lp11.addRule(RelativeLayout.BELOW,601);
		lp11.topMargin = (int) (30.0f * scale + 0.5f);
		lp11.leftMargin = (int) (30.0f * scale + 0.5f);
		playerId.setLayoutParams(lp11);
		idslyt.addView(playerId);
		
		playerId.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				UnityPlayer.UnitySendMessage("Main Camera", "JavadoSetPlayerId",
						"Set PlayerID");
				
			}
		});
		
		Button mPlace = new Button(this);
		mPlace.setText("Set Market Place ");
		
		LayoutParams lp12 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp12.addRule(RelativeLayout.RIGHT_OF,901);
		lp12.addRule(RelativeLayout.BELOW,601);
		lp12.topMargin = (int) (30.0f * scale + 0.5f);
		lp12.leftMargin = (int) (30.0f * scale + 0.5f);
		mPlace.setLayoutParams(lp12);
		idslyt.addView(mPlace);
		
		mPlace.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				UnityPlayer.UnitySendMessage("Main Camera", "JavadoSetMarketPlace",
						"Set Market Place");
				
			}
		});
		
		Button moreGames = new Button(this);
		moreGames.setText("More Games");
		moreGames.setId(801);
		
		LayoutParams lp9 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Centered under the player-id row; its id 801 in turn anchors the metrics switch button
		// below.
		lp9.addRule(RelativeLayout.BELOW,901);
		lp9.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp9.topMargin = (int) (30.0f * scale + 0.5f);
		moreGames.setLayoutParams(lp9);
		idslyt.addView(moreGames);
		
		moreGames.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				UnityPlayer.UnitySendMessage("Main Camera", "JavadoShowMoreGames",
						"Show more games");
				
			}
		});
		
		
		Button metrics = new Button(this);
		metrics.setText("SEGA - Metrics");
		
		LayoutParams lp10 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp10.addRule(RelativeLayout.BELOW,801);
		lp10.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp10.topMargin = (int) (30.0f * scale + 0.5f);
		metrics.setLayoutParams(lp10);
		idslyt.addView(metrics);
		
		metrics.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// Switching is done by swapping views within this activity rather than by starting
				// another activity, so the Unity player keeps running underneath.
				launchMetricsScreen();
				
			}
		});
		
	}
	
	private void launchMetricsScreen(){
		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				
				// A view that already has a parent cannot be added again, so the identity panel is
				// detached from whatever holds it before the metrics panel is attached.
				ViewGroup viewParent = (ViewGroup) idslyt.getParent();
				if (viewParent != null){
					viewParent.removeView(idslyt);
				}
				// Adds the metrics panel at full size over the existing content; nothing here
				// checks whether it is already attached.
				UnityPlayer.currentActivity.addContentView(metricslyt, new ViewGroup.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}
		});
		
		
	}
	
	private void launchIdentityScreen(){

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				
				// Same swap as launchMetricsScreen in reverse: detach the metrics panel if it has
				// a parent, then attach the identity panel full size.
				ViewGroup viewParent = (ViewGroup) metricslyt.getParent();
				if (viewParent != null){
					viewParent.removeView(metricslyt);
				}
				UnityPlayer.currentActivity.addContentView(idslyt, new ViewGroup.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}
		});

	}
	
	private void createMetricsScreen(){
		
		metricslyt = new LinearLayout(this);
		// A vertical LinearLayout stacks its children in order, so no view ids or relative rules
		// are needed in this panel.
		metricslyt.setOrientation(LinearLayout.VERTICAL);
		metricslyt.setBackgroundColor(Color.TRANSPARENT);
		
		float scale = getResources().getDisplayMetrics().density;
		
		// This one params object is shared by the title and every button below, so each gets the
		// same centering and 40dp top margin; editing it for one view changes all of them.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		// 40dp converts to 60 pixels at density 1.5 (40 * 1.5 + 0.5 = 60.5, truncated to 60).
		lp.topMargin = (int) (40.0f * scale + 0.5f);
		TextView tv = new TextView(this);
		tv.setTextColor(Color.BLACK);
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tv.setText("SEGA - Metrics");
		tv.setTextSize(20.0f);
		tv.setLayoutParams(lp);
		metricslyt.addView(tv);
		
		Button logButton = new Button(this);
		logButton.setText("Log Event ");
		logButton.setLayoutParams(lp);
		metricslyt.addView(logButton);
		
		logButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				UnityPlayer.UnitySendMessage("Main Camera", "JavadoLogEvent",
						"logevent");
				
			}
		});
		
		Button logButtonKV = new Button(this);
		logButtonKV.setText("Log Event Key - Values");
		logButtonKV.setLayoutParams(lp);
		metricslyt.addView(logButtonKV);
		
		logButtonKV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				UnityPlayer.UnitySendMessage("Main Camera", "JavadoLogEventKV",
						"logevent - key,values");
				
			}
		});
		
		Button logButtonMap = new Button(this);
		logButtonMap.setText("Log Event Map");
		logButtonMap.setLayoutParams(lp);
		metricslyt.addView(logButtonMap);
		
		logButtonMap.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				UnityPlayer.UnitySendMessage("Main Camera", "JavadoLogEventMap",
						"logevent - map");
				
			}
		});
		
		Button logError = new Button(this);
		logError.setText("Log Error");
		logError.setLayoutParams(lp);
		metricslyt.addView(logError);
		
		logError.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// The message text passed here is the error string the Unity side receives, unlike
				// the other buttons, which pass a plain label.
				UnityPlayer.UnitySendMessage("Main Camera", "JavadoLogError",
						"Invalid Sega Argument");
				
			}
		});
		
		Button identity = new Button(this);
		identity.setText("SEGA - Identity");
		identity.setLayoutParams(lp);
		metricslyt.addView(identity);
		
		identity.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// Returns to the identity panel by the reverse swap.
				launchIdentityScreen();
				
			}
		});
		
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		  // Calls super first so the Unity activity still sees the result, then hands the same
		  // request code, result code and intent to authorizeCallback.
		  super.onActivityResult(requestCode, resultCode, data);
		  SGAgent.getFacebookInstance().authorizeCallback(requestCode, resultCode, data);
		 }

}
