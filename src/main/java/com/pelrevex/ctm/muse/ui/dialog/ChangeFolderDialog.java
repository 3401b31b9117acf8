/*
 * Shows the folders from MuseApplication.folder_list as a list and, when one is tapped, queues a
 * background ChangeFolderJob that moves the dialog's file into that folder. The caller must call
 * setFile before showing the dialog. The file is saved to the instance state under "file" and read
 * back in onCreate, so a recreated dialog still knows it. A tap also writes the chosen folder's id
 * and name into static MuseApplication fields that other screens share, then dismisses the dialog
 * and starts MainActivity.
 */
package com.pelrevex.ctm.muse.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.pelrevex.ctm.muse.MuseApplication;
import com.pelrevex.ctm.muse.R;
import com.pelrevex.ctm.muse.adapter.MuseViewAdapter;
import com.pelrevex.ctm.muse.db.entity.File;
import com.pelrevex.ctm.muse.db.entity.Folder;
import com.pelrevex.ctm.muse.job.ChangeFolderJob;
import com.pelrevex.ctm.muse.ui.activity.MainActivity;
import com.pelrevex.ctm.muse.ui.activity.UploadStep2Activity;
import com.pelrevex.ctm.muse.ui.item.FolderRow;
import com.pelrevex.ctm.muse.utils.Muse;
import com.path.android.jobqueue.JobManager;

import java.util.ArrayList;
import java.util.List;

public class ChangeFolderDialog extends DialogFragment {
    private ListView listView;
    private Context context;
    /**
     * Rows shown in the list, rebuilt on every onCreateDialog; each entry added here is a
     * FolderRow.
     */
    private List<Muse> folders;

    /**
     * Job manager of a Job that will be performed in background.
     */
    private JobManager jobManager;

    /**
     * File to move; set through setFile or restored from saved state, and read by the click
     * handler for its id.
     */
    private File file;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken from the application singleton, so the queued job does not depend on this dialog
        // staying alive.
        jobManager = MuseApplication.getInstance().getJobManager();
        // Kept for building the Intent in the click handler.
        this.context = this.getActivity();
        if (savedInstanceState != null) { // recreated, as on a rotation
            file = (File) savedInstanceState.getSerializable("file");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the read in onCreate; this works because File is Serializable, as the cast
        // back in onCreate requires.
        outState.putSerializable("file", file);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with a null parent because the AlertDialog supplies the container once the view
        // is set.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_folder, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);

        this.listView = (ListView) view.findViewById(android.R.id.list);
        builder.setTitle(getResources().getString(R.string.action_file_change_folder).toString());
        this.folders = new ArrayList<Muse>() ;

        try {
            List<Folder> fs = MuseApplication.folder_list;
            Folder f = new Folder();
            f.setId(-1);
            f.setName(getResources().getString(R.string.all_file).toString());
            // A null or empty global list leaves the dialog with no rows.
            if(fs != null && fs.size() > 0) {
                for(Folder folder : fs) {
                    // Folders with no id are skipped and cannot be chosen; a list of three folders
                    // where one has a null id shows two rows.
                    if(folder.getId() != null) {
                        folders.add(new FolderRow(folder));
                    }
                }
            }
        } catch (Exception e){

        }
        MuseViewAdapter adapter = new MuseViewAdapter(getActivity(), getActivity().getLayoutInflater(), folders);

        this.listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Safe to cast because every entry placed in folders above is a FolderRow.
                FolderRow row = (FolderRow) parent.getItemAtPosition(position);
                if(row != null){
                    Folder folder = row.getFolder();
                    // The globals are written before the job is built, so the job receives the id
                    // just chosen.
                    MuseApplication.folderId = folder.getId();
                    MuseApplication.foldername = folder.getName();
                    jobManager.addJobInBackground(new ChangeFolderJob(file.getId(), MuseApplication.folderId));
                    // Shown as soon as the job is queued, before it has run, so it does not
                    // confirm the result.
                    Toast.makeText(getActivity(), getResources().getString(R.string.folder_changed).toString(), Toast.LENGTH_SHORT).show();
                    dismiss();

                    // Uses the context captured in onCreate; startActivity runs after dismiss.
                    Intent refresh = new Intent(context, MainActivity.class);
                    startActivity(refresh);
                }
            }
        });

        return builder.create();
    }

    /**
     * Acts only when the host is UploadStep2Activity, storing the id of the entry at position as
     * the global folder id; any exception from the lookup is ignored and leaves folderId
     * unchanged.
     */
    public void onListItemClick(ListView l, View v, int position, long id) {
        if(getActivity() != null && getActivity() instanceof UploadStep2Activity) {
            UploadStep2Activity activity = (UploadStep2Activity) getActivity();
            try {
                Folder folder = (Folder) folders.get(position);
                MuseApplication.folderId = folder.getId();
            } catch (Exception e) {

            }
        }
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }
}
