/*
 * Second upload step: builds one editable row per selected file, so title, tags and description
 * can be entered, and then passes the edited records on to step 3. generateView turns the paths in
 * MuseApplication.images and the matching MuseApplication.ids into Upload objects. It picks the
 * video or file adapter from the FROM_ACTIVITY extra. The Next action shows FolderDialog.
 * startUpload reads every row back through the chosen adapter, stores the result in
 * MuseApplication.uploads and opens UploadStep3Activity. Leaving by Up or Back asks for
 * confirmation first and, on yes, clears the shared selection before returning to MainActivity.
 */
package com.pelrevex.ctm.muse.ui.activity;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.pelrevex.ctm.muse.MuseApplication;
import com.pelrevex.ctm.muse.R;
import com.pelrevex.ctm.muse.adapter.FileViewAdapter;
import com.pelrevex.ctm.muse.adapter.VideoFileViewAdapter;
import com.pelrevex.ctm.muse.db.entity.Upload;
import com.pelrevex.ctm.muse.ui.dialog.FolderDialog;
import com.pelrevex.ctm.muse.utils.GuiUtils;

import java.util.ArrayList;
import java.util.List;

public class UploadStep2Activity extends ListActivity {

    //progressbar
    private ProgressDialog progressDialog;

    private FileViewAdapter fileViewAdapter;
    private VideoFileViewAdapter videofileViewAdapter;

    private List<Upload> uploads;

    /**
     * Shown by the Next action and dismissed by startUpload when a row's input can't be read.
     */
    private FolderDialog folderDialog;
    private FragmentManager fm;
    /**
     * Value of the FROM_ACTIVITY extra: "video" selects VideoFileViewAdapter, while null or any
     * other value selects FileViewAdapter.
     */
    private String previousActivity = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.inject(this);

        previousActivity = getIntent().getStringExtra("FROM_ACTIVITY");
        Log.i("testing","FROM_ACTIVITY:"+previousActivity);
        fm = getFragmentManager();
        folderDialog = new FolderDialog();
        getActionBar().setDisplayHomeAsUpEnabled(true);

        //Allow to input desc,title,tags
        getListView().setItemsCanFocus(true);
        // generateView reads MuseApplication.images and ids, so both must be set before this
        // activity starts; after a confirmed exit they are null.
        generateView();

