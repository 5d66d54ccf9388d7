/*
 * Asks the user whether to retry a failed load. The choice goes to the listener set through
 * setRestartLoadingListener: true for retry, false for continue. The listener must be set before
 * either button is pressed.
 */
package com.telrivik.android.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.telrivik.android.R;

/**
 * Shown when a module of the content fails to load: retry it, or go on without the rest.
 */
public class LoaderErrorAlertDialog extends DialogFragment {

    public interface RestartLoadingListener {
        void restartLoading(boolean restart);
    }

    private RestartLoadingListener mListener;

    public void setRestartLoadingListener(RestartLoadingListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Not cancelable, so Back or an outside tap can't close it without one of the two answers.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.c_general_network_error)
                .setPositiveButton(R.string.c_loader_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListener.restartLoading(true);
                    }
                })
                .setNegativeButton(R.string.c_loader_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListener.restartLoading(false);
                    }
                })
                .create();
    }
}
