/*
 * Resend confirmation dialog. onAttach reads the message, title and positive button label from the
 * fragment arguments and fills any missing one with a resend default. The positive button calls
 * the listener's ok and then dismisses the dialog, while onCancel forwards to cancel. The Cancel
 * button has no listener, so pressing it only closes the dialog; cancel is reached through
 * framework cancellation, such as the back key.
 */
package com.soldanor.client.android.eventsdk.invite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

public class ConfirmationDialogFragment extends RetainedDialogFragment {
	public interface OkCancelListener {
		public void ok();

		public void cancel();
	}

	static final String ARG_MESSAGE = "com.soldanor.client.android.eventsdk.invite.ConfirmationDialogFragment.MESSAGE";
	static final String ARG_TITLE = "com.soldanor.client.android.eventsdk.invite.ConfirmationDialogFragment.TITLE";
	static final String ARG_POSITIVE_BUTTON_TITLE = "com.soldanor.client.android.eventsdk.invite.ConfirmationDialogFragment.POSITIVE_BUTTON_TITLE";

	private String m_message;
	private String m_title;
	private String m_positiveButtonTitle;
	private OkCancelListener m_listener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		Bundle arguments = getArguments();
		if (arguments != null) {
			m_message = arguments.getString(ARG_MESSAGE);
			m_positiveButtonTitle = arguments
					.getString(ARG_POSITIVE_BUTTON_TITLE);
			m_title = arguments.getString(ARG_TITLE);
		}

		// Defaults also apply when arguments exist but lack a key. Both the title and the button
		// label fall back to the same resend text.
		if (m_message == null) {
			m_message = Resources.ALREADY_SENT_MESSAGE;
		}
		if (m_positiveButtonTitle == null) {
			m_positiveButtonTitle = Resources.RESEND;
		}
		if (m_title == null) {
			m_title = Resources.RESEND;
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Context context = getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(m_title)
				.setMessage(m_message)
				.setPositiveButton(m_positiveButtonTitle,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// A listener is optional; without one the button only dismisses.
								if (m_listener != null) {
									m_listener.ok();
								}
								dismiss();
							}
						}).setNegativeButton(Resources.CANCEL, null);
		return builder.create();
	}

	public void setOkCancelListener(OkCancelListener listener) {
		m_listener = listener;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);

		if (m_listener != null) {
			m_listener.cancel();
		}
	}
}
