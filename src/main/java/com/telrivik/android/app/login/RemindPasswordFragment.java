/*
 * Dialog that collects an e-mail address for a password reminder and reports it by calling the
 * parent fragment's onActivityResult directly. It only works when shown as a child fragment of
 * LoginUserFragment, since getParentFragment() supplies the receiver.
 */
package com.telrivik.android.app.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.telrivik.android.R;
import com.telrivik.android.utils.views.ClearableEditText;

/**
 * Asks for the e-mail a code should be sent to. The address goes back to the parent
 * LoginUserFragment through onActivityResult(REQUEST_CODE_REMIND, 1) under "KEY_EMAIL".
 */
public class RemindPasswordFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_remind_password, null);
        // The field is taken from this freshly inflated view and captured as final, so the button
        // listener can read it when pressed.
        final ClearableEditText emailCET = (ClearableEditText) view.findViewById(R.id.remindEmail);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.c_lu_remind_title)
                .setView(view)
                .setPositiveButton(R.string.c_lu_remind_send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent data = new Intent();
                        // Only space characters are removed, so "a b@c" becomes "ab@c". An empty
                        // field still sends "".
                        data.putExtra("KEY_EMAIL", emailCET.getText().toString().replaceAll(" ", ""));
                        // The parent is called directly rather than through the framework's result
                        // delivery. Cancel has no listener and sends nothing.
                        getParentFragment().onActivityResult(LoginUserFragment.REQUEST_CODE_REMIND, 1, data);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
