/*
 * Collects the message for sharing one file, keeps it in MuseApplication.shareMessage, and opens
 * ShareFileDialog3 for the same file when Next is pressed. setFile must be called before show; the
 * file is saved in the instance Bundle and restored in onCreate, so a recreated dialog can still
 * pass it on. No check is made on the message, so an empty one moves on to the next step as well.
 */
package com.pelrevex.ctm.muse.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.pelrevex.ctm.muse.MuseApplication;
import com.pelrevex.ctm.muse.R;
import com.pelrevex.ctm.muse.db.entity.File;

/* The middle step of sharing a file: the message, between the e-mail and the days */
public class ShareFileDialog2 extends DialogFragment {
    private EditText message_input;
    private File file;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) { // recreated, as on a rotation
            file = (File) savedInstanceState.getSerializable("file");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("file", file);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_share_2, null);
        message_input = (EditText) view.findViewById(R.id.message_input);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);

        builder.setPositiveButton(getResources().getString(R.string.next).toString(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // From here the message exists only in this static field; ShareFileDialog3 is
                // handed the file through setFile but not the message.
                MuseApplication.shareMessage = message_input.getText().toString();

                FragmentManager fm = getFragmentManager();
                ShareFileDialog3 fileshareDialog = new ShareFileDialog3();
                fileshareDialog.setFile(file);
                fileshareDialog.show(fm, "rename");
            }
        })
            .setNegativeButton(getResources().getString(R.string.cancel).toString(), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User cancelled the dialog
                }
            });

        return builder.create();
    }

    public void setFile(File file) {
        this.file = file;
    }
}
