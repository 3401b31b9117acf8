/*
 * Shows the dialog_share_2 layout. Next stores the typed message in MuseApplication.shareMessage
 * and opens ShareFolderDialog3; Cancel only closes the dialog. The message reaches later steps
 * through that shared static field, not through fragment arguments, so the field keeps the last
 * value until it is overwritten.
 */
package com.pelrevex.ctm.muse.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.pelrevex.ctm.muse.MuseApplication;
import com.pelrevex.ctm.muse.R;

/* The middle step of sharing a folder: the message, between the e-mail and the days */
public class ShareFolderDialog2 extends DialogFragment {

    private EditText message_input;

    /**
     * The framework needs a public no-argument constructor to recreate the fragment.
     */
    public ShareFolderDialog2() {}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_share_2, null);
        message_input = (EditText) view.findViewById(R.id.message_input);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setPositiveButton(getResources().getString(R.string.next).toString(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // An empty message is stored as an empty string, not null.
                MuseApplication.shareMessage = message_input.getText().toString();
                FragmentManager fm = getFragmentManager();
                ShareFolderDialog3 alertDialog = new ShareFolderDialog3();
                // The rename tag only names the fragment within the manager.
                alertDialog.show(fm, "rename");
            }
        })
            .setNegativeButton(getResources().getString(R.string.cancel).toString(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        return builder.create();
    }
}
