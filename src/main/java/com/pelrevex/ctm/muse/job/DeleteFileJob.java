/*
 * Queued job that deletes a file on the server and, when the server confirms, removes the matching
 * local File row before posting a DeleteFileEvent. The network step comes first, so the local copy
 * stays as long as the server has not agreed. The event carries the file on any parsed reply and
 * null on errors. Cancellation and thrown exceptions also post a false event without retrying.
 */
package com.pelrevex.ctm.muse.job;

import com.google.gson.JsonObject;
import com.pelrevex.ctm.muse.MuseApplication;
import com.pelrevex.ctm.muse.db.entity.File;
import com.pelrevex.ctm.muse.db.model.FileModel;
import com.pelrevex.ctm.muse.event.DeleteFileEvent;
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

import static com.pelrevex.ctm.muse.utils.LogUtils.LOGE;

public class DeleteFileJob extends Job {

    static final String TAG = LogUtils.makeLogTag(DeleteFileJob.class);
    public static final int PRIORITY = 1;
    private File file;

    public DeleteFileJob(File file) {
        super(new Params(PRIORITY).requireNetwork());

        this.file = file;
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
                    final Boolean status = jsonObject.get("status").getAsBoolean();

                    // The local row is removed only when status is true. A false status still
                    // posts an event that carries the file alongside the false flag.
                    if (status)
                        FileModel.getInstance().deleteFile(file.getId());
                    EventBus.getDefault().post(new DeleteFileEvent(status, file));
                } catch (Exception e) {
                    // If the local delete throws after the server agreed, this branch reports
                    // false and sends no file.
                    LOGE(TAG, e.getMessage());
                    EventBus.getDefault().post(new DeleteFileEvent(false, null));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                EventBus.getDefault().post(new DeleteFileEvent(false, null));
            }
        };
        // The id comes first here, unlike the token-first order of the folder calls, and the fixed
        // "delete" argument is passed through as given.
        service.deleteFile(file.getId(), MuseApplication.token, "delete", cb);
    }

    @Override
    protected void onCancel() {
        EventBus.getDefault().post(new DeleteFileEvent(false, null));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Returning false ends the job after a single attempt.
        EventBus.getDefault().post(new DeleteFileEvent(false, null));
        return false;
    }
}
