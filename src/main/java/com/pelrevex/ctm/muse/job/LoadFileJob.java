/*
 * Queued job that fetches a file's details from the server, copies them onto the File it was
 * given, saves that File locally, and posts a LoadFileEvent. The file's source address is not
 * stored on the entity. It goes into the static MuseApplication.fileSrc, which every load
 * overwrites, so it holds the most recently loaded file's value. No log level is set on this
 * RestAdapter, unlike the other jobs. Errors, cancellation and thrown exceptions post a false
 * event with no file, and the job is not retried.
 */
package com.pelrevex.ctm.muse.job;

import android.util.Log;

import com.google.gson.JsonObject;
import com.pelrevex.ctm.muse.MuseApplication;
import com.pelrevex.ctm.muse.db.entity.File;
import com.pelrevex.ctm.muse.db.model.FileModel;
import com.pelrevex.ctm.muse.event.LoadFileEvent;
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

public class LoadFileJob extends Job {

    static final String TAG = LogUtils.makeLogTag(LoadFileJob.class);
    public static final int PRIORITY = 1;
    private File file;

    public LoadFileJob(File file) {
        super(new Params(PRIORITY).requireNetwork());

        this.file = file;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {

        String API_URL = "https://api.example/api_mobile";

        RestAdapter restAdapter = new RestAdapter.Builder().setClient(new OkClient()).setEndpoint(API_URL).build();

        MuseService service = restAdapter.create(MuseService.class);

        Callback cb = new Callback() {
            @Override
            public void success(Object o, Response response) {

                try {
                    Log.i("testing", "load 1");
                    JsonObject jsonObject = (JsonObject) o;
                    Boolean status = jsonObject.get("status").getAsBoolean();

                    // The response object is read before status is checked, so a reply without it
                    // throws into the catch and posts false.
                    JsonObject responseData = jsonObject.get("response").getAsJsonObject();

                    if (status) {
                        // Each field is read with a strict getter, so one missing or JSON-null
                        // field aborts the copy midway. The setters already run stay applied to
                        // the in-memory file, but nothing is saved.
                        file.setImage(responseData.get("image").getAsString());
                        MuseApplication.fileSrc = responseData.get("src").getAsString();
                        file.setTags(responseData.get("tags").getAsString());
                        file.setViewed(responseData.get("viewed").getAsInt());
                        file.setPrivacy(responseData.get("privacy").getAsString());
                        file.setUploaded(responseData.get("uploaded").getAsString());
                        file.setFavourite(responseData.get("favourite").getAsInt());

                        // Saves the updated entity, inserting it if its id is not stored yet.
                        FileModel.getInstance().createOrUpdate(file);
                    }
                    // With status false, the event still carries the file unchanged.
                    EventBus.getDefault().post(new LoadFileEvent(status, file));

                } catch (Exception e) {
                    Log.i("testing", "load 2:" + e.toString());
                    EventBus.getDefault().post(new LoadFileEvent(false, null));
                }
            }

            @Override
            public void failure(RetrofitError error) {

                Log.i("testing", "load 3:" + error.toString());
                EventBus.getDefault().post(new LoadFileEvent(false, null));
            }
        };
        Log.i("testing", "id:" + file.getId());
        service.loadFile(file.getId(), MuseApplication.token, cb);
    }

    @Override
    protected void onCancel() {
        EventBus.getDefault().post(new LoadFileEvent(false, null));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Returning false discards the job after posting the failure.
        EventBus.getDefault().post(new LoadFileEvent(false, null));
        return false;
    }
}
