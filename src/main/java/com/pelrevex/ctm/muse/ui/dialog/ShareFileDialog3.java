/*
 * Last step of sharing. It asks for an expiry value and, on the share button, stores it in
 * MuseApplication.shareTime and queues a ShareFileJob for the file when the network is up. Empty
 * or non-integer input shows one of two messages and reopens a fresh copy of this dialog with the
 * same file. The file is saved and restored through the instance state as in the first share step.
 */
package com.pelrevex.ctm.muse.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelrevex.ctm.muse.MuseApplication;
import com.pelrevex.ctm.muse.R;
import com.pelrevex.ctm.muse.db.entity.File;
import com.pelrevex.ctm.muse.job.ShareFileJob;
import com.pelrevex.ctm.muse.utils.NetworkUtil;
import com.path.android.jobqueue.JobManager;

public class ShareFileDialog3 extends DialogFragment {
    private String folder_name_text;
    private EditText expire_input;
    private Activity activity;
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
        outState.putSerializable("file", file);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_share_3, null);
        expire_input = (EditText) view.findViewById(R.id.expire_input);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);

        builder.setPositiveButton(getResources().getString(R.string.share_to_fd).toString(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
               Log.i("testing", "expire_input.getText():"+expire_input.getText());
                // "7" passes, while "", "7d" and "3.5" all go to the retry path.
                if(expire_input.getText().length() == 0 || !isNumeric(expire_input.getText().toString())){
                    // Non-empty text that is not a number gets please_input_days; an empty field
                    // gets please_input_value.
                    if(expire_input.getText().length() != 0){
                        Toast.makeText(getActivity(), getResources().getString(R.string.please_input_days).toString(), Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(getActivity(), getResources().getString(R.string.please_input_value).toString(), Toast.LENGTH_SHORT).show();
                    }

                    // Reopen the share dialog
                    FragmentManager fm = getFragmentManager();
                    // A fresh instance replaces this one, which the button tap dismisses; the file
                    // is carried over.
                    ShareFileDialog3 fileshareDialog = new ShareFileDialog3();
                    fileshareDialog.setFile(file);
                    fileshareDialog.show(fm, "rename");

                }else{
                    // Cannot throw here because isNumeric just parsed the same text; "0" and "-3"
                    // also get this far.
                    MuseApplication.shareTime = Integer.parseInt(expire_input.getText().toString());
                    // Offline, shareTime is still stored but no job is queued and no message is
                    // shown.
                    if (NetworkUtil.isConnected(MuseApplication.getInstance().getApplicationContext())) {
                        jobManager.addJobInBackground(new ShareFileJob(file));
                        // Shown at queue time, before the job has run.
                        Toast.makeText(getActivity(), getResources().getString(R.string.share_done).toString(), Toast.LENGTH_SHORT).show();
                    }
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
     * True only when Integer.parseInt accepts the text: an optional sign followed by decimal
     * digits within int range. " 7" or "99999999999" give false, and null does too because
     * parseInt throws NumberFormatException for it.
     */
    public static boolean isNumeric(String str)
    {
        boolean result = false;
        try
        {
            Integer.parseInt(str);
            result = true;
        }
        catch(NumberFormatException e)
        {
        }
        return result;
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
