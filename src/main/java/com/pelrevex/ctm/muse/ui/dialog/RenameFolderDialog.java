/*
 * Asks for a new folder name and, on OK with a network connection, queues a background
 * RenameFolderJob for the folder id in MuseApplication.folderId with the typed text. The current
 * name passed to setFolder is shown above the input. The dialog holds no folder id, so the caller
 * must set the global first.
 */
package com.pelrevex.ctm.muse.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrevex.ctm.muse.MuseApplication;
import com.pelrevex.ctm.muse.R;
import com.pelrevex.ctm.muse.job.RenameFolderJob;
import com.pelrevex.ctm.muse.utils.NetworkUtil;
import com.path.android.jobqueue.JobManager;

public class RenameFolderDialog extends DialogFragment {
    private EditText folder_name;
    private TextView dialog_original_name;
    private Activity activity;
    private String folder_name_text;

    /**
     * Job manager of a Job that will be performed in background.
     */
    private JobManager jobManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        jobManager = MuseApplication.getInstance().getJobManager();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_rename_folder, null);
        folder_name = (EditText) view.findViewById(R.id.folder_name);
        dialog_original_name = (TextView) view.findViewById(R.id.dialog_original_name);
        // Display only; it comes from setFolder and is not sent with the job.
        dialog_original_name.setText(folder_name_text);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);

        builder.setPositiveButton(getResources().getString(R.string.ok).toString(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Offline, nothing is queued and no message is shown.
                if (NetworkUtil.isConnected(MuseApplication.getInstance().getApplicationContext())) {
                    // The text is sent as typed with no check here, so an empty field is passed
                    // along as an empty name.
                    jobManager.addJobInBackground(new RenameFolderJob( MuseApplication.folderId, folder_name.getText().toString()));
                    // Shown when the job is queued, not when it finishes.
                    Toast.makeText(getActivity(), getResources().getString(R.string.folder_renamed).toString(), Toast.LENGTH_SHORT).show();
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

    /**
     * Sets only the displayed current name.
     */
    public void setFolder(String folder){
        this.folder_name_text = folder;
    }

    public void setActivity(Activity activity){
        this.activity = activity;
    }

    private Activity getParentActivity(){
        return activity;
    }

}
