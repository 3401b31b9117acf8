/*
 * Shares a folder through the API and posts a ShareFolderEvent with the server's status flag. Like
 * ShareFileJob, it reads the token, share time, email and message from MuseApplication at run
 * time, so those must be filled in before the queue runs the job. The reply is parsed by
 * Retrofit's default Gson converter, and only its boolean status is used. Parse errors, network
 * errors, cancellation and thrown errors post false.
 */
package com.pelrevex.ctm.muse.job;

import com.google.gson.JsonObject;
import com.pelrevex.ctm.muse.MuseApplication;
import com.pelrevex.ctm.muse.event.ShareFolderEvent;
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

public class ShareFolderJob extends Job {
    static final String TAG = LogUtils.makeLogTag(ShareFolderJob.class);
    public static final int PRIORITY = 1;
    /**
     * Server id of the folder to share, sent unchanged.
     */
    private int folderid;

    public ShareFolderJob(int folderid){
        super(new Params(PRIORITY).requireNetwork());
        this.folderid = folderid;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        MuseService museshareService;
        RestAdapter restAdapter;

        restAdapter = new RestAdapter.Builder()
                .setClient(new OkClient()).setLogLevel(RestAdapter.LogLevel.FULL).setEndpoint("https://service.example/api_mobile").build();

        museshareService = restAdapter.create(MuseService.class);

        Callback callback = new Callback() {

            @Override
            public void success(Object o, Response l) {

                try {
                    JsonObject postResponse = (JsonObject)o;
                    // A missing status throws, and the catch reports it as false.
                    boolean success = postResponse.get("status").getAsBoolean();
                    EventBus.getDefault().post(new ShareFolderEvent(success,null));
                }catch(Exception e){
                    EventBus.getDefault().post(new ShareFolderEvent(false ,null));
                }

            }

            @Override
            public void failure(RetrofitError retrofitError) {
                EventBus.getDefault().post(new ShareFolderEvent(false ,null));
            }
        };
        // The share settings are shared static state, so whatever was last written to
        // MuseApplication is sent.
        museshareService.shareFolder(MuseApplication.token,folderid,MuseApplication.shareTime ,MuseApplication.shareEmail ,MuseApplication.shareMessage ,callback);

    }

    @Override
    protected void onCancel() {
        EventBus.getDefault().post(new ShareFolderEvent(false, null));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // The job ends here without retry. The false event is the only report of the error.
        EventBus.getDefault().post(new ShareFolderEvent(false, null));
        return false;
    }

}
