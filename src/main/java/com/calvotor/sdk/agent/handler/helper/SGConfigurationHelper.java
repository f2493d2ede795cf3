/*
 * Downloads the SDK configuration on a background thread and reports the result to an
 * SGConfigurationListener. postRequest reads the stored content version, environment and
 * file-based flag, sends a signed form POST built by constructHttpPost, and on a 200 reply writes
 * the body to the private file sg_configurationFile, either streamed as binary or saved as JSON
 * text, then records the new version in content_ver. The static isCompleted flag is raised while a
 * request runs and lowered on every exit. decrypt reverses hex-encoded AES data using an
 * MD5-derived key.
 */
package com.calvotor.sdk.agent.handler.helper;

import android.content.Context;

import com.calvotor.sdk.agent.listener.SGConfigurationListener;
import com.calvotor.sdk.util.SGHttpUtil;
import com.calvotor.sdk.util.SGLog;
import com.calvotor.sdk.util.SGSharedUtil;
import com.calvotor.sdk.util.SGSharedVars;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class SGConfigurationHelper {
    private static final String TAG="SG_CONFIGURATION_HELPER : ";
    /**
     * Public and static, so any thread can read it: true only between the start of a request and
     * its end, whether it succeeds or fails.
     */
    public static AtomicBoolean isCompleted = new AtomicBoolean();
	/**
	 * The lock covers only creating and starting the thread, so two calls can still download at
	 * once; listener callbacks run on the worker thread, not the caller's.
	 */
	public static synchronized void postRequest(final SGSharedVars sharedVars, final SGConfigurationListener listener, final Context sgcContext) throws UnsupportedEncodingException {
		new Thread(new Runnable() {

			// These initializers run on the calling thread when the Runnable is built; a null
			// file_based value makes the Boolean unboxing throw NullPointerException there, before
			// any thread starts.
			int ver = sharedVars.getIntKey("content_ver");
			boolean isFileBased = (Boolean) sharedVars.getBundle("com.calvotor.sdk.file_based");
			String env =(String) sharedVars.getBundle("com.calvotor.sdk.environment");
			public void run() {
                if(!SGSharedUtil.isOnline(sgcContext)){
                    isCompleted.set(false);
                    if(listener!=null)
                        listener.onError("No network available, please try later.");
                }
                    else{
                        try{
                            isCompleted.set(true);
                            InputStream inputStream;
                            FileOutputStream fos;
                            HttpPost post = constructHttpPost("https://gc.example/sgc", ver,env,isFileBased,sharedVars);
                            HttpResponse response = SGHttpUtil.execute(post);
                            // Only 200 writes a file; 204 reports success with nothing written and
                            // content_ver kept; any other status reports an error. A 200 without
                            // an entity or Content-Type fires neither callback.
                            if (response.getStatusLine().getStatusCode() == 200 ) {
                                HttpEntity entity = response.getEntity();
                                if (entity != null && response.containsHeader("Content-Type")) {
                                    String cType = response.getFirstHeader("Content-Type").getValue();
                                    if (isFileBased) {
                                        // Binary mode needs a Content-Version header because the
                                        // stored version is read from it after the write.
                                        if (cType.equals("application/octet-stream") && response.containsHeader("Content-Version")) {
                                            inputStream = entity.getContent();
                                            // Streaming into a .tmp file and renaming it only when
                                            // complete keeps an interrupted transfer from
                                            // replacing the previous configuration.
                                            File temp = sgcContext.getFileStreamPath("sg_configurationFile" + ".tmp");
                                            temp.delete();
                                            File f = sgcContext.getFileStreamPath("sg_configurationFile");
                                            fos = sgcContext.openFileOutput("sg_configurationFile"+".tmp", Context.MODE_PRIVATE );
                                            // Reads 102400-byte chunks until read returns -1,
                                            // writing only the len bytes actually read each time.
                                            byte[] buffer = new byte[102400];
                                            int len;
                                            while(true){
                                                len = inputStream.read(buffer,0,102400);
                                                if (len == -1){
                                                    break;
                                                }
                                                fos.write(buffer, 0, len);
                                            }
                                            if (fos != null)
                                                fos.close();
                                            if (!temp.renameTo(f))
                                                throw new IOException("Failed to replace " + f);
                                            // A non-numeric Content-Version throws
                                            // NumberFormatException, which the catch turns into
                                            // onError after the file has already been replaced.
                                            sharedVars.storeIntValue("content_ver", Integer.parseInt(response.getFirstHeader("Content-Version").getValue()));
                                            // After a successful rename the temp file no longer exists
                                            if(temp.length()==0 && listener!=null)
                                                listener.onDownloadSuccess();
                                            entity.consumeContent();
                                        } else if (listener != null) {
                                            listener.onError("Failed to download Configuration");
                                        }
                                    } else {
                                        if (cType.startsWith("application/json")) {
                                            String responseString = SGSharedUtil.getResponseBody(entity);
                                            // Parsing before opening the file means invalid JSON
                                            // throws and nothing is written; the raw string, not
                                            // the parsed object, is saved.
                                            JSONObject jsonObject = new JSONObject(responseString);
                                            fos = sgcContext.openFileOutput("sg_configurationFile", Context.MODE_PRIVATE );
                                            fos.write(responseString.getBytes());
                                            fos.close();
                                            // Without a v field content_ver keeps its old value.
                                            if(jsonObject.has("v"))
                                                sharedVars.storeIntValue("content_ver", jsonObject.getInt("v"));
                                            if(listener!=null)
                                                listener.onDownloadSuccess();
                                        } else if (listener != null) {
                                            listener.onError("Failed to download Configuration");
                                        }
                                    }
                                }

                            } else if(response.getStatusLine().getStatusCode() == 204){
                                if(listener!=null)
                                    listener.onDownloadSuccess();
                            }else{
                                if(listener!=null)
                                    listener.onError("Failed to download Configuration");
                            }
                            isCompleted.set(false);
                        }catch (Exception e){
                            // Network, rename, JSON and header errors all end here with the same
                            // generic onError message.
                            SGLog.logError(TAG, e.getMessage());
                            if(listener!=null)
                                listener.onError("Failed to download Configuration");
                        }finally {
                            isCompleted.set(false);
                        }
                }
			}
		},"sgconfiguration").start();
	}

	/**
	 * h is the SHA-1 of metrics id, game id, the literal 1.0android, version and API key run
	 * together, so the key is covered without being sent; p is the AES-encrypted, ||-separated
	 * form of the same fields minus the key. For id m, game g, version 3, p encrypts
	 * m||g||1.0||android||3 and the body carries v=3.
	 */
	private static HttpPost constructHttpPost(String urlstring, int ver, String env,boolean isFileBased, SGSharedVars sharedVars) throws UnsupportedEncodingException{

		HttpPost post = new HttpPost(urlstring);
		post.setHeader("Content-Type",
				"application/x-www-form-urlencoded");

		String metricsId = sharedVars.getKey("mat_id");
		String hashString = String.format(
				"%s%s1.0android%d%s", metricsId,
				sharedVars.getSegaGameId(), ver, sharedVars.getSegaAPIKey());
		String aesString = String.format(
				"%s||%s||1.0||android||%d", metricsId,
				sharedVars.getSegaGameId(), ver);

        // f=1 asks for the binary reply and f=0 for JSON, matching the two branches in
        // postRequest.
        int fileBasedFlag= isFileBased?1:0;

		String requestString = String.format(
				"h=%s&p=%s&v=%d&e=%s&f=%d",
				SGSharedUtil.getSHA1(hashString),
				SGMetricsHelper.encryptAsAES("SG_AES_KEY_PLACEHOLDER",
						aesString), ver,env,fileBasedFlag);
		post.setEntity(new StringEntity(
				requestString));

		return post;
	}


	/**
	 * Converts a hex string to bytes
	 */
	private static byte[] hexToBinary(String input) {
		// Input must have an even length, or charAt(i + 1) throws on the last digit.
		int len = input.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			// Each digit pair becomes one byte, high digit shifted left four bits: 1f gives (1 <<
			// 4) + 15 = 31.
			data[i / 2] = (byte) ((Character.digit(input.charAt(i), 16) << 4) + Character
					.digit(input.charAt(i + 1), 16));
		}
		return data;
	}

	/**
	 * Decrypt hex string using key
	 * 
	 * @return decrypted string, or empty string for empty input
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws NoSuchPaddingException
	 * @throws InvalidKeyException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 */
	public static String decrypt(String key, String input)
			throws NoSuchAlgorithmException, NoSuchProviderException,
			NoSuchPaddingException, InvalidKeyException,
			IllegalBlockSizeException, BadPaddingException {

		String decryptedString = "";

		if (input != null && input.length() != 0) {
			// The MD5 digest is 16 bytes, so this is AES-128, keyed the same way as encryptAsAES.
			SecretKeySpec skeySpec = new SecretKeySpec(SGMetricsHelper.getMD5(key),
					"AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			byte[] byteResult = cipher.doFinal(hexToBinary(input));
			if (byteResult != null) {
				// Decoded with the platform default charset.
				decryptedString = new String(byteResult);
			}

		}

		return decryptedString;
	}
}
