/*
 * Asks for a new folder name using the rename-folder layout, with the original-name view hidden
 * and the title changed. OK with an empty name shows a toast and opens a fresh copy of this
 * dialog, because the alert closes on any button. With a name and a network connection, OK queues
 * a CreateFolderJob with the name and FOLDER_TYPE. Without a connection nothing happens. No result
 * of the job is handled here.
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
import android.widget.TextView;
import android.widget.Toast;

import com.pelrevex.ctm.muse.MuseApplication;
import com.pelrevex.ctm.muse.R;
import com.pelrevex.ctm.muse.job.CreateFolderJob;
import com.pelrevex.ctm.muse.utils.NetworkUtil;
import com.path.android.jobqueue.JobManager;

public class CreateFolderDialog extends DialogFragment {
    /* the folder type the server is asked for */
    private static final Integer FOLDER_TYPE = 1;
    private EditText folder_name;

    /**
     * Job manager of a Job that will be performed in background.
     */
    private JobManager jobManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken in onCreate, which runs before onCreateDialog, so the button handler can use it.
        jobManager = MuseApplication.getInstance().getJobManager();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent, because the dialog supplies the container later.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_rename_folder, null);
        folder_name = (EditText) view.findViewById(R.id.folder_name);
        view.findViewById(R.id.dialog_original_name).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(getResources().getString(R.string.create_folder));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);

        builder.setPositiveButton(getResources().getString(R.string.ok).toString(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Only an empty field is refused; a name made of spaces passes.
                if (folder_name.getText().length() == 0) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.please_input_value).toString(), Toast.LENGTH_SHORT).show();
                    // Reopen the dialog
                    FragmentManager fm = getFragmentManager();
                    // The new dialog starts empty, because the typed text is not carried over.
                    new CreateFolderDialog().show(fm, "create");
                } else if (NetworkUtil.isConnected(MuseApplication.getInstance().getApplicationContext())) {
                    jobManager.addJobInBackground(new CreateFolderJob(folder_name.getText().toString(), FOLDER_TYPE));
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
}
