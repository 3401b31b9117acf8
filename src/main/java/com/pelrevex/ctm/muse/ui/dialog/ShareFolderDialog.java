/*
 * Asks for an email address as the first step of sharing a folder. When "next" is pressed with an
 * empty field, a toast is shown and a fresh copy of this dialog is opened. Otherwise the address
 * is written to the static MuseApplication.shareEmail and ShareFolderDialog2 is shown. Cancel only
 * lets the dialog close.
 */
package com.pelrevex.ctm.muse.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelrevex.ctm.muse.MuseApplication;
import com.pelrevex.ctm.muse.R;
import com.path.android.jobqueue.JobManager;

public class ShareFolderDialog extends DialogFragment {

    private String folder_name_text;
    private Activity activity;
    private JobManager jobManager;
    private EditText email_input;

    public ShareFolderDialog() {}

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        jobManager = MuseApplication.getInstance().getJobManager();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The parent is null because the AlertDialog hosts the view through setView below.
        View view = inflater.inflate(R.layout.dialog_share_1, null);
        email_input = (EditText) view.findViewById(R.id.email_input);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setPositiveButton(getResources().getString(R.string.next).toString(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Only an empty field is rejected, so input made only of spaces still passes.
                if (email_input.getText().length() == 0)
                {
                    Toast.makeText(getActivity(), getResources().getString(R.string.please_input_email).toString(), Toast.LENGTH_SHORT).show();
                    // AlertDialog closes after a button's onClick returns, so a new instance is
                    // shown to keep the user on this step; the text typed so far is not carried
                    // over.
                    FragmentManager fm = getFragmentManager();
                    ShareFolderDialog alertDialog = new ShareFolderDialog();
                    alertDialog.show(fm, "rename");
                }
                else
                {
                    // The address goes through a static field rather than fragment arguments, so
                    // later steps see whatever value was written last.
                    MuseApplication.shareEmail = email_input.getText().toString();
                    FragmentManager fm = getFragmentManager();
                    ShareFolderDialog2 alertDialog = new ShareFolderDialog2();
                    alertDialog.show(fm, "rename");
                }
            }
        })
            .setNegativeButton(getResources().getString(R.string.cancel).toString(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        return builder.create();
    }
    /**
     * These setters only fill instance fields, which are not saved if the fragment is recreated.
     */
    public void setFolder(String folder_name)
    {
        this.folder_name_text = folder_name;
    }
    public void setActivity(Activity activity)
    {
        this.activity = activity;
    }
    private Activity getParentActivity()
    {
        return activity;
    }
}
