/*
 * Process-wide holder. When Android creates the application, onCreate records it as the singleton,
 * sets up the database helper through DatabaseManager and builds the single JobManager that the
 * screens and dialogs reach through getInstance().getJobManager(). The public static fields carry
 * state between screens, dialogs and jobs. The object fields stay null until some code assigns
 * them, except uploads, which starts as an empty list; privacy starts at 0.
 */
package com.pelrevex.ctm.muse;

import android.app.Application;

import com.pelrevex.ctm.muse.db.DatabaseManager;
import com.pelrevex.ctm.muse.db.entity.File;
import com.pelrevex.ctm.muse.db.entity.Folder;
import com.pelrevex.ctm.muse.db.entity.Upload;
import com.path.android.jobqueue.JobManager;

import java.util.ArrayList;
import java.util.List;

public class MuseApplication extends Application {

    private static MuseApplication instance;
    private JobManager jobManager;

    /* state shared by the screens, dialogs and jobs */
    public static String token, foldername, fileSrc, filename, shareEmail, shareMessage;
    public static Integer folderId, uploadingfolderId, shareTime;
    public static int privacy;
    public static List<Folder> folder_list;
    public static List<File> my_list;
    public static List<String> images;
    public static List<Integer> ids;
    public static List<Upload> uploads = new ArrayList<Upload>();
    public static List<Upload> status_list;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getInstance returns null only before onCreate has run.
        instance = this;
        DatabaseManager.init(this);
        jobManager = new JobManager(this);
    }

    public static MuseApplication getInstance() {
        return instance;
    }

    public JobManager getJobManager() {
        return jobManager;
    }
}
