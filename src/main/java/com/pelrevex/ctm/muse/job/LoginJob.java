/*
 * Signs in with a username and password. On success it keeps the returned token both in the local
 * database and in MuseApplication.token, where the other jobs in this package read it for their
 * calls. onRun only sends the request, and the callback decides which LoginEvent is posted. A
 * rejected login carries the server's response text in the event, while parse errors, network
 * errors, cancellation and thrown errors carry null.
 */
package com.pelrevex.ctm.muse.job;

import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;
import com.pelrevex.ctm.muse.MuseApplication;
import com.pelrevex.ctm.muse.adapter.JobDeserializer;
import com.pelrevex.ctm.muse.db.entity.Token;
import com.pelrevex.ctm.muse.db.model.TokenModel;
import com.pelrevex.ctm.muse.event.LoginEvent;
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
import retrofit.converter.GsonConverter;

public class LoginJob extends Job {

    static final String TAG = LogUtils.makeLogTag(LoginJob.class);
    public static final int PRIORITY = 1;
    private String username;
    private String password;
    public LoginJob(String username, String password) {
        super(new Params(PRIORITY).requireNetwork());
        this.username = username;
        this.password = password;
    }

    @Override
    public void onAdded() {

    }

    class RestError {
        @SerializedName("code")
        public int code;
        @SerializedName("error")
        public String errorDetails;
    }

    @Override
    public void onRun() throws Throwable {
        // Same naming policy and date pattern as the other parsing jobs, but JobDeserializer is
        // registered here for LinkedTreeMap.
        Gson gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .registerTypeAdapter(LinkedTreeMap.class, new JobDeserializer())
                .create();

        String apiUrl = "https://service.example/api_mobile";

        RestAdapter restAdapter;
        MuseService musePointService;

        restAdapter = new RestAdapter.Builder()
                .setClient(new OkClient())
                .setEndpoint(apiUrl)
                .setConverter(new GsonConverter(gson))
                .build();


        musePointService = restAdapter.create(MuseService.class);

        Callback callback = new Callback() {

            @Override
            public void success(Object o, Response l) {
                Log.i("testing","1111");

                try {

                    // Expects a JSON object with a boolean status and a string response. A missing
                    // member makes get return null, and the resulting NullPointerException lands
                    // in the catch.
                    JsonObject postResponse = (JsonObject)o;
                    boolean success = postResponse.get("status").getAsBoolean();
                    String response =postResponse.get("response").getAsString();
                    if(success){
                        // The id is always 1, so every login writes to the same token row.
                        Token new_token = new Token();
                        new_token.setId(1);
                        new_token.setToken(response);
                        TokenModel.getInstance().createOrUpdate(new_token);
                        // The in-memory token is set before the event is posted, so handlers can
                        // start token-based jobs at once.
                        MuseApplication.token = response;
                        EventBus.getDefault().post(new LoginEvent(true,null));
                    }else {
                        // The server's text is passed on, so listeners can tell a refusal
                        // (non-null message) from a local or network failure (null).
                        EventBus.getDefault().post(new LoginEvent(false , response));
                    }

                }catch(Exception e){
                        LogUtils.LOGE(TAG, e.getMessage());
                        EventBus.getDefault().post(new LoginEvent(false ,null));
                }

            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.i("testing"  ,"retrofitError:"+retrofitError.toString());
                EventBus.getDefault().post(new LoginEvent(false ,null));
            }
        };

        // The credentials are sent as given, with no checks in this job. The reply comes back
        // through the callback above.
        musePointService.login(username,
                password,callback);
    }

    @Override
    protected void onCancel() {
        EventBus.getDefault().post(new LoginEvent(false, null));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Login is not retried automatically. The failed event lets the screen offer another
        // attempt.
        EventBus.getDefault().post(new LoginEvent(false, null));
        return false;
    }
}
