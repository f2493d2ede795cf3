package com.facebook;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook Android SDK 3.x, which cannot be had: runs its requests in the
 * background, then tells each request's callback and the batch callbacks on the main thread.
 */
public class RequestBatch {
    private final List<Request> m_requests = new ArrayList<Request>();
    private final List<Callback> m_callbacks = new ArrayList<Callback>();

    public boolean add(Request request) {
        return m_requests.add(request);
    }

    public void addCallback(Callback callback) {
        m_callbacks.add(callback);
    }

    /**
     * Returns nothing, while the SDK returns the RequestAsyncTask it starts; requests here run one
     * at a time, not as one batched Graph call.
     */
    public void executeAsync() {
        new AsyncTask<Void, Void, List<Response>>() {
            @Override
            protected List<Response> doInBackground(Void... unused) {
                List<Response> responses = new ArrayList<Response>();
                for (Request request : m_requests) {
                    responses.add(request.execute());
                }
                return responses;
            }

            @Override
            protected void onPostExecute(List<Response> responses) {
                for (int i = 0; i < m_requests.size(); i++) {
                    if (m_requests.get(i).getCallback() != null) {
                        m_requests.get(i).getCallback().onCompleted(responses.get(i));
                    }
                }
                for (Callback callback : m_callbacks) {
                    callback.onBatchCompleted(RequestBatch.this);
                }
            }
        }.execute();
    }

    public interface Callback {
        void onBatchCompleted(RequestBatch batch);
    }
}
