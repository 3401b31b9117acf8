/*
 * Uploads the file at an Upload's path through MuseService's address-book call. The file is
 * wrapped in a ProgressTypedFile so the given ProgressListener is told of the bytes as they are
 * sent. onRun builds a Gson with underscore field naming, a fixed date pattern and JobDeserializer
 * for LinkedTreeMap. It installs that Gson as Retrofit's converter with full logging and issues
 * the call asynchronously with the shared token. A failed request, a cancellation or a thrown
 * error posts StatusEvent(false, null). A success whose result casts to JsonObject posts nothing,
 * while a failed cast posts false.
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
import com.google.gson.stream.JsonReader;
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
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.ConversionException;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedInput;

public class UploadAddressbookJob extends Job {


    public static final int PRIORITY = 1;

    private List<Bitmap> files;
    private Upload upload;
    private ProgressListener progressListener;
    private String path,folder;
    static final String TAG = LogUtils
            .makeLogTag(UploadAddressbookJob.class);

    /**
     * The Upload is read only when onRun runs, so its path must still name a local file by then;
     * requireNetwork delays the run until there is connectivity.
     */
    public UploadAddressbookJob(Upload upload,ProgressListener progressListener) {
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
        // LOWER_CASE_WITH_UNDERSCORES turns a Java field like errorDetails into error_details
        // unless @SerializedName overrides it, and the Z in the date pattern expects a numeric
        // offset such as +0000.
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
                    Log.i("testing","r1");
                    // The cast throws ClassCastException when the converter produced anything
                    // other than a JsonObject, which sends control to the catch.
                    JsonObject res  = (JsonObject) result;

                }catch (Exception ex){
                    Log.i("testing","r2");
                    LogUtils.LOGE(TAG, ex.getMessage());
                    EventBus.getDefault().post(new StatusEvent(false,null));

                }
            }


            @Override
            public void failure(RetrofitError retrofitError) {
                Log.i("testing","r3");

                String msg = retrofitError.getMessage();

                Log.i("testing","msg:" + msg + ",to string:" + retrofitError.toString());
                EventBus.getDefault().post(new StatusEvent(false,null));
            }
        };


        Log.i("testing","link:" + upload.getPath());

        service.uploadaddressbook(new ProgressTypedFile("*/*",new File(upload.getPath()),progressListener),MuseApplication.token,cb);


    }

    /**
     * Parses response bodies through a JsonReader set to lenient, so JSON that strict parsing
     * rejects can still be read.
     */
    class LenientGsonConverter extends GsonConverter {
        private Gson mGson;
        /**
         * Keeps its own reference to the Gson so fromBody can parse with it directly.
         */
        public LenientGsonConverter(Gson gson) {
            super(gson);
            mGson = gson;
        }
        public LenientGsonConverter(Gson gson, String charset) {
            super(gson, charset);
            mGson = gson;
        }
        /**
         * On an IOException it prints the trace and falls back to the strict parse in
         * super.fromBody on the same body; JSON syntax errors are unchecked and pass straight out.
         */
        @Override public Object fromBody(TypedInput body, Type type) throws ConversionException {
            boolean willCloseStream = false;
            try {
                InputStream is = body.in();
                // wrap gson requests with JsonReader so we can setLenient(true)
                JsonReader jsonReader = new JsonReader(new InputStreamReader(is));
                jsonReader.setLenient(true);
                Object fromJson = mGson.fromJson(jsonReader, type);
                // The flag is set only after parsing succeeds, so the finally block closes the
                // stream only on that path and leaves it open for the fallback parse.
                willCloseStream = true;
                return fromJson;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (willCloseStream) closeStream(body);
            }
            return super.fromBody(body, type);
        }
        /**
         * Opens body.in() again just to close it, and prints any IOException instead of throwing
         * it.
         */
        private void closeStream(TypedInput body) {
            try {
                body.in().close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The explicit names map the "code" and "error" keys, so the underscore naming policy does not
     * apply to these fields.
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
        // Posting before returning false means listeners hear of every error even though the job
        // is never rerun.
        return false;
    }


}
