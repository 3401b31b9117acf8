/*
 * Shares one file through the API and posts a ShareFileEvent with the server's status flag. The
 * share time, email and message are read from static fields on MuseApplication when onRun
 * executes, not when the job is created. They must therefore be set before the job runs, and any
 * change made after enqueuing is what gets sent. Parse errors, network errors, cancellation and
 * thrown errors post false, and nothing is retried.
 */
package com.pelrevex.ctm.muse.job;

import android.util.Log;

import com.google.gson.JsonObject;
import com.pelrevex.ctm.muse.MuseApplication;
import com.pelrevex.ctm.muse.db.entity.File;
import com.pelrevex.ctm.muse.event.ShareFileEvent;
import com.pelrevex.ctm.muse.service.MuseService;
import com.pelrevex.ctm.muse.utils.LogUtils;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;

public class ShareFileJob extends Job {
    static final String TAG = LogUtils.makeLogTag(ShareFileJob.class);
    public static final int PRIORITY = 1;

    /**
     * Only the file's id is sent. The whole entity is held until the job runs.
     */
    private File file;

    public ShareFileJob(File file){
        super(new Params(PRIORITY).requireNetwork());
        this.file = file;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        MuseService museshareService;
        RestAdapter restAdapter;

        restAdapter = new RestAdapter.Builder()
                .setClient(new OkClient())
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setEndpoint("https://service.example/api_mobile")
                .build();

        museshareService = restAdapter.create(MuseService.class);

        Callback callback = new Callback() {
            @Override
            public void success(Object o, Response l) {

                try {
                    JsonObject postResponse = (JsonObject)o;
                    boolean success = postResponse.get("status").getAsBoolean();
                    // Logs the parsed body and the raw Retrofit response under the testing2 tag.
                    Log.i("testing2","share file o:"+o);
                    Log.i("testing2","share file response:"+l);
                    EventBus.getDefault().post(new ShareFileEvent(success,null));
                }catch(Exception e){
                    EventBus.getDefault().post(new ShareFileEvent(false ,null));
                }

            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // Logs only the cause of the RetrofitError, which can be null.
                Log.i("testing2","share file retrofitError:"+retrofitError.getCause());
                EventBus.getDefault().post(new ShareFileEvent(false ,null));
            }
        };
        // Token and share settings all come from MuseApplication at this moment.
        museshareService.shareFile(MuseApplication.token,file.getId(),MuseApplication.shareTime ,MuseApplication.shareEmail ,MuseApplication.shareMessage ,callback);

    }

    @Override
    protected void onCancel() {
        EventBus.getDefault().post(new ShareFileEvent(false, null));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // No retry. Listeners learn of the error only through this false event.
        EventBus.getDefault().post(new ShareFileEvent(false, null));
        return false;
    }

}
