/*
 * Final step of sharing a folder: reads an expiry in days and checks that it parses as an int. A
 * valid value is stored in MuseApplication.shareTime. When the device is online, a ShareFolderJob
 * for MuseApplication.folderId is queued and a confirmation toast is shown. Invalid input shows a
 * toast and reopens a fresh copy of this dialog, as the first step does.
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
import com.pelrevex.ctm.muse.job.ShareFolderJob;
import com.pelrevex.ctm.muse.utils.NetworkUtil;
import com.path.android.jobqueue.JobManager;

public class ShareFolderDialog3 extends DialogFragment {

    private String folder_name_text;
    private Activity activity;
    private JobManager jobManager;
    private EditText expire_input;

    public ShareFolderDialog3() {}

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
        View view = inflater.inflate(R.layout.dialog_share_3, null);
        expire_input = (EditText) view.findViewById(R.id.expire_input);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setPositiveButton(getResources().getString(R.string.share_to_fd).toString(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // For example, "" and "7d" fail here, while "14", "0" and "-3" go on, because
                // parseInt accepts a sign and zero.
                if (expire_input.getText().length() == 0 || !isNumeric(expire_input.getText().toString()))
                {
                    if (isNumeric(expire_input.getText().toString()))
                    {
                        Toast.makeText(getActivity(), getResources().getString(R.string.please_input_email).toString(), Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // This toast appears for text that parseInt rejects, such as "abc" or "".
                        Toast.makeText(getActivity(), getResources().getString(R.string.please_input_days).toString(), Toast.LENGTH_SHORT).show();
                    }
                    // The button closes the dialog after onClick, so a new instance keeps the user
                    // on this step; the typed text is lost.
                    FragmentManager fm = getFragmentManager();
                    ShareFolderDialog3 alertDialog = new ShareFolderDialog3();
                    alertDialog.show(fm, "rename");
                }
                else
                {
                    // This parse cannot throw, because isNumeric has just accepted the same text;
                    // "3000000000" is out of int range and never reaches this line.
                    MuseApplication.shareTime = Integer.parseInt(expire_input.getText().toString());
                    // When offline, shareTime is still stored, but no job is queued, no toast
                    // appears, and the dialog simply closes.
                    if (NetworkUtil.isConnected(MuseApplication.getInstance().getApplicationContext()))
                    {
                        // addJobInBackground returns at once, so the toast reports that the share
                        // was queued, not that it finished.
                        jobManager.addJobInBackground(new ShareFolderJob(MuseApplication.folderId));
                        Toast.makeText(getActivity(), getResources().getString(R.string.folder_shared).toString(), Toast.LENGTH_SHORT).show();
                    }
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
     * Returns true exactly when Integer.parseInt accepts the text: an optional sign and decimal
     * digits within int range. Null, "" and " 5" all throw NumberFormatException and give false.
     */
    public static boolean isNumeric(String str)
    {
        try
        {
            Integer.parseInt(str);
        }
        catch (NumberFormatException nfe)
        {
            return false;
        }
        return true;
    }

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
