package com.soldanor.client.android.eventsdk.invite;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * The Twitter sign-in page: Twitter's authorization page for an OAuth request token, in a WebView.
 * When the page sends the user to the callback URL, the access token is fetched with the verifier
 * (twitter4j's singleton keeps it) and handed to the listener; a denial leaves the page.
 */
public class TwitterLoginFragment extends Fragment {

    private static final String CLASS_TAG = TwitterLoginFragment.class.getSimpleName();
    private static final String CALLBACK_URL = "invite-twitter-login://callback";

    private WebView m_webView;
    private String m_authorizationUrl;
    private TwitterLoginListener m_listener;

    public interface TwitterLoginListener {
        public void onLogin(AccessToken accessToken);
    }

    /**
     * Action bar of the sign-in page, logged under that page.
     */
    public static class LoginActionBarFragment extends NavigationActionBarFragment {
        public LoginActionBarFragment() {
            super(SpitfireLog.Page.TwitterLogin);
            setTitle(Resources.LOGIN);
        }
    }

    /**
     * Retained, so the request token is asked for once and the listener survives rotation.
     */
    public TwitterLoginFragment() {
        setRetainInstance(true);
    }

    public void setLoginListener(TwitterLoginListener listener) {
        m_listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new RequestTokenAsyncTask().execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        m_webView = new WebView(inflater.getContext());
        m_webView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        m_webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith(CALLBACK_URL)) {
                    return false;
                }
                // Twitter adds "denied" when the user refuses, else the verifier
                Uri uri = Uri.parse(url);
                if (uri.getQueryParameter("denied") != null) {
                    leave(Resources.DENIED);
                } else {
                    new AccessTokenAsyncTask().execute(uri.getQueryParameter("oauth_verifier"));
                }
                return true;
            }
        });
        // The URL is loaded again when the view is rebuilt.
        if (m_authorizationUrl != null) {
            m_webView.loadUrl(m_authorizationUrl);
        }
        return m_webView;
    }

    /**
     * Shows the message and goes back to the page the sign-in was opened from.
     */
    private void leave(String message) {
        Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        getFragmentManager().popBackStack();
    }

    /**
     * Gets a request token and shows its authorization page.
     */
    private class RequestTokenAsyncTask extends AsyncTask<Void, Void, RequestToken> {
        @Override
        protected RequestToken doInBackground(Void... unused) {
            try {
                return TwitterFactory.getSingleton().getOAuthRequestToken(CALLBACK_URL);
            } catch (TwitterException | IllegalStateException e) {
                // IllegalStateException: twitter4j has no consumer key, or already an access token
                Log.w(CLASS_TAG, e.getMessage());
                return null;
            }
        }

        @Override
        protected void onPostExecute(RequestToken token) {
            if (token == null) {
                leave(Resources.OTHER_ERROR);
            } else {
                m_authorizationUrl = token.getAuthorizationURL();
                m_webView.loadUrl(m_authorizationUrl);
            }
        }
    }

    /**
     * Gets the access token for the verifier of the callback and hands it to the listener.
     */
    private class AccessTokenAsyncTask extends AsyncTask<String, Void, AccessToken> {
        @Override
        protected AccessToken doInBackground(String... verifier) {
            try {
                return TwitterFactory.getSingleton().getOAuthAccessToken(verifier[0]);
            } catch (TwitterException e) {
                Log.w(CLASS_TAG, e.getMessage());
                return null;
            }
        }

        @Override
        protected void onPostExecute(AccessToken token) {
            if (token == null) {
                leave(Resources.OTHER_ERROR);
            } else {
                m_listener.onLogin(token);
            }
        }
    }
}
