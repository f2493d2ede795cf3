/*
 * Shows an image fetched from a URL and keeps the downloaded bytes in the app's cache directory,
 * so a later load of the same URL reads the disk copy. setImageUrl starts a DownloadAsyncTask. Its
 * doInBackground looks for a cache file named from the URL, downloads into that file over HTTP
 * only when it is missing, then decodes the file into a Bitmap. onPostExecute runs on the UI
 * thread and puts that Bitmap on the view. When no Bitmap was produced, it leaves the current
 * image as it is.
 */
package com.soldanor.client.android.eventsdk.invite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.soldanor.client.android.eventsdk.EventAPI;
import com.soldanor.client.android.eventsdk.EventUtils;
import com.soldanor.client.android.eventsdk.globals.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * A subclass of the Android {@link ImageView} widget that loads images from
 * a URL, caching them in temporary storage on the device for later reuse.
 */
class DownloadingImageView extends ImageView {
    private static final String CLASS_TAG = "DownloadingImageView";
    /**
     * Read once when the class loads, so a later change of the log level does not switch these
     * debug messages on or off.
     */
    private static final boolean DEBUG = Log.isLoggable(CLASS_TAG, Log.DEBUG);

    public DownloadingImageView(final Context context) {
        super(context);
    }

    /**
     * Loads an image from a URL, caching it in the application's cache directory.
     *
     * @param url The URL of the image to load.
     */
    public void setImageUrl(final String url) {
        // A null or empty URL is ignored and starts no task; every other call starts its own
        // independent download task.
        if (url != null && url.length() > 0) {
            final DownloadAsyncTask downloader = new DownloadAsyncTask(url);
            downloader.execute();
        }
    }

    /**
     * An AsyncTask which downloads images from a URL, and stores them in temporary storage on the
     * device for later reuse.
     */
    class DownloadAsyncTask extends AsyncTask<Void, Void, Bitmap> {
        /**
         * 10 * 1024 = 10240 bytes are copied per read while the response is streamed into the
         * cache file.
         */
        private static final int DOWNLOAD_BUFFER_SIZE = 10 * 1024;
        protected String m_url;

        public DownloadAsyncTask(final String url) {
            m_url = url;
        }

        @Override
        protected Bitmap doInBackground(final Void... unused) {
            Bitmap bitmap = null;

            final Context context = getContext();
            final File cacheDir = context.getCacheDir();
            // The cache file name is EventUtils.sha1Hex of the URL, so a repeat request for the
            // same URL finds the same file and skips the network.
            final File file = new File(cacheDir, EventUtils.sha1Hex(m_url));
            final String path = file.getAbsolutePath();

            if (DEBUG) Log.d(CLASS_TAG, "Image cache file path: " + path);

            if (!file.exists()) {
                if (DEBUG) Log.d(CLASS_TAG, "Image file not found in cache, downloading: " + m_url);

                final AndroidHttpClient httpclient = AndroidHttpClient.newInstance(Constants.USER_AGENT);

                try {
                    final HttpGet get = new HttpGet(new URI(m_url));
                    get.addHeader("Accept", "application/json");

                    // Pass the device id along unless the header is already set
                    String deviceId = EventAPI.getDeviceId();
                    if (deviceId != null && !get.containsHeader("X-Medio-droid")) {
                        get.addHeader("X-Medio-droid", deviceId);
                    }

                    HttpResponse response = httpclient.execute(get);
                    final HttpEntity entity = response.getEntity();
                    int statusCode = response.getStatusLine().getStatusCode();

                    // Only a 200 writes the cache file; any other status is logged and leaves no
                    // file, so the existence check below finds nothing and the task returns null.
                    if (statusCode == 200) {

                        if (DEBUG) Log.d(CLASS_TAG, "200 OK returned from " + m_url);

                        final InputStream input = entity.getContent();
                        final OutputStream output = new FileOutputStream(path);
                        // Closing in finally releases the file handle even when a read or write
                        // throws; the IOException handler below then deletes the file.
                        try {
                            byte data[] = new byte[DOWNLOAD_BUFFER_SIZE];
                            int count;

                            while ((count = input.read(data)) != -1) {
                                output.write(data, 0, count);
                            }


                            output.flush();
                        } finally {
                            output.close();
                        }

                        if (DEBUG) Log.d(CLASS_TAG, "Finished download: " + m_url);

                    } else {
                        Log.e(CLASS_TAG, statusCode + " returned from " + m_url);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(CLASS_TAG, e.toString());
                    // A download cut short leaves no partial file, so the next request fetches it
                    // again.
                    file.delete();
                } catch (URISyntaxException e) {
                    // A malformed URL is only logged: no request is made and no file is written.
                    Log.e(CLASS_TAG, e.getMessage());                    
                } finally {
                    // Runs after every outcome, including the 200 path, so the client is closed
                    // once per download attempt.
                    httpclient.close();
                }
            }

            // Reached both for a freshly downloaded file and for one already in the cache;
            // decodeFile returns null for data it cannot decode, and onPostExecute ignores a null.
            if (file.exists() && file.canRead()){

                if (DEBUG) Log.d(CLASS_TAG, "Loading bitmap file from disk: " + path);

                bitmap = BitmapFactory.decodeFile(path);
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap image) {
            if (image != null) {
                setImageBitmap(image);
            }
        }
    }
}
