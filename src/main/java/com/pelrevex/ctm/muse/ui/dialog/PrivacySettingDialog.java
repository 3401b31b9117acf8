/*
 * Lets the user switch a file between public and private. The radio buttons start from the file's
 * current privacy text, and OK queues an UpdateFileJob that sets "access" to "0" or "1" and shows
 * a non-cancelable progress dialog. The dialog registers on the EventBus in onCreate and waits for
 * an UpdateFileEvent. On success it passes the event's type to FileActivity.updatePrivacy if the
 * stored activity is a FileActivity, then hides the progress and unregisters. setFile must be
 * called before showing.
 */
package com.pelrevex.ctm.muse.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelrevex.ctm.muse.MuseApplication;
import com.pelrevex.ctm.muse.R;
import com.pelrevex.ctm.muse.db.entity.File;
import com.pelrevex.ctm.muse.event.UpdateFileEvent;
import com.pelrevex.ctm.muse.job.UpdateFileJob;
import com.pelrevex.ctm.muse.ui.activity.FileActivity;
import com.pelrevex.ctm.muse.utils.LogUtils;
import com.pelrevex.ctm.muse.utils.NetworkUtil;
import com.path.android.jobqueue.JobManager;

import de.greenrobot.event.EventBus;

public class PrivacySettingDialog extends DialogFragment {
    /**
     * Updated only by onRadioButtonClicked; the OK handler reads the radio group directly instead.
     */
    private Boolean isPrivate = false;
    private TextView folder;

    private File file;

    /**
     * Set by setActivity, or by the host in onCreate after recreation; this is what the event
     * handler updates.
     */
    private Activity activity;
    private Integer type;

    /**
     * {@link com.pelrevex.ctm.muse.utils.LogUtils} related constant.
     */
    private static final String TAG = LogUtils.makeLogTag(PrivacySettingDialog.class);

    /**
     * Job manager of a Job that will be performed in background.
     */
    private JobManager jobManager;

    /**
     * Default progressDialog.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        jobManager = MuseApplication.getInstance().getJobManager();
        // Built against the host activity and not cancelable, so the user waits until the event
        // handler dismisses it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading");
        progressDialog.setCancelable(false);
        // Balanced by the unregister in onDestroy, or in onEventMainThread when an update is
        // pending.
        EventBus.getDefault().register(this);
        if (savedInstanceState != null) { // recreated, as on a rotation
            file = (File) savedInstanceState.getSerializable("file");
            // A reference passed through setActivity does not survive recreation, so the current
            // host is used.
            activity = getActivity();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("file", file);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!progressDialog.isShowing()) { // else the update's answer is still to come
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_privacy_setting, null);
        final RadioButton _public = (RadioButton) view.findViewById(R.id.radio_public);
        final RadioButton _private = (RadioButton) view.findViewById(R.id.radio_private);
        final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radiogroup);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setView(view);
        builder.setTitle(getResources().getString(R.string.privacy_setting).toString());
        builder.setPositiveButton(getResources().getString(R.string.ok).toString(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // 0 = public, 1 = private
                        Integer buttonId = radioGroup.getCheckedRadioButtonId();
                        // Any id other than radio_public maps to 1, including -1 when nothing is
                        // checked: public gives "0", private gives "1".
                        Integer type = (buttonId == R.id.radio_public)? 0:1;
                        if (NetworkUtil.isConnected(MuseApplication.getInstance().getApplicationContext())) {
                            jobManager.addJobInBackground(new UpdateFileJob(file, "access", String.valueOf(type)));
                            // Shown only when a job was queued; offline, nothing is sent and the
                            // dialog just closes.
                            progressDialog.show();
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel).toString(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });

        // Compares the file's privacy text with the public_txt string; any other value checks the
        // private button.
        if(file.getPrivacy().equals(getResources().getString(R.string.public_txt).toString())){
            _public.setChecked(true);
        }else{
            _private.setChecked(true);
        }
        return builder.create();
    }

    /**
     * Sets isPrivate from whichever button reports itself checked; a click that leaves a button
     * unchecked changes nothing.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.radio_private:
                if (checked)
                    isPrivate = true;
                break;
            case R.id.radio_public:
                if (checked)
                    isPrivate = false;
                break;
        }
    }

    /**
     * greenrobot EventBus delivers to onEventMainThread on the UI thread. Any UpdateFileEvent is
     * handled here, and the progress is dismissed and the dialog unregistered whether or not it
     * succeeded.
     */
    public void onEventMainThread(UpdateFileEvent event){

        if(event.isSuccess()){
            try {
                Activity activity = getParentActivity();
                // A null activity fails this test, so no update is attempted.
                if(activity instanceof FileActivity){
                    FileActivity a = (FileActivity) activity;
                    a.updatePrivacy(event.getType());
                }
            }catch (Exception e){
            }

        }

        progressDialog.dismiss();
        EventBus.getDefault().unregister(this); // the update's answer has come
    }

    public void setActivity(Activity activity){
        this.activity = activity;
    }

    private Activity getParentActivity(){
        return activity;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }
}
