/*
 * Uploads every entry of the application-wide MuseApplication.uploads list into the folder held in
 * MuseApplication.uploadingfolderId. Each request also sends the entry's title, description and
 * tags, the shared privacy setting and the token. The Gson and Retrofit setup matches the
 * address-book upload, and every call goes out asynchronously through the same callback. Each
 * request that gets a callback yields one StatusEvent, carrying the response's "status" flag and
 * URL. The entries come from the shared list, not from the Upload passed to the constructor.
 */
package com.pelrevex.ctm.muse.job;

import android.graphics.Bitmap;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;
import com.pelrevex.ctm.muse.MuseApplication;
import com.pelrevex.ctm.muse.adapter.JobDeserializer;
import com.pelrevex.ctm.muse.adapter.ProgressListener;
import com.pelrevex.ctm.muse.adapter.ProgressTypedFile;
import com.pelrevex.ctm.muse.db.entity.Upload;
import com.pelrevex.ctm.muse.event.StatusEvent;
import com.pelrevex.ctm.muse.service.MuseService;
import com.pelrevex.ctm.muse.utils.LogUtils;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

public class UploadJob extends Job {


    public static final int PRIORITY = 1;

    private List<Bitmap> files;
    private Upload upload;
    private ProgressListener progressListener;
    private String path,folder;
    static final String TAG = LogUtils
            .makeLogTag(UploadJob.class);

    /**
     * requireNetwork holds the job until there is connectivity; progressListener is attached to
     * every file sent in the loop.
     */
    public UploadJob(Upload upload,ProgressListener progressListener) {
        super(new Params(PRIORITY)
                .requireNetwork());

        this.upload = upload;
        this.progressListener = progressListener;

    }

    @Override
    public void onAdded() {

    }


    @Override
    public void onRun() throws Throwable {
        Gson gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .registerTypeAdapter(LinkedTreeMap.class, new JobDeserializer())
                .create();
        final String endpoint = "https://api.example/api_mobile";


        RestAdapter restAdapter = new RestAdapter.Builder()
                .setClient(new OkClient())
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setConverter(new GsonConverter(gson))
                .setEndpoint(endpoint)
                .build();
        MuseService service = restAdapter.create(MuseService.class);

        Callback cb = new Callback() {

            @Override
            public void success(Object result, Response response) {

                try{
                    JsonObject res  = (JsonObject) result;
                    // A body of {"status":true} posts (true, the response URL); a missing "status"
                    // key throws a NullPointerException, and the catch posts (false, null).
                    EventBus.getDefault().post(new StatusEvent(res.get("status").getAsBoolean(),response.getUrl()));

                }catch (Exception ex){
                    LogUtils.LOGE(TAG, ex.getMessage());
                    EventBus.getDefault().post(new StatusEvent(false,null));

                }
            }


            @Override
            public void failure(RetrofitError retrofitError) {
                // no response exists when the request never reached the server
                Response errorResponse = retrofitError.getResponse();
                // When a response does exist, its URL goes out with false so listeners can tell
                // which request failed.
                EventBus.getDefault().post(new StatusEvent(false,errorResponse != null ? errorResponse.getUrl() : null));
            }
        };


        // size() is re-read each pass; an empty list sends no request and posts no event, and
        // three entries start three uploads over about nine seconds.
        for(int i = 0; i < MuseApplication.uploads.size(); i++){
            try{

                // A null uploadingfolderId or a bad entry throws here, and the catch posts (false,
                // null) and moves on to the next entry rather than ending the loop.
                service.upload(new ProgressTypedFile("*/*",new File(MuseApplication.uploads.get(i).getPath()),progressListener),MuseApplication.token,MuseApplication.uploadingfolderId.toString(),MuseApplication.uploads.get(i).getTitle(),MuseApplication.uploads.get(i).getDescription(),MuseApplication.privacy,MuseApplication.uploads.get(i).getTags(),cb);
                // Waits three seconds before the next upload is started; an interruption is caught
                // like any other exception, posting false and continuing.
                Thread.sleep(3000);
            }catch(Exception ex){
            Log.i("testing","e:" + ex);
            EventBus.getDefault().post(new StatusEvent(false,null));
            }
        }



    }
    /**
     * The explicit names map the "code" and "error" keys regardless of the underscore naming
     * policy.
     */
    class RestError {
        @SerializedName("code")
        public int code;
        @SerializedName("error")
        public String errorDetails;
    }
    @Override
    protected void onCancel() {
        EventBus.getDefault().post(new StatusEvent(false,null));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        EventBus.getDefault().post(new StatusEvent(false,null));
        // Returning false means a thrown error ends the job with a single failure event.
        return false;
    }


}
