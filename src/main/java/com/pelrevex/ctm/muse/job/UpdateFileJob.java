/*
 * Sends one field change for a file to the remote API and reports the outcome as an
 * UpdateFileEvent on the default EventBus. The queue runs onRun only once a network is available.
 * onRun builds a Retrofit adapter, creates MuseService and issues updateFile asynchronously with
 * the "update" action and the shared token from MuseApplication. A parsed response posts its
 * "status" flag with the value as an Integer. A failed request, a cancellation or a thrown error
 * posts false with null, and the job is never rerun.
 */
package com.pelrevex.ctm.muse.job;

import com.google.gson.JsonObject;
import com.pelrevex.ctm.muse.MuseApplication;
import com.pelrevex.ctm.muse.db.entity.File;
import com.pelrevex.ctm.muse.event.UpdateFileEvent;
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

public class UpdateFileJob extends Job {
    public static final int PRIORITY = 1;
    static final String TAG = LogUtils.makeLogTag(UpdateFileJob.class);
    private File file;
    private String value, field;
    /**
     * requireNetwork makes the queue hold the job until there is connectivity; field and value go
     * to the server as given.
     */
    public UpdateFileJob(File file,String field,String value) {
        super(new Params(PRIORITY).requireNetwork());
        this.file = file;
        this.field = field;
        this.value = value;
    }


    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        final String endpoint = "https://api.example/api_mobile";

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setClient(new OkClient())
                .setEndpoint(endpoint)
                .build();
        MuseService service = restAdapter.create(MuseService.class);
        // The callback runs after onRun has returned, because updateFile takes a Callback and so
        // is asynchronous.
        Callback cb = new Callback() {

            @Override
            public void success(Object result, Response response) {
                try{
                    JsonObject res  = (JsonObject) result;
                    // A result that is not a JsonObject, a missing "status" key or a non-numeric
                    // value throws and lands in the catch: value "7" posts (status, 7), value
                    // "abc" posts (false, null).
                    Boolean status = res.get("status").getAsBoolean();

                    EventBus.getDefault().post(new UpdateFileEvent(status,Integer.valueOf(value)));
                }catch (Exception ex){

                    EventBus.getDefault().post(new UpdateFileEvent(false,null));

                }
            }



            @Override
            public void failure(RetrofitError retrofitError) {
                EventBus.getDefault().post(new UpdateFileEvent(false,null));

            }
        };
        service.updateFile(file.getId(),MuseApplication.token,"update",field,value,cb);


    }

    @Override
    protected void onCancel() {
        EventBus.getDefault().post(new UpdateFileEvent(false,null));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        EventBus.getDefault().post(new UpdateFileEvent(false,null));
        // The failure event is posted first so listeners still hear of it; returning false stops
        // the queue from running the job again.
        return false;
    }


}
