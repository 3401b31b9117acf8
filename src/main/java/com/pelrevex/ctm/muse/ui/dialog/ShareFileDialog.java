/*
 * First step of sharing a file. It asks for an email address and, on Next, stores it in
 * MuseApplication.shareEmail and opens ShareFileDialog2 for the same file. An empty field shows a
 * message and opens a fresh ShareFileDialog with the same file, because a button tap dismisses the
 * AlertDialog. setFile must be called before showing, and the file survives recreation through the
 * instance state.
 */
package com.pelrevex.ctm.muse.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelrevex.ctm.muse.MuseApplication;
import com.pelrevex.ctm.muse.R;
import com.pelrevex.ctm.muse.db.entity.File;
import com.path.android.jobqueue.JobManager;

public class ShareFileDialog extends DialogFragment {
    private EditText email_input;
    private Activity activity;
    /**
     * Handed on to whichever dialog opens next; saved under "file" in onSaveInstanceState.
     */
    private File file;

    /**
     * Job manager of a Job that will be performed in background.
     */
    private JobManager jobManager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        jobManager = MuseApplication.getInstance().getJobManager();
        if (savedInstanceState != null) { // recreated, as on a rotation
            file = (File) savedInstanceState.getSerializable("file");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate, so a recreated dialog can still pass the file on.
        outState.putSerializable("file", file);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_share_1, null);
        email_input = (EditText) view.findViewById(R.id.email_input);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);

        builder.setPositiveButton(getResources().getString(R.string.next).toString(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Only emptiness is checked; any non-empty text, such as "abc", is accepted as the
                // email.
                if(email_input.getText().length() == 0){
                    Toast.makeText(getActivity(), getResources().getString(R.string.please_input_email).toString(), Toast.LENGTH_SHORT).show();
                    // Reopen the share dialog
                    FragmentManager fm = getFragmentManager();
                    // A new instance is needed because this one is being dismissed by the button
                    // tap; the file is copied over so the retry keeps it.
                    ShareFileDialog fileshareDialog = new ShareFileDialog();
                    fileshareDialog.setFile(file);
                    fileshareDialog.show(fm, "rename");
                }else{
                    // Kept in a static field rather than passed to the next dialog, which receives
                    // only the file.
                    MuseApplication.shareEmail = email_input.getText().toString();

                    FragmentManager fm = getFragmentManager();
                    ShareFileDialog2 fileshareDialog = new ShareFileDialog2();
                    fileshareDialog.setFile(file);
                    // Shown with the same tag as the retry path.
                    fileshareDialog.show(fm, "rename");
                }
            }
        })
            .setNegativeButton(getResources().getString(R.string.cancel).toString(), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User cancelled the dialog
                }
            });


        return builder.create();
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setActivity(Activity activity){
        this.activity = activity;
    }

    private Activity getParentActivity(){
        return activity;
    }

}
