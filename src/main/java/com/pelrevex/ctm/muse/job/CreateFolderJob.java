/*
 * Queued job that asks the server to create a folder with a given name and type, and announces the
 * result as a CommonEvent on the default EventBus. Unlike the other jobs, it builds its own Gson
 * with underscore field naming, a fixed date pattern and a custom JsonObject deserializer. It also
 * logs the full exchange under its own Android log tag. The request is asynchronous, so onRun
 * returns before the reply arrives, and success or failure reaches subscribers only through the
 * posted event.
 */
package com.pelrevex.ctm.muse.job;

import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.pelrevex.ctm.muse.MuseApplication;
import com.pelrevex.ctm.muse.adapter.JobDeserializer;
import com.pelrevex.ctm.muse.event.CommonEvent;
import com.pelrevex.ctm.muse.service.MuseService;
import com.pelrevex.ctm.muse.utils.LogUtils;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.android.AndroidLog;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

import static com.pelrevex.ctm.muse.utils.LogUtils.LOGE;

public class CreateFolderJob extends Job {

    static final String TAG = LogUtils.makeLogTag(CreateFolderJob.class);
    public static final int PRIORITY = 1;
    private String folder;
    private Integer type;

    public CreateFolderJob(String folder, Integer type) {
        super(new Params(PRIORITY).requireNetwork());

        this.folder = folder;
        this.type = type;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {

        // Field names map between camelCase and lower_case_with_underscores, for example createdAt
        // and created_at. Dates are parsed in the ISO-like pattern with a trailing zone offset.
        Gson gson = new GsonBuilder()
                        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                        .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                        .registerTypeAdapter(JsonObject.class, new JobDeserializer())
                        .create();

        String API_URL = "https://api.example/api_mobile";

        // The custom converter replaces Retrofit's default, so replies pass through this Gson.
        // FULL logging writes headers and bodies to Logcat.
        RestAdapter restAdapter = new RestAdapter.Builder().setClient(new OkClient())
                .setConverter(new GsonConverter(gson))
                .setEndpoint(API_URL)
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setLog(new AndroidLog("ALEX TESTER"))
                .build();

        MuseService service = restAdapter.create(MuseService.class);


        Callback cb = new Callback() {
            @Override
            public void success(Object o, Response response) {

                try {
                    Log.i("testing", "create 1");
                    JsonObject jsonObject = (JsonObject) o;
                    boolean status = jsonObject.get("status").getAsBoolean();
                    // Only the status flag decides the event; nothing else in the reply body is
                    // used.
                    if (status) {
                        EventBus.getDefault().post(new CommonEvent(true, null));
                    } else {
                        EventBus.getDefault().post(new CommonEvent(false, null));
                    }
                } catch (Exception e) {
                    Log.i("testing", "create 111111");
                    // Any parsing error is logged and reported as a false CommonEvent, so
                    // listeners still receive an outcome.
                    LOGE(TAG, e.getMessage());
                    EventBus.getDefault().post(new CommonEvent(false, null));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.i("testing", "create 2:" + error.toString());
                EventBus.getDefault().post(new CommonEvent(false, null));
            }
        };
        service.createFolder(MuseApplication.token, folder, type, cb);
    }

    @Override
    protected void onCancel() {
        // Cancellation reports the same false event as a failed request.
        EventBus.getDefault().post(new CommonEvent(false, null));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        EventBus.getDefault().post(new CommonEvent(false, null));
        // No retry happens: the failure is posted and the job is discarded.
        return false;
    }
}