        setTitle(getResources().getString(R.string.information).toString());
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
        switch (item.getItemId()) {
            case R.id.action_next:
                folderDialog.show(fm, "asdf");
                break;
            case android.R.id.home:
                // On yes, folderId, images and ids are reset so a later upload starts from a new
                // selection. CLEAR_TOP with NEW_TASK brings MainActivity forward and drops
                // activities above it. The no button has no listener, so it only closes the
                // dialog.
                AlertDialog.Builder alert = new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getResources().getString(R.string.app_name).toString())
                        .setMessage(getResources().getString(R.string.cancel_upload).toString())
                        .setPositiveButton(getResources().getString(R.string.yes)
                                .toString(), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(UploadStep2Activity.this,
                                        MainActivity.class);
                                MuseApplication.folderId = null;
                                MuseApplication.images = null;
                                MuseApplication.ids = null;
                                intent.addFlags(
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                                Intent.FLAG_ACTIVITY_NEW_TASK);

                                startActivity(intent);

                                finish();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.no)
                                .toString(), null);
                alert.show();
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Builds one Upload per path. Title, tags and description all default to the last path
     * segment, e.g. "/sdcard/DCIM/a.jpg" gives "a.jpg", while file and path keep the full string.
     * A path without "/" uses the whole string.
     */
    private void generateView() {
        List<String> files = MuseApplication.images;
        uploads = new ArrayList<Upload>();
        int i =0;
        for (String it : files) {
            String[] newname=it.split("/");
            Log.i("Testing","file:"+it);

            Upload upload = new Upload();
            upload.setTitle(newname[newname.length-1]);
            upload.setTags(newname[newname.length-1]);
            upload.setDescription(newname[newname.length-1]);
            upload.setFile(it);
            // i follows the position in images, so ids must have at least as many entries as
            // images, matched by index.
            upload.setId(MuseApplication.ids.get(i));
            upload.setPath(it);
            uploads.add(upload);

            i++;
        }

        fileViewAdapter = new FileViewAdapter (this, R.layout.activity_upload_step2, uploads);
        // Both adapters wrap the same uploads list, but only the chosen one is attached;
        // startUpload must query that same adapter, so it repeats the FROM_ACTIVITY check.
        videofileViewAdapter = new VideoFileViewAdapter(this, R.layout.activity_upload_step2, uploads);
        // A null extra falls back to the file adapter, the same as any value other than "video".
        if(previousActivity!=null) {
            if (previousActivity.equals("video")) {
                setListAdapter(videofileViewAdapter);
            } else {
                setListAdapter(fileViewAdapter);
            }
        }else{

            setListAdapter(fileViewAdapter);
        }
    }

    //if any row's input can't be read, a toast asks for it; otherwise moves on to step 3
    public void startUpload() {
        Boolean iscomplete= true;
        // The first pass calls getUpload on every row only to see whether any call throws. The
        // results are discarded, and the first exception ends the pass.
        try {

            for(int i = 0; i <uploads.size() ; i++) {
                if(previousActivity!=null) {
                    if (previousActivity.equals("video")) {
                        videofileViewAdapter.getUpload(i);
                    } else {
                        fileViewAdapter.getUpload(i);
                    }
                }else{

                    fileViewAdapter.getUpload(i);
                }
            }
        } catch (Exception e) {
            iscomplete = false;
        }
        if (!iscomplete) {
            // Closes the folder dialog so the rows can be corrected before trying again.
            folderDialog.dismiss();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.uplaod_Input)
                    .toString(), Toast.LENGTH_SHORT).show();
            return;

        } else {
            // The second pass collects each row's Upload in order; one entry is added per loop, so
            // updated.get(position) is always the entry just added.
            List<Upload> updated = new ArrayList<Upload>();
            int position = 0;
            for (Upload _upload : uploads) {
                if(previousActivity!=null) {
                    if (previousActivity.equals("video")) {
                        updated.add(videofileViewAdapter.getUpload(position));
                    } else {
                        updated.add(fileViewAdapter.getUpload(position));
                    }
                }else{

                    updated.add(fileViewAdapter.getUpload(position));
                }
                Log.i("Testing","id:"+updated.get(position).getId()+",desc:"+updated.get(position).getDescription()+",file:"+updated.get(position).getFile()+",path:"+updated.get(position).getPath()+",tags:"+updated.get(position).getTags()+",title:"+updated.get(position).getTitle()+",folderid:"+MuseApplication.folderId);
                position++;
            }

            // An empty selection gives an empty list and shows the error instead of step 3, which
            // reads the first entry.
            if(updated.size()>0) {
                // UploadStep3Activity reads its uploads from this shared field.
                MuseApplication.uploads = updated;
                Intent intent = new Intent(this, UploadStep3Activity.class);
                startActivity(intent);
            }else{
                GuiUtils.showMessage(this,
                        "Error", "Error happened !");
            }

        }
    }

    /**
     * Back does not call the default handling, so the activity is left only after confirming, with
     * the same reset as the Up action.
     */
    public void onBackPressed() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getResources().getString(R.string.app_name).toString())
                .setMessage("Do you want to exit upload ?")
                .setPositiveButton(getResources().getString(R.string.yes)
                        .toString(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(UploadStep2Activity.this,
                                MainActivity.class);
                        MuseApplication.folderId = null;
                        MuseApplication.images = null;
                        MuseApplication.ids = null;
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK);

                        startActivity(intent);

                        finish();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no)
                        .toString(), null);
        alert.show();

    }
}
