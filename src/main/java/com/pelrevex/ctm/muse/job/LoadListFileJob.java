/*
 * Downloads the file list for one folder, replaces every locally stored file with it, and posts a
 * LoadListFileEvent. onRun creates a Gson with FileDeserializer registered for LinkedTreeMap and
 * builds a RestAdapter that logs full requests and responses. It then sends the folder id, the
 * session token and the literal "time" with a Callback, and the result is handled there.
 * Cancellation and thrown errors post a failed event, and the job is not retried.
 */
package com.pelrevex.ctm.muse.job;

import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.pelrevex.ctm.muse.MuseApplication;
import com.pelrevex.ctm.muse.adapter.FileDeserializer;
import com.pelrevex.ctm.muse.db.entity.File;
import com.pelrevex.ctm.muse.db.model.FileModel;
import com.pelrevex.ctm.muse.event.LoadListFileEvent;
import com.pelrevex.ctm.muse.service.MuseService;
import com.pelrevex.ctm.muse.utils.LogUtils;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

public class LoadListFileJob extends Job {
    static final String TAG = LogUtils.makeLogTag(LoadListFileJob.class);
    public static final int PRIORITY = 1;
    /**
     * Folder id given to the constructor and passed unchanged to loadListFile.
     */
    private Integer folder;

    public LoadListFileJob(Integer folder){
        super(new Params(PRIORITY).requireNetwork());
        this.folder = folder;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        Gson gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .registerTypeAdapter(LinkedTreeMap.class, new FileDeserializer())
                .create();

        MuseService musePointService;
        RestAdapter restAdapter;

        restAdapter = new RestAdapter.Builder()
                .setClient(new OkClient())
                .setConverter(new GsonConverter(gson)).setLogLevel(RestAdapter.LogLevel.FULL).setEndpoint("https://service.example/api_mobile").build();

        musePointService = restAdapter.create(MuseService.class);
        Callback callback = new Callback() {
            @Override
            public void success(Object o, Response response) {
                try {
                    Log.i("testing","1");
                    // Every stored file is deleted by id before the reply is read, so the table
                    // ends up holding only what this response contains. If anything below throws,
                    // the table stays empty and a failure event is posted.
                    List<File> filemodelall = FileModel.getInstance().getAll();
                    Log.i("testing","2");
                    for(int x = 0;x<filemodelall.size();x++)
                        FileModel.getInstance().deleteFile(filemodelall.get(x).getId());


                    Log.i("testing","3");
                    // The cast is unchecked. Elements are checked as File only when the loop takes
                    // them, and a wrong type throws ClassCastException there.
                    List<File> files = (List<File>) o;
                    Log.i("testing","4");
                    // update to local database
                    if (files != null && files.size() > 0) {
                        for(File file:files) {
                            FileModel.getInstance().createOrUpdate(file);
                        }
                    }
                    Log.i("testing","5");

                    // The event carries no data. The saved files exist only in FileModel.
                    EventBus.getDefault().post(new LoadListFileEvent(true, null));

                } catch (Exception e) {
                    Log.i("testing", "error:" + e.getMessage());
                    LogUtils.LOGE(TAG, e.getMessage());
                    EventBus.getDefault().post(new LoadListFileEvent(false, null));
                }
            }
            @Override
            public void failure(RetrofitError retrofitError) {
                Log.i("testing","6:"+retrofitError.toString());
                EventBus.getDefault().post(new LoadListFileEvent(false, null));
            }
        };
        // The token is the one LoginJob stored in MuseApplication.token.
        musePointService.loadListFile(folder, MuseApplication.token, "time",callback);
    }

    @Override
    protected void onCancel() {
        EventBus.getDefault().post(new LoadListFileEvent(false, null));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // No retry. The failure event is the only signal that the job died.
        EventBus.getDefault().post(new LoadListFileEvent(false, null));
        return false;
    }

}
