/*
 * Asks the server to rename one file and posts a RenameFileEvent carrying the server's status
 * flag. No converter is set, so Retrofit's default Gson converter parses the reply. The callback
 * reads only the boolean status and changes nothing locally. Parse errors, network errors,
 * cancellation and thrown errors all post false.
 */
package com.pelrevex.ctm.muse.job;

import com.google.gson.JsonObject;
import com.pelrevex.ctm.muse.MuseApplication;
import com.pelrevex.ctm.muse.event.RenameFileEvent;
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

public class RenameFileJob extends Job {
    static final String TAG = LogUtils.makeLogTag(RenameFileJob.class);
    public static final int PRIORITY = 1;
    /**
     * Server id of the file and the name to give it, both sent unchanged.
     */
    private int fileid;
    private String newname;

    public RenameFileJob(int fileid, String newname){
        super(new Params(PRIORITY).requireNetwork());
        this.fileid = fileid;
        this.newname = newname;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        MuseService musePointService;
        RestAdapter restAdapter;

        restAdapter = new RestAdapter.Builder()
                .setClient(new OkClient()).setLogLevel(RestAdapter.LogLevel.FULL).setEndpoint("https://service.example/api_mobile").build();

        musePointService = restAdapter.create(MuseService.class);

        Callback callback = new Callback() {

            @Override
            public void success(Object o, Response l) {

                try {
                    JsonObject postResponse = (JsonObject)o;
                    boolean success = postResponse.get("status").getAsBoolean();
                    // The status is forwarded as received, so success and refusal differ only in
                    // the flag. A missing status throws and is reported as false.
                    EventBus.getDefault().post(new RenameFileEvent(success,null));
                }catch(Exception e){
                    EventBus.getDefault().post(new RenameFileEvent(false ,null));
                }

            }

            @Override
            public void failure(RetrofitError retrofitError) {
                EventBus.getDefault().post(new RenameFileEvent(false ,null));
            }
        };
        // Uses the session token stored by LoginJob, read when the job runs.
        musePointService.renameFile(MuseApplication.token,fileid, newname ,callback);

    }

    @Override
    protected void onCancel() {
        EventBus.getDefault().post(new RenameFileEvent(false, null));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // No retry. The false event ends the rename attempt for listeners.
        EventBus.getDefault().post(new RenameFileEvent(false, null));
        return false;
    }

}
