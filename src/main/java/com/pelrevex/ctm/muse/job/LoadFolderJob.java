/*
 * Fetches the folder list from the mobile API, saves each folder locally and reports the result as
 * a FolderEvent on the default EventBus. The queue runs onRun only while a network is available.
 * onRun builds a fresh Gson and RestAdapter and hands a Callback to the service, so the outcome
 * arrives later in success or failure rather than through onRun. Server rejection, bad replies,
 * network errors, cancellation and errors thrown from onRun each post FolderEvent(false, null), so
 * listeners get a failure event instead of silence.
 */
package com.pelrevex.ctm.muse.job;

import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelrevex.ctm.muse.MuseApplication;
import com.pelrevex.ctm.muse.adapter.JobDeserializer;
import com.pelrevex.ctm.muse.db.entity.Folder;
import com.pelrevex.ctm.muse.db.model.FolderModel;
import com.pelrevex.ctm.muse.event.FolderEvent;
import com.pelrevex.ctm.muse.service.MuseService;
import com.pelrevex.ctm.muse.utils.LogUtils;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

public class LoadFolderJob extends Job {
    static final String TAG = LogUtils.makeLogTag(LoadFolderJob.class);
    public static final int PRIORITY = 1;

    public LoadFolderJob(){
        // requireNetwork keeps the job waiting in the queue until the device reports connectivity.
        super(new Params(PRIORITY).requireNetwork());
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // Server names written in lower_case_with_underscores map onto camelCase fields, dates
        // follow the given pattern, and JsonObject values go through JobDeserializer.
        Gson gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .registerTypeAdapter(JsonObject.class, new JobDeserializer())
                .create();

        String apiUrl = "https://service.example/api_mobile";
        MuseService musePointService;
        RestAdapter restAdapter;

        restAdapter = new RestAdapter.Builder()
                .setClient(new OkClient())
                .setConverter(new GsonConverter(gson))
                .setEndpoint(apiUrl)
                .build();

        musePointService = restAdapter.create(MuseService.class);

        // The Callback is raw, so the parsed reply arrives as a plain Object and is cast below.
        Callback callback = new Callback() {

            @Override
            public void success(Object o, Response l) {
                {
                    try {

                        // If the converter produced anything other than a JsonObject, the
                        // ClassCastException lands in the catch and is reported as a failure.
                        JsonObject postResponse = (JsonObject) o;
                        boolean success = postResponse.get("status").getAsBoolean();

                        // The response member is read as an array before status is checked. A
                        // failed status whose response is not an array therefore ends in the catch
                        // instead of the else branch, and both paths post the same failure event.
                        JsonArray array = postResponse.get("response").getAsJsonArray();

                        if(success){

                            List<Folder> folder_list=new ArrayList<>();

                            Log.i("Testing","number:"+array.size());
                            // placeholder folder with id -1 and an empty name comes first
                            Folder temp0=new Folder();
                            temp0.setId(-1);
                            temp0.setName("");
                            // The placeholder joins the list only when createOrUpdate returns a
                            // positive count. When it does, it sits at index 0.
                            int insert0 = FolderModel.getInstance().createOrUpdate(temp0);
                            if(insert0>0)
                                folder_list.add(temp0);
                            // Each element's fid and folio become the folder's id and name, and an
                            // element whose save returns 0 or less stays out of the list. Example:
                            // if the placeholder and three elements all save, the list has four
                            // entries, with the placeholder first.
                            for(int temp = 0;temp<array.size();temp++){
                                JsonObject object = (JsonObject)array.get(temp);
                                Folder one_folder=new Folder();
                                one_folder.setId(object.get("fid").getAsInt());
                                one_folder.setName(object.get("folio").getAsString());
                                int insert = FolderModel.getInstance().createOrUpdate(one_folder);
                                if(insert>0)
                                    folder_list.add(one_folder);

                            }
                            Log.i("testing","folder_list:"+folder_list.size());
                            // The list goes into the static field before the event is posted, so
                            // code reacting to the event can also read
                            // MuseApplication.folder_list.
                            MuseApplication.folder_list=folder_list;
                            EventBus.getDefault().post(new FolderEvent(true,folder_list));
                        }else {Log.i("testing","!!! Load Fail A");EventBus.getDefault().post(new FolderEvent(false , null));}
                    }catch(Exception e){
                        Log.i("testing","!!! Load Fail B");
                        LogUtils.LOGE(TAG, e.getMessage());
                        EventBus.getDefault().post(new FolderEvent(false , null));
                    }
                }

            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.i("testing","!!! Load Fail C:"+retrofitError.toString());
                EventBus.getDefault().post(new FolderEvent(false ,null));
            }
        };
        // The token comes from MuseApplication.token, which LoginJob sets after a successful
        // login.
        musePointService.loadFolder(MuseApplication.token,callback);
    }

    @Override
    protected void onCancel() {
        // A cancelled job still posts a failure, so anything waiting on FolderEvent is released.
        EventBus.getDefault().post(new FolderEvent(false, null));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Returning false tells the queue not to retry. The failure event is posted first so
        // listeners still learn of the error.
        EventBus.getDefault().post(new FolderEvent(false, null));
        return false;
    }
}
