/*
 * Asks for a new name for one file and, on OK, queues a background rename job for it. Callers must
 * call setFile and setFileName before showing it: the file supplies the id sent with the job, and
 * the name fills both the edit box and the original-name label. Both values go into the
 * saved-instance Bundle and come back in onCreate, which runs before onCreateDialog, so a
 * recreated dialog still knows its file and name. The typed name is also kept in
 * MuseApplication.filename before the job is queued.
 */
package com.pelrevex.ctm.muse.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrevex.ctm.muse.MuseApplication;
import com.pelrevex.ctm.muse.R;
import com.pelrevex.ctm.muse.db.entity.File;
import com.pelrevex.ctm.muse.job.RenameFileJob;
import com.pelrevex.ctm.muse.utils.NetworkUtil;
import com.path.android.jobqueue.JobManager;

public class RenameFileDialog extends DialogFragment {
    private EditText file_name;
    private File file;
    private String file_name_text;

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
            file_name_text = savedInstanceState.getString("name");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("file", file);
        outState.putString("name", file_name_text);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_rename_folder, null);
        file_name = (EditText) view.findViewById(R.id.folder_name);
        // The box starts with the current name, so OK without edits sends that same name back; no
        // check stops an empty name from being sent either.
        file_name.setText(file_name_text);
        ((TextView) view.findViewById(R.id.dialog_original_name)).setText(file_name_text);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);

        builder.setPositiveButton(getResources().getString(R.string.ok).toString(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // With no connected active network the OK tap does nothing further: no job is
                // queued and no message is shown, while the AlertDialog still closes as its
                // buttons do by default.
                if (NetworkUtil.isConnected(MuseApplication.getInstance().getApplicationContext())) {
                    MuseApplication.filename = file_name.getText().toString();
                    jobManager.addJobInBackground(new RenameFileJob(file.getId(), MuseApplication.filename));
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

    public void setFile(File file) {
        this.file = file;
    }

    public void setFileName(String fileName) {
        this.file_name_text = fileName;
    }
}
