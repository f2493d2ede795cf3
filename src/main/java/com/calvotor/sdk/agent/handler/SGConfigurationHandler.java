/*
 * Keeps a local configuration and answers key lookups from it. A lookup reads the downloaded file
 * "sg_configurationFile" from app-private storage and decrypts the values it finds. If that file
 * does not exist, it reads a bundled asset named in the shared bundle and returns its values as
 * stored. Both paths prefer a value in the requested bucket and fall back to the "global" object.
 * putConfiguration writes the file that getVal and getConfiguration read, and it tracks the
 * version under "content_ver" in the shared vars.
 */
package com.calvotor.sdk.agent.handler;

import android.content.Context;
import android.content.res.AssetManager;

import com.calvotor.sdk.agent.handler.helper.SGConfigurationHelper;
import com.calvotor.sdk.agent.listener.SGConfigurationListener;
import com.calvotor.sdk.util.SGLog;
import com.calvotor.sdk.util.SGSharedVars;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class SGConfigurationHandler {

    private static final String TAG = "SG_CONFIGURATION_HANDLER : ";

    /**
     * Every file and asset access goes through this context, so the handler cannot work if it is
     * null.
     */
    private Context sgcContext;

    public SGConfigurationHandler(final Context context) {
        sgcContext = context;
    }

    /**
     * compareAndSet changes the helper's shared flag from false to true in one atomic step. Of any
     * concurrent callers, only one sends the request. While the flag stays true, later callers are
     * only told that a download is in progress.
     */
    public void downloadConfiguration(final SGSharedVars sharedVars, final SGConfigurationListener listener) {
        try {
            if (SGConfigurationHelper.isCompleted.compareAndSet(false, true)) {
                SGConfigurationHelper.postRequest(sharedVars, listener, sgcContext);
            } else if (listener != null) {
                listener.onDownloadInProgress();
            }

        } catch (UnsupportedEncodingException e) {
            // This is reported to the listener with a fixed message, and only when a listener was
            // passed.
            SGLog.logError(TAG, e.getMessage());
            if (listener != null) {
                listener.onError("Failed to download Configuration");
            }
        }
    }

    /**
     * Returns "" when the key is empty, no source file is found, the value is absent, or any
     * exception is caught below. Otherwise it returns the bucket value when one exists, and the
     * global value if not.
     */
    public String getVal(final SGSharedVars sharedVars, final String key, final String bucket) {
        String val = "";
        InputStream in;
        JSONObject jsonObject;
        try {

            if (key == null || key.length() == 0) {
                return val;
            }

            // Whether this file exists decides which source is read: the downloaded file or the
            // bundled asset.
            File configFile = sgcContext.getFileStreamPath("sg_configurationFile");

            if (configFile.exists()) {
                FileInputStream fin = sgcContext.openFileInput("sg_configurationFile");

                if (fin == null) {
                    return val;
                }

                // Values in the downloaded file are encrypted with a key derived from the game id
                String gameId = sharedVars.getKey("sg_gameid");
                String aesKey = "segaparams" + gameId;

                // The buffer is sized from the file length, cast to int. The loop repeats because
                // a single read may return fewer bytes than asked, and it stops when the buffer is
                // full or the stream ends.
                byte[] reader = new byte[(int) configFile.length()];
                int offset = 0;
                int count;
                while (offset < reader.length && (count = fin.read(reader, offset, reader.length - offset)) != -1) {
                    offset += count;
                }
                fin.close();
                // The bytes are decoded with the platform default charset before JSON parsing.
                jsonObject = new JSONObject(new String(reader));

                if (jsonObject != null) {
                    if (bucket != null && bucket.length() >= 1) {
                        if (bucket != null) {
                            JSONObject bObject = null;
                            JSONObject bProperty = null;
                            // Worked case: with bucket "b1", key "k" and file
                            // {"bucket":{"b1":{"k":"x"}},"global":{"k":"y"}}, this returns decrypt
                            // of "x". If "b1" lacks "k", it returns decrypt of "y".
                            if (jsonObject.has("bucket") && jsonObject.opt("bucket").getClass().equals(JSONObject.class)) {
                                bObject = (JSONObject) jsonObject.opt("bucket");
                                if (bObject.has(bucket)) {
                                    // If the bucket entry is not a JSONObject, this cast throws.
                                    // The outer catch then logs the error and "" is returned.
                                    bProperty = (JSONObject) bObject.opt(bucket);
                                }
                                if (bProperty != null && bProperty.has(key)) {
                                    return SGConfigurationHelper.decrypt(aesKey, (String) bProperty.opt(key));
                                }
                            }
                            // This fallback is also reached when "bucket" is missing or is not an
                            // object.
                            JSONObject gProperty = (JSONObject) jsonObject.opt("global");
                            if (gProperty != null && gProperty.has(key)) {
                                val = SGConfigurationHelper.decrypt(aesKey, (String) gProperty.opt(key));
                            }
                            return val;
                        }

                    } else {
                        // Without a bucket, only the global object is consulted.
                        JSONObject gProperty = (JSONObject) jsonObject.opt("global");
                        if (gProperty != null && gProperty.has(key)) {
                            return SGConfigurationHelper.decrypt(aesKey, (String) gProperty.opt(key));
                        }
                    }
                }
            } else {
                // The asset path comes from the shared bundle. Without it, nothing can be read and
                // "" is returned.
                String defFilePath = (String) sharedVars.getBundle("com.calvotor.sdk.configfilepath");
                if (defFilePath == null || defFilePath.length() == 0) {
                    SGLog.logError(TAG, "Please provide default configuration file path");
                    return val;
                }

                AssetManager am = sgcContext.getAssets();
                in = am.open(defFilePath);

                if (in == null) {
                    return val;
                }

                // available() sets the buffer size, and the loop below fills it.
                byte[] fileReader = new byte[in.available()];
                int offset = 0;
                int count;
                while (offset < fileReader.length && (count = in.read(fileReader, offset, fileReader.length - offset)) != -1) {
                    offset += count;
                }
                in.close();

                jsonObject = new JSONObject(new String(fileReader));

                if (jsonObject != null) {
                    if (bucket != null && bucket.length() >= 1) {
                        if (bucket != null) {
                            JSONObject bObject = null;
                            JSONObject bProperty = null;
                            if (jsonObject.has("bucket") && jsonObject.opt("bucket").getClass().equals(JSONObject.class)) {
                                bObject = (JSONObject) jsonObject.opt("bucket");
                                if (bObject.has(bucket)) {
                                    bProperty = (JSONObject) bObject.opt(bucket);
                                }
                                if (bProperty != null && bProperty.has(key)) {
                                    // Asset values are returned as stored, without decryption,
                                    // unlike values from the downloaded file.
                                    return (String) bProperty.opt(key);
                                }
                            }
                            JSONObject gProperty = (JSONObject) jsonObject.opt("global");
                            if (gProperty != null && gProperty.has(key)) {
                                val = (String) gProperty.opt(key);
                            }
                            return val;
                        }
                    } else {
                        JSONObject gProperty = (JSONObject) jsonObject.opt("global");
                        if (gProperty != null && gProperty.has(key)) {
                            return (String) gProperty.opt(key);
                        }
                    }
                }
            }

        } catch (Exception e) {
            // This catches JSON parse errors, failed casts and IO errors alike, so the caller only
            // ever sees "".
            SGLog.logError(TAG, e.getMessage());
        }
        return val;
    }


    /**
     * Returns the raw bytes of the downloaded file. It returns null when the file is absent or
     * reading fails, or when the length read before opening differs from the length used to size
     * the buffer.
     */
    public byte[] getConfiguration() {
        byte[] dataBlock = null;
        try {
            File configFile = sgcContext.getFileStreamPath("sg_configurationFile");

            if (!configFile.exists()) {
                return dataBlock;
            }

            long flen = configFile.length();
            FileInputStream fin = sgcContext.openFileInput("sg_configurationFile");

            if (fin == null) {
                return dataBlock;
            }

            dataBlock = new byte[(int) configFile.length()];
            // A single read call fills the buffer here, with no loop.
            fin.read(dataBlock);
            fin.close();
            if (flen != dataBlock.length) {
                dataBlock = null;
            }

        } catch (FileNotFoundException e) {
            dataBlock = null;
            SGLog.logError(TAG, e.getMessage());
        } catch (IOException e) {
            dataBlock = null;
            SGLog.logError(TAG, e.getMessage());
        }

        return dataBlock;
    }


    /**
     * The file is written only when the incoming version is newer than the stored one. For
     * example, with stored 3, version 3 is skipped, and version 4 overwrites the file and stores
     * 4.
     */
    public void putConfiguration(final byte[] config, final int version, final SGSharedVars sharedVars) {

        int savedVer = sharedVars.getIntKey("content_ver");
        if (savedVer < version) {
            FileOutputStream fos;
            try {
                // MODE_PRIVATE replaces any existing file with the same name.
                fos = sgcContext.openFileOutput("sg_configurationFile", Context.MODE_PRIVATE);
                fos.write(config);
                fos.close();

                // The version is stored only after the write and close succeed. A failed write
                // leaves the old version in place, so the same version can be written again later.
                sharedVars.storeIntValue("content_ver", version);

            } catch (FileNotFoundException e) {
                SGLog.logError(TAG, e.getMessage());
            } catch (IOException e) {
                SGLog.logError(TAG, e.getMessage());
            }
        }
    }
}
