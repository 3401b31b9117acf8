/*
 * Shows the saved list of uploads, newest first, and updates it as uploads finish. The list lives
 * in the shared MuseApplication.status_list and is saved as Gson JSON under the "StatusList" key
 * of the "CloudBox" preferences. Every change rewrites that key and builds a new reversed copy for
 * a fresh StatusListAdapter. A successful StatusEvent marks matching entries as done by replacing
 * their tags with their title.
 */
package com.pelrevex.ctm.muse.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelrevex.ctm.muse.MuseApplication;
import com.pelrevex.ctm.muse.R;
import com.pelrevex.ctm.muse.adapter.StatusListAdapter;
import com.pelrevex.ctm.muse.db.entity.Upload;
import com.pelrevex.ctm.muse.event.StatusEvent;
import com.path.android.jobqueue.JobManager;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class StatusActivity extends Activity {

    private StatusListAdapter statusListAdapter ;
    private ListView status_list;
    /**
     * Reversed copy of MuseApplication.status_list handed to the adapter, so the last appended
     * upload shows first; rebuilt whenever the list changes.
     */
    private List<Upload> temp_status_list;
    private Menu menu;
    private JobManager jobManager;
    private static Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i("testing","MuseApplication.uploads From StatusActivity count:"+MuseApplication.uploads.size());
        setContentView(R.layout.status);
        setTitle(R.string.status);
        // Registering lets EventBus deliver each StatusEvent to onEventMainThread on the main
        // thread.
        EventBus.getDefault().register(this);

        jobManager = MuseApplication.getInstance().getJobManager();

        mContext = this;
        getActionBar().setDisplayHomeAsUpEnabled(true);

        SharedPreferences mSettings = getApplicationContext().getSharedPreferences("CloudBox", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // When nothing has been saved, the default "" is parsed, and Gson returns null for empty
        // input; the null check below covers that case.
        String json = mSettings.getString("StatusList","");
        Type type = new TypeToken<List<Upload>>() {
        }.getType();
        // Replaces whatever the application held with the saved copy, so each opening starts from
        // the stored JSON.
        MuseApplication.status_list = gson.fromJson(json, type);


        temp_status_list = new ArrayList<Upload>();
        // A null list leaves the view empty; otherwise entries are copied last to first, e.g. [A,
        // B, C] becomes [C, B, A].
        if(MuseApplication.status_list!=null) {
            //reverse the array
            for (int i = MuseApplication.status_list.size()-1; i >=0; i--) {
                temp_status_list.add(MuseApplication.status_list.get(i));
            }
        }

        status_list = (ListView) findViewById(R.id.lt_status);
        statusListAdapter = new StatusListAdapter(this,temp_status_list);
        status_list.setAdapter(statusListAdapter);

    }

    /**
     * Takes the upload title from the message: the text after the first "title=", cut at the
     * following "&desc", then URL-decoded as UTF-8. For example "...title=my%20pic.jpg&desc=x"
     * gives "my pic.jpg". The message must contain "title=", or the [1] lookup throws.
     */
    public void onEventMainThread(StatusEvent event) throws UnsupportedEncodingException {
        if (!event.isSuccess()) return; // a refused or failed upload stays unfinished
        String[] breakarray1 = event.getMessage().split("title=");
        String[] breakarray2 = breakarray1[1].split("&desc");
        String file_name = URLDecoder.decode(breakarray2[0], "UTF-8");

        // Every entry with that title is updated, so several entries with the same title are all
        // marked; setting tags to the title replaces the "NoTags" marker written when the upload
        // was queued.
        for(int i=0;i<MuseApplication.status_list.size();i++){
            if(MuseApplication.status_list.get(i).getTitle().equals(file_name)){
                MuseApplication.status_list.get(i).setTags(file_name);
            }
        }
        //Update the Status
        SharedPreferences mSettings = getApplicationContext().getSharedPreferences("CloudBox", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = gson.toJson(MuseApplication.status_list);
        // The remove and the put are two separate synchronous commits, so the new JSON is on disk
        // before the list is rebuilt.
        mSettings.edit().remove("StatusList").commit();
        mSettings.edit().putString("StatusList", json).commit();

        //reverse the array

        temp_status_list = new ArrayList<Upload>();
        for (int i = MuseApplication.status_list.size()-1; i >=0; i--) {
            temp_status_list.add(MuseApplication.status_list.get(i));
        }

        // A new adapter is built instead of notifying the old one, because temp_status_list is now
        // a different list object.
        statusListAdapter = new StatusListAdapter(this,temp_status_list);
        status_list.setAdapter(statusListAdapter);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // Clears both the stored key and the in-memory list, so a later reopen or StatusEvent
            // starts from an empty list.
            case R.id.action_multi_delete:
                SharedPreferences mSettings = getApplicationContext().getSharedPreferences("CloudBox", Context.MODE_PRIVATE);
                mSettings.edit().remove("StatusList").commit();
                MuseApplication.status_list = new ArrayList<Upload>();
                temp_status_list = new ArrayList<Upload>();
                statusListAdapter = new StatusListAdapter(this,temp_status_list);
                status_list.setAdapter(statusListAdapter);
                break;
            // Opens MainActivity without finishing this activity.
            case android.R.id.home:
                Intent refresh = new Intent(this, MainActivity.class);
                startActivity(refresh);
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Starts MainActivity, then lets the default handling finish this activity.
     */
    public void onBackPressed() {
        Intent refresh = new Intent(this, MainActivity.class);
        startActivity(refresh);
        super.onBackPressed();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_status, menu);
        this.menu = menu;
        return true;
    }

}
