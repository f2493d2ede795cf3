package com.soldanor.client.android.eventsdk.invite;

import android.support.v4.app.DialogFragment;

/**
 * A dialog fragment kept across a turn, with its listeners, which are not in its arguments.
 */
abstract class RetainedDialogFragment extends DialogFragment {

    RetainedDialogFragment() {
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        // the old dialog's dismiss, which arrives after a turn, would remove this retained fragment
        if (getDialog() != null) getDialog().setDismissMessage(null);
        super.onDestroyView();
    }
}
