/*
 * Queues, posts and fetches leaderboard scores over HTTP and loads Facebook profile pictures into
 * a disk cache, reporting results through an SGLeaderboardListener. Scores that cannot be sent go
 * into a JSON array stored in SGSharedVars under one key. There saveScore merges entries for the
 * same event and player, and postAllScores later takes the whole array and retries it. Every
 * request to the score server is built by constructHttpPost, which moves the JSON into a form body
 * signed with a SHA-1 value. The public entry points each start a new thread, and friend and
 * picture lookups end in scheduleDownload, which reuses or refreshes cached files and blocks until
 * its downloads finish.
 */
package com.calvotor.sdk.agent.handler.helper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import com.calvotor.sdk.agent.leaderboard.SGLBCriteria;
import com.calvotor.sdk.agent.leaderboard.SGLeaderboard;
import com.calvotor.sdk.agent.leaderboard.SGPlayer;
import com.calvotor.sdk.agent.leaderboard.SGPlayerImage;
import com.calvotor.sdk.agent.listener.SGLeaderboardListener;
import com.calvotor.sdk.lib.fb.DialogError;
import com.calvotor.sdk.lib.fb.Facebook;
import com.calvotor.sdk.lib.fb.FacebookError;
import com.calvotor.sdk.util.SGHttpUtil;
import com.calvotor.sdk.util.SGLog;
import com.calvotor.sdk.util.SGSharedUtil;
import com.calvotor.sdk.util.SGSharedVars;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SGLeaderboardHelper {

	/**
	 * SGSharedVars key of the queued-score JSON array; each element holds "sc" as a string, "en",
	 * "fbname", "fbId", "md", "isHigher" and, once appended by saveScore, "mid".
	 */
	private static final String SG_LB_SCORES = "sg_lb_scores";
	/**
	 * Subdirectory created under the chosen cache directory; pictures are stored there as files
	 * named fbId-WIDTHxHEIGHT, for example 42-100x100.
	 */
	private static final String CACHE_DIR = "SG_FB_PICS";
	private static final String TAG = "SG_LEADERBOARD_HELPER : ";
	/**
	 * Graph error "type" that triggers a fresh authorization and a retry of the same request
	 * instead of an error callback.
	 */
	private static final String FB_AUTH_EXCEPTION = "OAuthException";

	/**
	 * The queue is taken and cleared on the caller's thread before the worker starts, so scores
	 * saved meanwhile start a new array; the worker posts each score and merges whatever remains
	 * back through saveScore. Nothing happens when the stored string is empty.
	 */
	public static void postAllScores(final SGSharedVars sharedVars) {
		final String data = getSavedScores(sharedVars);
		if (data.length() != 0) {
			Thread t = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						JSONArray lbScores = null;
						if (data.length() > 0) {
							lbScores = new JSONArray(data);
						}
						// The array is copied into a list so that sent entries can be removed
						// through the iterator while the rest stay for re-queuing.
						ArrayList<JSONObject> scores = new ArrayList<JSONObject>();
						for (int i = 0; i < lbScores.length(); i++) {
							scores.add(lbScores.getJSONObject(i));
						}
						Iterator<JSONObject> itr = scores.iterator();
						while (itr.hasNext()) {
							JSONObject obj = itr.next();
							// The flag is removed before posting so it never reaches the request
							// body; it is passed instead as the reverse flag that
							// constructHttpPost puts at the end of the "p" field.
							boolean isHigher = obj.optBoolean("isHigher");
							obj.remove("isHigher");
							try {
								HttpPost post = constructHttpPost("https://lb.scoreboard.example/rs",
										obj, sharedVars, isHigher);
								HttpResponse res = SGHttpUtil.execute(post);

								if (res.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK) {
									SGLog.logInfo(TAG,"Sega leaderboard post score failed. Removing score. "
											+ "Invalid server response " + res.getStatusLine().getStatusCode());
								}
								// Any score that drew a response is dropped, even after a non-200
								// status; only an exception leaves it in the list.
								itr.remove();
							} catch (Exception e) {
								SGLog.logInfo(TAG,"Sega leaderboard post score failed.");
								e.printStackTrace();
								// constructHttpPost has already removed "mid" from obj, so if this
								// entry is appended again saveScore stamps it with the current
								// "mat_id" value.
								obj.put("isHigher", isHigher);
							}
						}
						// scores that could not be sent are stored again, isHigher included, for a later attempt
						for (JSONObject obj : scores) {
							saveScore(sharedVars, obj, null);
						}
					} catch (JSONException e) {
						SGLog.logInfo(TAG,"Sega leaderboard post all scores failed.");
						e.printStackTrace();
					}

				}
			});
			t.start();
		}
	}

	/**
	 * Read and clear happen under the same class lock as saveScore, so a score saved concurrently
	 * lands either in the returned string or in the fresh array, never between the two calls.
	 */
	private synchronized static String getSavedScores(SGSharedVars sharedVars) {
		String data = sharedVars.getKey(SG_LB_SCORES);
		sharedVars.removeKey(SG_LB_SCORES);
		return data;
	}

	/**
	 * An entry with the same "en", "fbname" and "fbId" is updated only when compareEventScore says
	 * the new score is better, and in either case the new score is not added; otherwise it is
	 * appended with "mid" set from "mat_id". The success callback fires after storing, also when
	 * the stored entry won; a null score does nothing, and failures are only logged, with no
	 * callback.
	 */
	private synchronized static void saveScore(SGSharedVars sharedVars,
			JSONObject newScore, SGLeaderboardListener listener) {
		try {
			if (newScore != null){
				String data = sharedVars.getKey(SG_LB_SCORES);
				JSONArray lbScores = null;

				if (data.length() == 0) {
					lbScores = new JSONArray();
				} else {
					lbScores = new JSONArray(data);
				}
				boolean isFound = false;
				for (int i = 0; i < lbScores.length(); i++) {
					JSONObject oldScore = lbScores.getJSONObject(i);
					if (compareEvent(oldScore, newScore)) {
						if (compareEventScore(oldScore, newScore)) {
							oldScore.put("sc", newScore.optString("sc"));
							// The new metadata is flattened into the stored "md" object: keys from
							// both survive, and new values overwrite stored ones with the same
							// key.
							oldScore.put("md", parse(
									newScore.optJSONObject("md"),
									oldScore.optJSONObject("md")));
							oldScore.put("isHigher",
									newScore.optBoolean("isHigher"));
						}
						isFound = true;
						break;
					}
				}
				if (!isFound) {
					newScore.put("mid", sharedVars.getKey("mat_id"));
					lbScores.put(newScore);
				}
				// The whole array is written back as one string, which is why this
				// read-modify-write stays inside the synchronized method.
				sharedVars.storeKeyValue(SG_LB_SCORES, lbScores.toString());
				if (listener != null)
					listener.onRecordScoreSuccess();
			}
		} catch (Exception e) {
			SGLog.logInfo(TAG,"Sega leaderboard failed to save score.");
			e.printStackTrace();
		}
	}

	/**
	 * Copies every non-object value of json into outJSON as a string and descends into nested
	 * objects, flattening them; for example {"a":1,"b":{"c":"x"}} adds "a":"1" and "c":"x" to
	 * outJSON. A nested key can overwrite a top-level one of the same name, depending on iteration
	 * order.
	 */
	private static JSONObject parse(JSONObject json, JSONObject outJSON)
			throws JSONException {
		@SuppressWarnings("unchecked")
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			String val = null;
			try {
				// getJSONObject throws for any value that is not an object, and the catch takes
				// that as the signal to store the value as text.
				JSONObject value = json.getJSONObject(key);
				parse(value, outJSON);
			} catch (Exception e) {
				val = json.getString(key);
			}
			if (val != null) {
				outJSON.put(key, val);
			}
		}
		return outJSON;
	}

	/**
	 * Equal scores never replace. With isHigher, 5 beats 3; without it, 3 beats 5. Scores are read
	 * back through optLong from the stored strings, as they are long.
	 */
	private static boolean compareEventScore(JSONObject existingScore,
			JSONObject newScore) {
		return (newScore.optBoolean("isHigher") && newScore.optLong("sc") > existingScore.optLong("sc")) ||
				(!newScore.optBoolean("isHigher") &&  newScore.optLong("sc") < existingScore.optLong("sc"));

	}

	/**
	 * optString turns a missing field into an empty string, so two entries that both lack "fbname"
	 * and "fbId" still match on "en" alone.
	 */
	private static boolean compareEvent(JSONObject existingScore,
			JSONObject newScore) {
		return (existingScore.optString("en").contentEquals(newScore.optString("en"))
				&& existingScore.optString("fbname").contentEquals(newScore.optString("fbname"))
				&& existingScore.optString("fbId").contentEquals(newScore.optString("fbId")));
	}

	/**
	 * Runs on a new thread and returns at once; listener callbacks arrive on that thread. Offline,
	 * the score is queued with its isHigher flag and reported as success. Online, a non-200 answer
	 * reports "BAD REQUEST" and nothing is queued, while an exception in sending queues the score
	 * with its isHigher flag too.
	 */
	public static void recordScore(final SGSharedVars sharedVars, final String event,
			final long score, final boolean isHigher, final Map<String, String> metaData,
			final SGLeaderboardListener listener) {
				Thread t = new Thread(new Runnable() {

					@Override
					public void run() {
						// obj is created before the try block so the catch can still queue it.
						JSONObject obj = new JSONObject();
						try {
							obj.put("sc", String.valueOf(score));
							obj.put("en", event);
							obj.put("fbname", sharedVars.getKey("fb_realname"));
							obj.put("fbId", sharedVars.getKey("fb_id"));
							// "md" is always set, empty when metaData is null or empty, so for
							// scores built here saveScore's merge finds an object on both sides.
							JSONObject md = new JSONObject();
							if (metaData != null && metaData.size() > 0) {
								for (Entry<String, String> entry : metaData.entrySet()) {
									md.put(entry.getKey(), entry.getValue());
								}
								obj.put("md", md);
							}
							obj.put("md", md);
							if (!SGSharedUtil.isOnline(sharedVars.getAppContext())) {
								obj.put("isHigher", isHigher);
								saveScore(sharedVars, obj, listener);
							} else {
								HttpPost post = constructHttpPost("https://lb.scoreboard.example/rs",
										obj, sharedVars, isHigher);
								// The body is built; the flag is kept for the queue if sending throws.
								obj.put("isHigher", isHigher);

								HttpResponse res = SGHttpUtil.execute(post);

								if (res.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
									if (listener != null)
										listener.onRecordScoreSuccess();
								} else {
									SGLog.logInfo(TAG,"Sega leaderboard record score failed, saving score."
											+ "Invalid server response " + res.getStatusLine().getStatusCode());
									if (listener != null)
										listener.onError("BAD REQUEST");
								}
							}
						} catch (Exception e) {
							SGLog.logInfo(TAG,"Sega leaderboard record score failed, saving score");
							e.printStackTrace();
							saveScore(sharedVars, obj, listener);
						}
					}
				});
				t.start();
	}

	/**
	 * Builds one request for several leaderboards of one event; each SGLBCriteria becomes
	 * {"criteria":{"count","strank","higher"},"lbsname"}, with numbers sent as strings and higher
	 * as "1" or "0". The listener must be non-null, since results and errors are passed to it
	 * without a check. An IOException is reported as "NETWORK_ERROR" and any other failure as
	 * "ERROR".
	 */
	public static void getLeaderboards(final SGSharedVars sharedVars,
			final String event, final SGLBCriteria[] criteria,
			final boolean isReverse, final SGLeaderboardListener listener) {
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					String val = "";
					JSONObject lbrequest = new JSONObject();
					JSONArray lbcriteria = new JSONArray();
					lbrequest.put("en", event);
					for (SGLBCriteria c : criteria) {
						JSONObject criteria = new JSONObject();
						JSONObject data = new JSONObject();
						data.put("count", String.valueOf(c.getCount()));
						data.put("strank", String.valueOf(c.getStartRank()));
						data.put("higher", c.isHigher() ? "1" : "0");
						criteria.put("criteria", data);
						criteria.put("lbsname", c.getLeaderboardName());
						lbcriteria.put(criteria);
					}
					lbrequest.put("lbs", lbcriteria);
					HttpPost post = constructHttpPost("https://lb.scoreboard.example/lb",
							lbrequest, sharedVars, isReverse);
					HttpResponse res = SGHttpUtil.execute(post);

					if (res.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
						HttpEntity entity = res.getEntity();
						if (entity != null) {
							val = SGSharedUtil.getResponseBody(entity);
							// A 200 reply must hold "lbs" as an array of sections, each with a
							// "players" array; anything else throws and is reported as "ERROR".
							JSONArray sections = new JSONObject(val).getJSONArray("lbs");
							List<SGLeaderboard> leaderboards = new ArrayList<SGLeaderboard>();
							for (int i = 0; i < sections.length(); i++) {
								JSONObject sectionObj = sections.getJSONObject(i);
								String lbname = sectionObj.optString("lbsname");
								JSONArray data = sectionObj.getJSONArray("players");
								List<SGPlayer> players = new ArrayList<SGPlayer>();
								for (int j = 0; j < data.length(); j++) {
									JSONObject obj = data.getJSONObject(j);

									SGPlayer player = new SGPlayer();
									player.setFbId(obj.optString("fbid"));
									obj.remove("fbid");
									player.setName(obj.optString("fbname"));
									obj.remove("fbname");
									// A missing or non-numeric "rank" or "score" makes
									// Long.valueOf throw, which fails the whole fetch with
									// "ERROR".
									player.setRank(Long.valueOf(obj.optString("rank")));
									obj.remove("rank");
									player.setScore(Long.valueOf(obj.optString("score")));
									obj.remove("score");
									// whatever is left in the player entry is its metadata
									JSONArray names = obj.names();
									Map<String, String> metadata = new HashMap<String, String>();
									if (names != null && names.length() >= 1) {
										for (int k = 0; k < names.length(); k++) {
											String key = names.getString(k);
											metadata.put(key, obj.optString(key));
										}
									}
									player.setMetadata(metadata);
									players.add(player);
								}
								SGLeaderboard leaderboard = new SGLeaderboard();
								leaderboard.setName(lbname);
								leaderboard.setPlayers(players);
								leaderboards.add(leaderboard);
							}
							listener.onFetchLeaderboards(event, leaderboards);
						}
					} else {
						SGLog.logInfo(TAG,"Sega get leaderboard failed. BAD_REQUEST");
						listener.onError("BAD_REQUEST");
					}
				} catch (IOException e) {
					SGLog.logInfo(TAG,"Sega get leaderboard failed. NETWORK_ERROR");
					e.printStackTrace();
					listener.onError("NETWORK_ERROR");
				} catch (Exception e) {
					SGLog.logInfo(TAG,"Sega get leaderboard failed. ERROR");
					e.printStackTrace();
					listener.onError("ERROR");
				}
			}
		});
		t.start();
	}

	/**
	 * Fetches the user's friends from the Graph API with pictures at the requested size and hands
	 * the reply to fetchFriendsScore on this thread. On an OAuthException it authorizes again with
	 * the permissions in "fb_permission", split on commas, or with just "email", and on completion
	 * calls itself again; other Graph errors are reported with their type.
	 */
	public static void getFriendsScore(final Activity activity,
			final Facebook facebook, final SGSharedVars sharedVars,
			final String event, final boolean isReverse, final int width,
			final int height, final Map<String, String> includeMetaData,
			final Map<String, String> excludeMetaData, final SGLeaderboardListener listener) {

		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					Bundle reqdata = new Bundle();
					reqdata.putString("fields", "installed,picture.height("
							+ height + ").width(" + width + ")");
					// A Graph failure is detected as an "error" object inside the returned JSON.
					JSONObject fbresponse = new JSONObject(facebook.request(
							"me/friends", reqdata));
					JSONObject errorJSON = fbresponse.optJSONObject("error");
					if (errorJSON != null) {
						String type = errorJSON.optString("type");
						if (type.contentEquals(FB_AUTH_EXCEPTION)) {
							SGLog.logInfo(TAG,"Get friends score. FB authorization exception");
							String permission[];
							if (sharedVars.getKey("fb_permission")!=null && sharedVars.getKey("fb_permission").length()>0)
								permission = sharedVars.getKey("fb_permission").split(",");
							else
								permission = new String[] { "email" };

							facebook.authorize(activity,
									permission, new Facebook.DialogListener() {
										@Override
										public void onCancel() {
											listener.onError("Get friends score failed, Canceled");
										}

										@Override
										public void onComplete(Bundle values) {
											SGLog.logInfo(TAG, "Got FB access token");
											// The retry is a new call of this public method, so
											// the friend list is fetched again on another thread.
											getFriendsScore(activity, facebook,
													sharedVars, event, isReverse,
													width, height, includeMetaData,
													excludeMetaData, listener);
										}

										@Override
										public void onError(DialogError e) {
											listener.onError(e.getMessage());
										}

										@Override
										public void onFacebookError(
												FacebookError e) {
											listener.onError(e.getMessage());
										}
									});

						} else {
							SGLog.logInfo(TAG,"Get friends score, failed fetching friend "+
									"details , Error type" + type);
							listener.onError("Get friends score, failed fetching friend details " +
											", Error "+type);
						}
					} else {
						fetchFriendsScore(activity.getApplicationContext(), fbresponse, facebook, sharedVars,
								event, isReverse, width, height, includeMetaData,
								excludeMetaData, listener);
					}
				} catch (IOException e) {
					SGLog.logInfo(TAG,"Sega get friends score failed.NETWORK_ERROR");
					e.printStackTrace();
					listener.onError("NETWORK_ERROR");
				} catch (Exception e) {
					SGLog.logInfo(TAG,"Sega get friends score failed.ERROR");
					e.printStackTrace();
					listener.onError("ERROR");
				}
			}
		});
		t.start();
	}

	/**
	 * Runs on the caller's thread: resolves the friend list, fetching it when fbdata is null, adds
	 * the user's own entry, and sends the ids with "installed" true to the friend leaderboard. It
	 * then filters the returned players by metadata, reports them, and loads their pictures
	 * through scheduleDownload, which blocks until the downloads end.
	 */
	@SuppressWarnings("unchecked")
	static void fetchFriendsScore(Context context, JSONObject fbdata, Facebook facebook,
			SGSharedVars sharedVars, String event, boolean isReverse, int width,
			int height, Map<String, String> includeMetaData,
			Map<String, String> excludeMetaData, SGLeaderboardListener listener) {

		Map<String, JSONObject> urlData = new HashMap<String, JSONObject>();
		try {
			String val = "";
			int i;
			JSONObject lbrequest = new JSONObject();
			lbrequest.put("en", event);
			if (fbdata == null) {
				Bundle reqdata = new Bundle();
				reqdata.putString("fields", "installed,picture.height("
						+ height + ").width(" + width + ")");
				fbdata = new JSONObject(facebook.request("me/friends", reqdata));
			}
			JSONArray fdata = fbdata.getJSONArray("data");
			Bundle reqdata = new Bundle();
			reqdata.putString("fields", "installed,picture.height("
					+ height + ").width(" + width + ")");
			// The user's own Graph entry is appended so their score and picture come back along
			// with the friends'.
			fdata.put(new JSONObject(facebook.request("me", reqdata)));
			for (i = 0; i < fdata.length(); i++) {
				JSONObject obj = fdata.getJSONObject(i);
				// Each kept entry's picture data object is marked for download and keyed by Graph
				// id; these ids become the "fl" list.
				if (obj.optBoolean("installed")) {
					JSONObject picJSON = obj.getJSONObject("picture").getJSONObject("data");
					picJSON.put("download", true);
					urlData.put(obj.optString("id"), picJSON);
				}
			}
			// the current user is in the list as well
			if (urlData.size() == 1){
				// With only one id, no leaderboard request is made and the picture step is skipped
				// too.
				listener.onError("Sega get friends score failed. Friend list empty");
				return;
			}
			lbrequest.put("fl", new JSONArray(urlData.keySet()));
			HttpPost post = constructHttpPost("https://lb.scoreboard.example/flb", lbrequest, sharedVars,
					isReverse);
			HttpResponse res = SGHttpUtil.execute(post);
			List<SGPlayer> players = null;
			if (res.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
				HttpEntity entity = res.getEntity();
				if (entity != null) {
					if (listener != null) {
						val = SGSharedUtil.getResponseBody(entity);
						// A 200 reply must hold a "frnds" array of player objects with the same
						// fields as leaderboard players.
						JSONArray frnds = new JSONObject(val).getJSONArray("frnds");

						List<JSONObject> allPlayers = new ArrayList<JSONObject>();
						List<JSONObject> resPlayers = new ArrayList<JSONObject>();

						for (i = 0; i < frnds.length(); i++) {
							allPlayers.add(frnds.getJSONObject(i));
						}

						// Each include entry narrows the list further, so entries combine with
						// AND: with {"team":"red","lvl":"3"} only players whose "team" is "red"
						// and whose "lvl" is "3" remain. Players lacking the field are dropped.
						if (includeMetaData != null && includeMetaData.size() > 0) {
							String value;
							for (Entry<String, String> entry : includeMetaData.entrySet()) {
								resPlayers.clear();
								for (JSONObject obj : allPlayers) {
									value = obj.optString(entry.getKey());
									if (value.length() > 0) {
										if (value.contentEquals(entry.getValue())){
											resPlayers.add(obj);
										}
									}
								}
								// resPlayers holds the very objects taken from allPlayers, so
								// retainAll keeps exactly those that passed this entry.
								allPlayers.retainAll(resPlayers);
							}
						}

						// Exclusion drops only players whose field equals the given value; with
						// {"team":"red"} red players go, while players without a "team" field
						// stay.
						if (excludeMetaData != null && excludeMetaData.size() > 0) {
							String value;
							for (Entry<String, String> entry : excludeMetaData.entrySet()) {
								resPlayers.clear();
								for (JSONObject obj : allPlayers) {
									value = obj.optString(entry.getKey());
									if (value.length() == 0
											|| !value.contentEquals(entry.getValue())) {
										resPlayers.add(obj);
									}
								}
								allPlayers.retainAll(resPlayers);
							}
						}

						// players is left empty rather than null when nothing passes the filters,
						// and the listener is still called.
						players = new ArrayList<SGPlayer>();
						if (allPlayers.size() > 0) {
							for (JSONObject obj : allPlayers) {
								SGPlayer player = new SGPlayer();
								player.setFbId(obj.optString("fbid"));
								obj.remove("fbid");
								player.setName(obj.optString("fbname"));
								obj.remove("fbname");
								player.setRank(Long.valueOf(obj.optString("rank")));
								obj.remove("rank");
								player.setScore(Long.valueOf(obj.optString("score")));
								obj.remove("score");
								JSONArray names = obj.names();
								Map<String, String> metadata = new HashMap<String, String>();
								if (names != null && names.length() >= 1) {
									for (int n = 0; n < names.length(); n++) {
										String key = names.getString(n);
										metadata.put(key, obj.optString(key));
									}
								}
								player.setMetadata(metadata);
								players.add(player);
							}
						}
						listener.onFetchFriendsScore(event, players);
					}
				}
			} else {
				SGLog.logDebug(TAG, "Sega get friends score failed."+"BAD_REQUEST");
				listener.onError("BAD_REQUEST");
			}
			// download pictures only for the players that were returned
			if (players != null && !players.isEmpty()) {
				// Only ids the server returned get a picture; each id's picture data comes from
				// urlData, built from the Graph reply above.
				Map<String, JSONObject> tempData = new HashMap<String, JSONObject>();
				for (SGPlayer player : players) {
					tempData.put(player.getFbId(),
							urlData.get(player.getFbId()));
				}
				scheduleDownload(context, sharedVars, listener, tempData, width, height);
			}else{
				// Nothing is downloaded when the request failed or no player passed the filters.
				urlData.clear();
			}
		} catch (IOException e) {
			SGLog.logInfo(TAG,"Sega get friends score failed.NETWORK_ERROR");
			e.printStackTrace();
			listener.onError("NETWORK_ERROR");
		} catch (Exception e) {
			SGLog.logInfo(TAG,"Sega get friends score failed.ERROR");
			e.printStackTrace();
			listener.onError("ERROR");
		}
	}

	/**
	 * An id that is null, empty or only spaces falls back to the stored "fb_id", the same value
	 * recordScore sends as "fbId". The Graph lookup asks for the id and picture at the requested
	 * size, with the same reauthorization and error handling as getFriendsScore.
	 */
	public static void getFacebookPicture(final Activity activity,
			String facebookId, final Facebook facebook, final SGSharedVars sharedVars,
			final int width, final int height, final SGLeaderboardListener listener) {

		final String fbId;
		if(facebookId==null || facebookId.length()==0 || facebookId.trim().length()==0)
			fbId = sharedVars.getKey("fb_id");
		else fbId = facebookId;

		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					Bundle reqdata = new Bundle();
					reqdata.putString("fields", "id,picture.height("
							+ height + ").width(" + width + ")");
					JSONObject fbresponse = new JSONObject(facebook.request(
							fbId, reqdata));
					JSONObject errorJSON = fbresponse.optJSONObject("error");
					if (errorJSON != null) {
						String type = errorJSON.optString("type");
						if (type.contentEquals(FB_AUTH_EXCEPTION)) {
							SGLog.logInfo(TAG,"Get facebook picture. FB authorization exception");
							String permission[];
							if (sharedVars.getKey("fb_permission")!=null && sharedVars.getKey("fb_permission").length()>0)
								permission = sharedVars.getKey("fb_permission").split(",");
							else
								permission = new String[] { "email" };

							facebook.authorize(activity,
									permission, new Facebook.DialogListener() {
										@Override
										public void onCancel() {
											listener.onError("Get facebook picture failed. Canceled");
										}

										@Override
										public void onComplete(Bundle values) {
											SGLog.logInfo(TAG, "Got FB access token");
											// The retry passes the already resolved id, so the
											// fallback to "fb_id" is not applied a second time.
											getFacebookPicture(activity, fbId,
													facebook, sharedVars,
													width, height, listener);
										}

										@Override
										public void onError(DialogError e) {
											listener.onError(e.getMessage());
										}

										@Override
										public void onFacebookError(
												FacebookError e) {
											listener.onError(e.getMessage());
										}
									});

						} else {
							SGLog.logInfo(TAG,"Get facebook picture, failed fetching friend " +
									"details , Error type" + type);
							listener.onError("Get facebook picture, failed fetching friend details " +
											", Error "+type);
						}
					} else {
						fetchFacebookPicture(activity, sharedVars, facebook, fbId,
								listener, fbresponse, width, height);
					}
				} catch (IOException e) {
					SGLog.logInfo(TAG,"Sega get facebook picture failed.NETWORK_ERROR");
					e.printStackTrace();
					listener.onError("NETWORK_ERROR");
				} catch (Exception e) {
					SGLog.logInfo(TAG,"Sega get facebook picture failed.ERROR");
					e.printStackTrace();
					listener.onError("ERROR");
				}
			}
		});
		t.start();
	}

	/**
	 * Wraps one picture's data object in a single-entry map for scheduleDownload, fetching the
	 * Graph entry first when fbResponse is null. A reply without "picture" and its "data" object
	 * throws and is reported as "ERROR". Runs on the caller's thread and blocks until the download
	 * ends.
	 */
	static void fetchFacebookPicture(Context context, SGSharedVars sharedVars, Facebook facebook,
			String fbId, SGLeaderboardListener listener, JSONObject fbResponse, int width, int height) {

		try{
			if(fbResponse==null){
				Bundle reqdata = new Bundle();
				reqdata.putString("fields", "id,picture.height(" + height + ").width(" + width + ")");
				fbResponse = new JSONObject(facebook.request(fbId, reqdata));
			}
			JSONObject picJSON = fbResponse.getJSONObject("picture").getJSONObject("data");
			picJSON.put("download", true);
			Map<String, JSONObject> picData = new HashMap<String, JSONObject>();
			picData.put(fbId, picJSON);
			scheduleDownload(context, sharedVars, listener, picData, width, height);
		}catch(Exception e){
			SGLog.logInfo(TAG,"Sega get facebook picture failed.ERROR");
			e.printStackTrace();
			listener.onError("ERROR");
		}
	}
	/**
	 * The stored picture JSON has the form
	 * {"WIDTHxHEIGHT":{fbId:{"url","width","height","download"}}}; reading removes the key, and
	 * scheduleDownload writes the merged result back through storePicURL.
	 */
	private synchronized static String getPicURL(SGSharedVars sharedVars) {
		String pics = sharedVars.getKey("fb_pics");
		sharedVars.removeKey("fb_pics");
		return pics;
	}

	private synchronized static void storePicURL(SGSharedVars sharedVars,String data){
		sharedVars.storeKeyValue("fb_pics", data);
	}

	/**
	 * For each id, decides whether its picture must be downloaded or can come from disk, writes
	 * the updated picture JSON back, then downloads with a pool of three threads and loads cached
	 * files on this thread. Results reach onFetchProfilePicture with true and an image, or false
	 * and null.
	 */
	private static void scheduleDownload(Context context, SGSharedVars sharedVars,
			SGLeaderboardListener listener, Map<String, JSONObject> urlData, int width, int height) {

		if (!urlData.isEmpty()) {
			try {
				String pics = getPicURL(sharedVars);
				JSONObject picJSON;
				JSONObject data = null;
				if (pics.length() > 0) {
					picJSON = new JSONObject(pics);
					// Entries are grouped by requested size: width 100 and height 80 use the key
					// "100x80", so the same id has separate entries per size.
					data = picJSON.optJSONObject(width + "x" + height);
					if (data != null) {
						for (String fbId : urlData.keySet()) {
							if (data.has(fbId)) {
								JSONObject o1 = data.getJSONObject(fbId);
								JSONObject o2 = urlData.get(fbId);
								String u1 = o1.optString("url");
								String u2 = o2.optString("url");

								// Only the name after the last "/" is compared: "p/abc.jpg" and
								// "q/abc.jpg" both give "abc.jpg", so a changed path alone does
								// not force a new download.
								String f1 = u1.substring(u1.lastIndexOf("/") + 1);
								String f2 = u2.substring(u2.lastIndexOf("/") + 1);

								int w1 = o1.optInt("width");
								int w2 = o2.optInt("width");
								int h1 = o1.optInt("height");
								int h2 = o2.optInt("height");
								// reuse the cached picture only if it is unchanged and still on disk
								o2.put("download",
										!((f1.contentEquals(f2) && w1 == w2 && h1 == h2) && isExists(
												context, fbId, width, height)));
							}else{
								// A new id is added to the stored data with its download flag
								// still true.
								data.put(fbId, urlData.get(fbId));
							}
						}
					}else {
						// No entries exist for this size yet, so the whole map is stored under the
						// size key.
						picJSON.put(width + "x" + height, new JSONObject(urlData));
					}
				} else {
					picJSON = new JSONObject();
					picJSON.put(width + "x" + height, new JSONObject(urlData));
				}
				storePicURL(sharedVars, picJSON.toString());

				// shutdown stops new submissions, and awaitTermination then waits for the queued
				// downloads, so this method blocks its caller until every download has ended.
				ExecutorService scheduler = Executors.newFixedThreadPool(3);
				JSONObject obj;
				for (Entry<String, JSONObject> entry : urlData.entrySet()) {
					obj = entry.getValue();
					try {
						if (obj.optBoolean("download")) {
							scheduler.execute(new DownloadTask(context, entry.getKey(),
									width, height, obj, listener));
						} else {
							// For the maps built by fetchFriendsScore and fetchFacebookPicture,
							// the flag is false only when set in the comparison above, which
							// happens only when data is non-null and holds this id, so these
							// lookups find the cached entry.
							String fbId = entry.getKey();
							String url = data.getJSONObject(fbId).optString("url");
							int w = data.getJSONObject(fbId).optInt("width");
							int h = data.getJSONObject(fbId).optInt("height");
							byte[] imgData = loadContents(context, fbId, width, height);
							SGPlayerImage ig = new SGPlayerImage(url, w, h, imgData);
							listener.onFetchProfilePicture(fbId, ig, true);
						}
					} catch (Exception e) {
						SGLog.logDebug(TAG, "Failed scheduling FB pic download for FB ID "
								+ entry.getKey());
						e.printStackTrace();
						// A failure for one id is reported for that id alone, and the loop moves
						// on.
						listener.onFetchProfilePicture(entry.getKey(), null, false);
					}
				}
				scheduler.shutdown();
				scheduler.awaitTermination(Integer.MAX_VALUE, TimeUnit.SECONDS);
			} catch (Exception e) {
				SGLog.logDebug(TAG, "Failed scheduling FB pic download ");
				e.printStackTrace();
				for (String fbId : urlData.keySet()) {
					listener.onFetchProfilePicture(fbId, null, false);
				}
			}
		}
	}

	/**
	 * Uses the same name that DownloadTask writes, fbId-WIDTHxHEIGHT inside getDiskCacheDir.
	 */
	private static boolean isExists(Context context, String fbID, int width,
			int height) {
		File f = new File(getDiskCacheDir(context) + File.separator + fbID
				+ "-" + width + "x" + height);
		return f.exists();
	}

	/**
	 * Reads the whole cached file into memory in 8192-byte chunks; a missing file throws
	 * FileNotFoundException, an IOException, to the caller.
	 */
	private static byte[] loadContents(Context context, String fbID,
			int width, int height) throws IOException {
		File f = new File(getDiskCacheDir(context) + File.separator + fbID
				+ "-" + width + "x" + height);
		int bytesRead;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		FileInputStream fs = new FileInputStream(f);
		byte[] buffer = new byte[8192];
		while (true) {
			bytesRead = fs.read(buffer);
			if (bytesRead == -1) {
				break;
			}
			output.write(buffer, 0, bytesRead);
		}
		output.flush();
		byte[] imgData = output.toByteArray();
		output.close();
		fs.close();
		return imgData;
	}

	/**
	 * The "mid" value, if present, is taken out of the JSON so that it appears only in the
	 * signature fields; otherwise "mat_id" is used. The body has "l" with the URL-encoded JSON,
	 * "h" with getSHA1 of the hash string and "p" with the plain fields joined by "||". jsonObject
	 * is changed in place.
	 */
	@SuppressLint("DefaultLocale")
	private static HttpPost constructHttpPost(String url,
			JSONObject jsonObject, SGSharedVars sharedVars,boolean isReverse)
			throws InvalidKeyException, UnsupportedEncodingException,
			NoSuchAlgorithmException, JSONException {

		String metricsId;
		if (jsonObject.has("mid")) {
			metricsId = jsonObject.getString("mid");
			jsonObject.remove("mid");
		} else {
			metricsId = sharedVars.getKey("mat_id");
		}

		// Backslashes are stripped and "=" becomes ":" before the length is taken, so the signed
		// length is that of this edited text, counted in chars before URL encoding.
		String payload = jsonObject.toString().replace("\\", "").replace("=", ":");
		HttpPost post = new HttpPost(url);
		post.setHeader("Content-Type", "application/x-www-form-urlencoded");

		// the payload is signed with a SHA-1 over the request fields and the API key
		// Example input: mid "m1", game id "g" and length 12 give "m1g1.0android12", followed by
		// the API key.
		String hashString = String.format("%s%s%s%s%d%s", metricsId,
				sharedVars.getSegaGameId(), "1.0", "android",
				payload.length(), sharedVars.getSegaAPIKey());

		// Example: mid "m1", game id "g", payload length 12 and isReverse true give
		// "m1||g||1.0||android||12||1".
		String plainString = String.format("%s||%s||%s||%s||%d||%d", metricsId,
				sharedVars.getSegaGameId(), "1.0",
				"android", payload.length(), isReverse ? 1 : 0);

		// Only the payload is URL-encoded, and "p" is inserted as it is; the one-argument
		// URLEncoder.encode uses the platform's default charset.
		String requestString = String.format("l=%s&h=%s&p=%s", URLEncoder
				.encode(payload), SGSharedUtil.getSHA1(hashString),
				plainString);

		post.setEntity(new StringEntity(requestString));

		return post;
	}

	/**
	 * Prefers the app's external cache when storage is mounted and a directory is returned, else
	 * the internal cache, and creates the picture subdirectory on each call; mkdirs returning
	 * false for an existing directory is ignored.
	 */
	public static File getDiskCacheDir(Context context) {
		String cachePath = null;
		File f;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			File dir = getImageExternalCacheDir(context);
			if (dir != null) {
				cachePath = dir.getPath();
			}
		}
		if (cachePath == null) {
			cachePath = context.getCacheDir().getPath();
		}
		f = new File(cachePath + File.separator + CACHE_DIR);
		f.mkdirs();
		return f;
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	public static File getImageExternalCacheDir(Context context) {
		File externalCacheDir;
		// From API 8 the platform call gives the app's external cache directory, which can be
		// null; older versions build the usual path under external storage by hand.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			externalCacheDir = context.getExternalCacheDir();
		} else {
			String cacheDir = "/Android/data/" + context.getPackageName()
					+ "/cache/";
			externalCacheDir = new File(Environment
					.getExternalStorageDirectory().getPath()
					+ cacheDir);
		}
		return externalCacheDir;
	}

	/**
	 * Downloads one picture on a pool thread and reports it to the listener from that thread. The
	 * file name uses the requested width and height, while the reported image carries the width
	 * and height from the picture data.
	 */
	static class DownloadTask implements Runnable {

		private String fbId;
		private JSONObject picData;
		/**
		 * The requested size, used only to name the cache file.
		 */
		private int reqWidth, reqHeight;
		private SGLeaderboardListener listener;
		private Context mContext;

		public DownloadTask(Context context, String id, int width, int height,
				JSONObject data, SGLeaderboardListener listener) {
			this.fbId = id;
			this.picData = data;
			this.listener = listener;
			this.mContext = context;
			this.reqHeight = height;
			this.reqWidth = width;
		}

		@Override
		public void run() {
			HttpClient client = new DefaultHttpClient();
			HttpGet getRequest = null;
			String url = picData.optString("url");
			int w = picData.optInt("width");
			int h = picData.optInt("height");
			try {
				getRequest = new HttpGet(url);
				HttpResponse response = client.execute(getRequest);
				final int statusCode = response.getStatusLine().getStatusCode();
				// A non-200 status goes to the outer catch, which falls back to a cached copy.
				if (statusCode != HttpStatus.SC_OK) {
					throw new Exception("Failed to download picture, Invalid HTTP response");
				}

				HttpEntity entity = response.getEntity();

				if (entity != null) {
					InputStream inputStream = null;
					try {
						inputStream = entity.getContent();
						// write to a temporary file first so a partial download never replaces the cached picture
						File temp = new File(getDiskCacheDir(mContext)
								+ File.separator + fbId + "-" + reqWidth + "x"
								+ reqHeight + ".tmp");
						// A leftover temporary file from an earlier attempt is removed before
						// writing.
						temp.delete();
						File f = new File(getDiskCacheDir(mContext)
								+ File.separator + fbId + "-" + reqWidth + "x"
								+ reqHeight);
						int bufferSize = 1024;
						int len = 0;
						OutputStream stream = new BufferedOutputStream(new FileOutputStream(temp));
						byte[] buffer = new byte[bufferSize];
						while ((len = inputStream.read(buffer)) != -1) {
							stream.write(buffer, 0, len);
						}
						if (stream != null)
							stream.close();
						// The image is then read back from the final file, so the listener gets
						// what the cache now holds.
						temp.renameTo(f);
						SGPlayerImage ig = new SGPlayerImage(url, w, h,
								loadContents(mContext, fbId, reqWidth, reqHeight));
						listener.onFetchProfilePicture(fbId, ig, true);
					} catch (Exception e) {
						e.printStackTrace();
						listener.onFetchProfilePicture(fbId, null, false);
					} finally {
						if (inputStream != null) {
							inputStream.close();
						}
						entity.consumeContent();
					}
				}
			} catch (Exception e) {
				// Aborting releases the connection of a request that failed partway.
				if (getRequest != null)
					getRequest.abort();
				SGLog.logDebug(TAG, "Failed downloading FB image for FBID " + fbId);
				e.printStackTrace();
				// fall back to the cached picture if there is one
				if (isExists(mContext, fbId, reqWidth, reqHeight)) {
					try {
						byte[] data = loadContents(mContext, fbId, reqWidth, reqHeight);
						SGPlayerImage ig = new SGPlayerImage(url, w, h, data);
						listener.onFetchProfilePicture(fbId, ig, true);
					} catch (IOException e1) {
						e1.printStackTrace();
						listener.onFetchProfilePicture(fbId, null, false);
					}
				} else {
					listener.onFetchProfilePicture(fbId, null, false);
				}
			}
		}
	}
}
