/*
 * Unlike the SDK's WebDialog, which loads Facebook's requests page in a web view, this stub lays
 * out a native list of StandInGraph's users and answers from that list without reaching any
 * server.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.StandInGraph;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Facebook Android SDK 3.x, which cannot be had: the app requests dialog. It
 * shows the message and the user's friends (the stand-in's user list) to pick; Send completes with
 * a new request id and the picked ids as "to[i]" (no request id when none is picked), cancelling
 * completes with FacebookOperationCanceledException.
 */
public class WebDialog extends Dialog {
    private static int s_lastRequestId = 1000;

    private final OnCompleteListener m_listener;
    private final ListView m_friends;
    private final List<String> m_friendIds;
    private boolean m_completed;

    WebDialog(Context context, Bundle parameters, OnCompleteListener listener) {
        super(context);
        m_listener = listener;
        Map<String, String> users = StandInGraph.users();
        m_friendIds = new ArrayList<String>(users.keySet());

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // the dialog's frame is dark and the friends' rows take the activity's dark text: a light page
        layout.setBackgroundColor(Color.WHITE);
        TextView message = new TextView(context);
        message.setText(parameters.getString("message"));
        message.setTextColor(Color.BLACK);
        layout.addView(message);
        m_friends = new ListView(context);
        m_friends.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        m_friends.setAdapter(new ArrayAdapter<String>(context,
                android.R.layout.simple_list_item_multiple_choice, new ArrayList<String>(users.values())));
        layout.addView(m_friends);
        Button send = new Button(context);
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send();
            }
        });
        layout.addView(send);
        setContentView(layout);
    }

    private void send() {
        Bundle values = new Bundle();
        SparseBooleanArray checked = m_friends.getCheckedItemPositions();
        int count = 0;
        for (int i = 0; i < m_friendIds.size(); i++) {
            if (checked.get(i)) {
                values.putString("to[" + count++ + "]", m_friendIds.get(i));
            }
        }
        if (count > 0) {
            synchronized (WebDialog.class) {
                values.putString("request", String.valueOf(++s_lastRequestId));
            }
        }
        complete(values, null);
        dismiss();
    }

    @Override
    public void cancel() {
        complete(null, new FacebookOperationCanceledException("User canceled the request"));
        super.cancel();
    }

    private void complete(Bundle values, FacebookException error) {
        if (!m_completed && m_listener != null) {
            m_completed = true;
            m_listener.onComplete(values, error);
        }
    }

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class RequestsDialogBuilder {
        private final Context m_context;
        private final Bundle m_parameters;
        private OnCompleteListener m_listener;

        /**
         * The session is ignored here, whereas the SDK's builder takes the session's application
         * id and access token for the dialog's request.
         */
        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
            m_context = context;
            m_parameters = parameters;
        }

        public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            m_listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(m_context, m_parameters, m_listener);
        }
    }
}
