/*
 * Third upload step: records the chosen uploads in the status list, queues the background jobs and
 * moves straight on to StatusActivity. Each Upload in MuseApplication.uploads is shown as an
 * UploadRow. Each is also copied into MuseApplication.status_list with the "NoTags" marker and
 * saved under "StatusList" in the "CloudBox" preferences, where StatusActivity reads it. Only the
 * first upload is passed to an UploadJob, queued after a LoadListFileJob. While registered with
 * EventBus, each ProgressEvent value is written into the testing text view.
 */
package com.pelrevex.ctm.muse.ui.activity;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.pelrevex.ctm.muse.MuseApplication;
import com.pelrevex.ctm.muse.R;
import com.pelrevex.ctm.muse.adapter.MuseViewAdapter;
import com.pelrevex.ctm.muse.adapter.ProgressListener;
import com.pelrevex.ctm.muse.db.entity.Upload;
import com.pelrevex.ctm.muse.event.ProgressEvent;
import com.pelrevex.ctm.muse.job.LoadListFileJob;
import com.pelrevex.ctm.muse.job.UploadJob;
import com.pelrevex.ctm.muse.ui.item.UploadRow;
import com.pelrevex.ctm.muse.utils.Muse;
import com.path.android.jobqueue.JobManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class UploadStep3Activity extends ListActivity {

    //progressbar
    private ProgressDialog progressDialog;
    private ListView listView;
    /**
     * Row models for MuseViewAdapter, one UploadRow per Upload.
     */
    private List<Muse> uploads = new ArrayList<Muse>();
    private JobManager jobManager;
    private ProgressBar progressBar;
    private ProgressListener progressListener;
    private TextView testing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.inject(this);
        setContentView(R.layout.activity_upload_step2);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // listView must be looked up before generateView, which attaches the adapter to it.
        listView =(ListView) findViewById(android.R.id.list);
        //Allow to input desc,title,tags
        getListView().setItemsCanFocus(true);
        generateView();
        jobManager = MuseApplication.getInstance().getJobManager();

        EventBus.getDefault().register(this);

        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        testing = (TextView) findViewById(R.id.testing);

        setTitle(getResources().getString(R.string.upload).toString());

        // Only the first entry is given to UploadJob. The list must not be empty, which step 2
        // checks before starting this activity.
        Upload result = MuseApplication.uploads.get(0);
        // Keeps the target folder for the running upload, because folderId is cleared below before
        // leaving.
        MuseApplication.uploadingfolderId = MuseApplication.folderId;

        //Add the status list
        //Update the Status
        if(MuseApplication.status_list==null){
            MuseApplication.status_list = new ArrayList<Upload>();
        }
        for(int i=0;i<MuseApplication.uploads.size();i++){
            // The Gson round trip makes an independent copy, so setting the marker on the status
            // entry leaves the Upload in MuseApplication.uploads unchanged.
            MuseApplication.status_list.add(new Gson().fromJson(new Gson().toJson(MuseApplication.uploads.get(i)), Upload.class));
            //"NoTags" marks the entry as still uploading
            MuseApplication.status_list.get(MuseApplication.status_list.size()-1).setTags("NoTags");
        }

        SharedPreferences mSettings = getApplicationContext().getSharedPreferences("CloudBox", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = gson.toJson(MuseApplication.status_list);
        // Uses the same remove-then-put commits as StatusActivity, which reloads this key when it
        // opens next.
        mSettings.edit().remove("StatusList").commit();
        mSettings.edit().putString("StatusList", json).commit();

        Log.i("testing2", "start upload");
        try {
            // Any exception thrown while queuing is swallowed, so the flow continues to
            // StatusActivity either way; the upload's progress listener does nothing.
            jobManager.addJobInBackground(new LoadListFileJob(null));
            jobManager.addJobInBackground(new UploadJob(result, new ProgressListener() {
                @Override
                public void transferred(long num) {
                }
            }));
        } catch (Exception ex) {
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading");

        Toast.makeText(this, getResources().getString(R.string.file_uploading).toString(), Toast.LENGTH_SHORT).show();
        // Hands over to StatusActivity at once and finishes, so this screen is visible only
        // briefly; CLEAR_TOP drops activities above an existing StatusActivity.
        Intent intent = new Intent(this, StatusActivity.class);
        MuseApplication.folderId=null;
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.upload_menu, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        Intent intent;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation does nothing here
                break;
            // Next returns to MainActivity and clears the folder selection first.
            case R.id.action_next:
                intent = new Intent(this, MainActivity.class);
                MuseApplication.folderId    = null;
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }


    @Override
    protected void onDestroy() {
        // Matches the register call in onCreate, so EventBus stops delivering events to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Shows the raw progress value of each ProgressEvent as text.
     */
    public void onEventMainThread(ProgressEvent event) {
        testing.setText(String.valueOf(event.getProgress()));
    }



    private void generateView() {
        List<Upload> files = MuseApplication.uploads;
        if(files != null) {
            for (Upload it : files) {
                uploads.add(new UploadRow(this, it));
            }
        }

        MuseViewAdapter museViewAdapter = new MuseViewAdapter(this, getLayoutInflater(), uploads);

        listView.setAdapter(museViewAdapter);
        // Taps on rows are deliberately ignored.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
            }
        });
    }
}
