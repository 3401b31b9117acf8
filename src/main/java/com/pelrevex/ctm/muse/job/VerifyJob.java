/*
 * Restores a saved login by reading the stored Token through the TokenModel singleton. If one
 * exists it sets MuseApplication.token and posts SplashEvent(true, null), otherwise
 * SplashEvent(false, null). The job is persisted and needs no network.
 */
package com.pelrevex.ctm.muse.job;

import com.pelrevex.ctm.muse.MuseApplication;
import com.pelrevex.ctm.muse.db.entity.Token;
import com.pelrevex.ctm.muse.db.model.TokenModel;
import com.pelrevex.ctm.muse.event.SplashEvent;
import com.pelrevex.ctm.muse.utils.LogUtils;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public class VerifyJob extends Job {


    public static final int PRIORITY = 1;

    static final String TAG = LogUtils
            .makeLogTag(VerifyJob.class);

    public VerifyJob() {
        // persist() keeps the job on disk so the queue still runs it after a restart.
        super(new Params(PRIORITY)
                .persist());
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        TokenModel tokenModel = TokenModel.getInstance();
        Token myToken = tokenModel.getToken();
        if(myToken != null){
            // Setting this static field first makes the token available to the network jobs before
            // listeners react to the event.
            MuseApplication.token = myToken.getToken();
            EventBus.getDefault().post(new SplashEvent(true,null));
        }else{
            EventBus.getDefault().post(new SplashEvent(false,null));
        }



    }

    @Override
    protected void onCancel() {
        EventBus.getDefault().post(new SplashEvent(false,null));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        EventBus.getDefault().post(new SplashEvent(false,null));
        return false;
    }


}
