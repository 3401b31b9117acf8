/*
 * Queued job that asks the server to delete a folder by id and posts a DeleteFolderEvent with the
 * server's status flag on the default EventBus. It touches no local table, so local Folder rows
 * are left as they were, whatever the reply says. The call is asynchronous. Errors, cancellation
 * and exceptions from onRun all post a false event, and the job is not retried.
 */
package com.pelrevex.ctm.muse.job;

import com.google.gson.JsonObject;
import com.pelrevex.ctm.muse.MuseApplication;
import com.pelrevex.ctm.muse.event.DeleteFolderEvent;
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

public class DeleteFolderJob extends Job {

    static final String TAG = LogUtils.makeLogTag(DeleteFolderJob.class);
    public static final int PRIORITY = 1;
    private int folderid;

    public DeleteFolderJob(int folderid) {
        super(new Params(PRIORITY).requireNetwork());

        this.folderid = folderid;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {

        String API_URL = "https://api.example/api_mobile";

        RestAdapter restAdapter = new RestAdapter.Builder().setClient(new OkClient()).setEndpoint(API_URL)
                .setLogLevel(RestAdapter.LogLevel.FULL).build();

        MuseService service = restAdapter.create(MuseService.class);

        Callback cb = new Callback() {
            @Override
            public void success(Object o, Response response) {

                try {
                    JsonObject jsonObject = (JsonObject) o;
                    // A reply without a boolean status throws into the catch, which posts false.
                    Boolean status = jsonObject.get("status").getAsBoolean();

                    // The event never carries a payload, only the flag.
                    EventBus.getDefault().post(new DeleteFolderEvent(status, null));

                } catch (Exception e) {
                    EventBus.getDefault().post(new DeleteFolderEvent(false, null));
                }
            }

            @Override
            public void failure(RetrofitError error) {

                // Transport and HTTP errors give the same false event as a malformed reply.
                EventBus.getDefault().post(new DeleteFolderEvent(false, null));
            }
        };
        service.deleteFolder(MuseApplication.token, folderid, cb);
    }

    @Override
    protected void onCancel() {
        EventBus.getDefault().post(new DeleteFolderEvent(false, null));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        EventBus.getDefault().post(new DeleteFolderEvent(false, null));
        // Returning false ends the job after this one attempt.
        return false;
    }
}
