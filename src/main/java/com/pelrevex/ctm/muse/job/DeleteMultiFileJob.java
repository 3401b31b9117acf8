/*
 * Queued job that deletes a list of files on the server, one request per file. It removes each
 * confirmed file's local row and posts one DeleteMultiFileEvent per reply. All requests are
 * started in a loop inside onRun without waiting, so replies and their events can arrive in any
 * order. Subscribers that count results get one event per file on the callback paths, plus a
 * separate false event if the job itself is cancelled or throws.
 */
package com.pelrevex.ctm.muse.job;

import com.google.gson.JsonObject;
import com.pelrevex.ctm.muse.MuseApplication;
import com.pelrevex.ctm.muse.db.entity.File;
import com.pelrevex.ctm.muse.db.model.FileModel;
import com.pelrevex.ctm.muse.event.DeleteMultiFileEvent;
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

import static com.pelrevex.ctm.muse.utils.LogUtils.LOGE;

public class DeleteMultiFileJob extends Job {

    static final String TAG = LogUtils.makeLogTag(DeleteMultiFileJob.class);
    public static final int PRIORITY = 1;
    private List<File> fileList;
    /**
     * Holds the file being dispatched in the loop; each callback reads its own final copy instead.
     */
    private File file;

    public DeleteMultiFileJob(List<File> fileList) {
        super(new Params(PRIORITY).requireNetwork());

        this.fileList = fileList;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {

        String API_URL = "https://api.example/api_mobile";

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setClient(new OkClient())
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setEndpoint(API_URL)
                .build();

        MuseService service = restAdapter.create(MuseService.class);

        // An empty list sends no request and posts no event at all. A list of three files starts
        // three calls and yields three events.
        for (int i = 0; i < fileList.size(); i++) {
            file = fileList.get(i);
            // Each callback keeps its own file, as the field moves on before the response arrives
            final File requestedFile = file;
            Callback cb = new Callback() {
                @Override
                public void success(Object o, Response response) {
                    try {
                        JsonObject jsonObject = (JsonObject) o;
                        final Boolean status = jsonObject.get("status").getAsBoolean();

                        if (status)
                            FileModel.getInstance().deleteFile(requestedFile.getId());
                        // A false status still names the file, so the subscriber can tell which
                        // one the server refused.
                        EventBus.getDefault().post(new DeleteMultiFileEvent(status, requestedFile));
                    } catch (Exception e) {
                        LOGE(TAG, e.getMessage());
                        // Error events carry null, so a subscriber cannot tell which file of the
                        // batch failed.
                        EventBus.getDefault().post(new DeleteMultiFileEvent(false, null));
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    EventBus.getDefault().post(new DeleteMultiFileEvent(false, null));
                }
            };
            // At this point the field still equals requestedFile, so the request and its callback
            // refer to the same file.
            service.deleteFile(file.getId(), MuseApplication.token, "delete", cb);
        }
    }

    @Override
    protected void onCancel() {
        EventBus.getDefault().post(new DeleteMultiFileEvent(false, null));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        EventBus.getDefault().post(new DeleteMultiFileEvent(false, null));
        return false;
    }
}
