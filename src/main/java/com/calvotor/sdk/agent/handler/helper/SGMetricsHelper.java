/*
 * Helper routines for the metrics upload. constructHttpPost turns a JSON event into a
 * gzip-compressed, Base64-encoded form field and signs it with the same SHA-1 hash and
 * AES-encrypted field scheme as the configuration request, with the encoded length in place of the
 * version. encryptAsAES and getMD5 are also used by SGConfigurationHelper, and getUserNetworkType
 * classifies the current connection.
 */
package com.calvotor.sdk.agent.handler.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import biz.source_code.base64Coder.Base64Coder;
import com.calvotor.sdk.util.SGLog;
import com.calvotor.sdk.util.SGSharedUtil;
import com.calvotor.sdk.util.SGSharedVars;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public final class SGMetricsHelper {
    private static final String TAG="SG_METRICS_HELPER : ";

	/**
	 * Compresses byte array as gzip stream
	 * 
	 * @return compressed bytes, or null on failure
	 */
	private static byte[] compressAsGZip(byte[] payloadData) {
		if (payloadData == null) {
			throw new IllegalArgumentException();
		}
		ByteArrayOutputStream os = null;
		GZIPOutputStream gos = null;
		try {
			os = new ByteArrayOutputStream();
			gos = new GZIPOutputStream(os);
			gos.write(payloadData);
			// Closing the gzip stream before toByteArray flushes the last compressed block and the
			// trailer; reading earlier would give a truncated stream.
			gos.close();
			byte[] compressed = os.toByteArray();
			os.close();
			return compressed;
		} catch (IOException e) {
            SGLog.logError(TAG, e.getMessage());
		}
		return null;
	}

	/**
	 * Encrypts string as aes
	 * 
	 * @return hex encoded result, or null on failure
	 */
	static String encryptAsAES(String key, String input) {
		byte[] encrypted = null;

		try {
			// Any failure here, including a null digest from getMD5, is caught and logged and the
			// method returns null.
			SecretKeySpec skeySpec = new SecretKeySpec(getMD5(key), "AES");
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			encrypted = cipher.doFinal(input.getBytes());
		} catch (Exception ex) {
            SGLog.logError(TAG, ex.getMessage());
		}

		return encrypted != null ? SGSharedUtil.convertToHex(encrypted) : null;
	}

	/**
	 * Computes the MD5 digest of the UTF-8 bytes of the input
	 * 
	 * @return digest, or null on failure
	 */
	 static byte[] getMD5(String input) {
		byte[] bytesOfMessage = null;
		byte[] thedigest = null;
		try {
			// Any exception, such as a missing algorithm, is swallowed and null is returned.
			bytesOfMessage = input.getBytes("UTF-8");
		
			MessageDigest md = MessageDigest.getInstance("MD5");
			thedigest = md.digest(bytesOfMessage);
		} catch (Exception ex) {
        }
        return thedigest;
	}
	
	/** 
	 * Construct post request
	 * @param jsonObject
	 * @param sharedVars
	 * @return post request, or null for an empty event
	 */
	public static HttpPost constructHttpPost(JSONObject jsonObject, SGSharedVars sharedVars){

        // Backslashes are dropped and every = becomes : before compression, so an escaped a\/b in
        // the JSON text is sent as a/b.
        String event=jsonObject.toString().replace("\\","").replace("=",":");
        HttpPost post=null;
        if(event != null && event.length() != 0)
        {
            post =new HttpPost("https://data.example/mtrs");
            post.setHeader("Content-Type",	"application/x-www-form-urlencoded");

            // The length of this Base64 text is what both the hash and the encrypted string sign;
            // a 40-character encoding ends the encrypted string with ||android||40.
            String tempString = new String(Base64Coder.encode(compressAsGZip(event.getBytes())));

            String metricsId = sharedVars.getKey("mat_id");
            String hashString = String.format( "%s%s1.0android%d%s", metricsId,	sharedVars.getSegaGameId(),	tempString.length(), sharedVars.getSegaAPIKey());
            String aesString = String.format("%s||%s||1.0||android||%d", metricsId, sharedVars.getSegaGameId(),tempString.length());
            // l is URL-encoded because Base64 output can contain + and /, and a form decoder would
            // read + as a space.
            String requestString = String.format("l=%s&h=%s&p=%s",	URLEncoder.encode(tempString), SGSharedUtil.getSHA1(hashString), encryptAsAES("SG_AES_KEY_PLACEHOLDER",aesString));

            try {
                post.setEntity(new StringEntity(requestString));
            }
            catch (UnsupportedEncodingException e)
            {
                // The post is still returned, just without a body.
                SGLog.logError(TAG, "Unsupported Encoding"+e.getMessage());
            }
        }

        return post;
	}


    /**
     * Check for users network type
     *
     * @param ctx
     * @return 0 for wifi, 1 for mobile, -1 for no network.
     */
	public static byte getUserNetworkType(Context ctx){
	
		// Wifi is checked first, so with wifi and mobile both up the result is 0; mobile is
		// consulted only when wifi is absent or down, and -1 means neither is connected.
		byte returnValue =0;
		ConnectivityManager connectivityManager = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Active wifi network ?
		  NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		  if ((networkInfo == null) || !networkInfo.isAvailable() || !networkInfo.isConnectedOrConnecting())
		  {
			// Active mobile network ?
			  networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			  if ((networkInfo != null) && networkInfo.isAvailable() && networkInfo.isConnectedOrConnecting())
			  {
				  returnValue= 1;
			  }
			  else{
				  returnValue=-1;
			  }
		  }
		  return returnValue;
	}
	
}
