/*
 * Runs a settings screen that shows the account name and storage usage, switches the UI language,
 * logs out, and backs up or restores the device's phone contacts as a vCard file. onCreate wires
 * the buttons and starts SetNameAndUsageAsyncTask, which fetches account info over HTTP and
 * formats the usage line. Backup runs the static getVCF on a worker thread through
 * BackupPhoneBook, which appends each contact's vCard to one file on external storage and then
 * queues an UploadAddressbookJob with that path. Restore first probes the remote file with a HEAD
 * request in RestorePhoneBook, then downloads it to the same local path and hands it to a vCard
 * viewer through openBackup. The static fields mContext, usermail and backup_string carry state
 * between onCreate, the static getVCF and the upload step.
 */
package com.pelrevex.ctm.muse.ui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrevex.ctm.muse.MuseApplication;
import com.pelrevex.ctm.muse.R;
import com.pelrevex.ctm.muse.adapter.ProgressListener;
import com.pelrevex.ctm.muse.db.entity.Upload;
import com.pelrevex.ctm.muse.db.model.TokenModel;
import com.pelrevex.ctm.muse.job.UploadAddressbookJob;
import com.path.android.jobqueue.JobManager;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Locale;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OptionActivity extends Activity {
    private TextView option_username, option_usage, option_version;
    private Button btn_logout, btn_backup, btn_restore, btn_lang_eng, btn_lang_chn;
    private JobManager jobManager;
    /**
     * Static so the static getVCF can reach the content resolver and preferences; it is set in
     * onCreate, so a backup only works after this activity has been created.
     */
    private static Context mContext;
    /**
     * Read from the "CTM" preferences in onCreate and used to name both the local and remote
     * backup file; with nothing saved it is empty, giving the name "CTM_Contacts_.vcf".
     */
    private static String usermail;
    /**
     * Written at the end of getVCF on the worker thread and read in BackupPhoneBook.onPostExecute
     * as the upload's file and path.
     */
    private static String backup_string;

    private Cursor imagecursor;
    private int count;
    private GridView grdImages;
    private String[] arrPath;
    private int[] ids;
    private boolean[] thumbnailsselection;
    private ProgressBar progressBar;
    private Button btnSelect;
    private ProgressDialog progressDialog;
    private Menu menu;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.option);
        setTitle(R.string.app_name);

        jobManager = MuseApplication.getInstance().getJobManager();
        mContext = this;
        option_username = (TextView) findViewById(R.id.option_username);
        option_usage = (TextView) findViewById(R.id.option_usage);
        btn_backup = (Button) findViewById(R.id.btn_backup);
        btn_restore = (Button) findViewById(R.id.btn_restore);
        btn_lang_chn = (Button) findViewById(R.id.btn_lang_chn);
        btn_lang_eng = (Button) findViewById(R.id.btn_lang_eng);


        // The "CloudBox" preferences hold only the UI language; an exact "zh" highlights the
        // Chinese button, and any other value, including the empty default, highlights English.
        SharedPreferences mSettings = getApplicationContext().getSharedPreferences("CloudBox", Context.MODE_PRIVATE);

        String language = mSettings.getString("Language", "");

        if (language.equals("zh")) {
            btn_lang_chn.setBackgroundColor(Color.parseColor("#59BFEB"));
            btn_lang_chn.setTextColor(Color.parseColor("#ffffff"));
            btn_lang_eng.setBackgroundColor(Color.parseColor("#dddddd"));
            btn_lang_eng.setTextColor(Color.parseColor("#16AEF0"));
        } else {
            btn_lang_eng.setBackgroundColor(Color.parseColor("#59BFEB"));
            btn_lang_eng.setTextColor(Color.parseColor("#ffffff"));
            btn_lang_chn.setBackgroundColor(Color.parseColor("#dddddd"));
            btn_lang_chn.setTextColor(Color.parseColor("#16AEF0"));
        }


        // A separate "CTM" preferences file holds the account mail and, once a backup has run,
        // BACKUPPATH.
        SharedPreferences mSettings2 = getApplicationContext().getSharedPreferences("CTM", Context.MODE_PRIVATE);
        usermail = mSettings2.getString("USERMAIL", "");

        ActionBar actionBar = getActionBar();
        // The up arrow this enables arrives as android.R.id.home in onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);

        btn_logout = (Button) findViewById(R.id.btn_logout);
        btn_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Logout needs confirmation; only the Yes button runs the steps below, and No just
                // closes the dialog.
                new AlertDialog.Builder(OptionActivity.this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getResources().getString(R.string.app_name).toString())
                    .setMessage(getResources().getString(R.string.ask_logout).toString())
                    .setPositiveButton(getResources()
                            .getString(R.string.yes).toString(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                final ProgressDialog dialog1 = new ProgressDialog(OptionActivity.this);
                                dialog1.setMessage("Processing");
                                dialog1.setCancelable(false);
                                dialog1.show();
                                try {
                                    // The stored token is removed before navigating; if this
                                    // throws, the remaining steps, including the move to
                                    // LoginActivity, are skipped and the empty catch hides the
                                    // error.
                                    TokenModel.getInstance().delete();
                                    Intent intent = new Intent(OptionActivity.this,
                                            LoginActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                    // These static values are still cleared after finish() because
                                    // finish() only schedules teardown and the rest of this method
                                    // keeps running.
                                    MuseApplication.folderId = null;
                                    MuseApplication.token = null;
                                } catch (Exception e) {

                                }
                            }
                        })
                    .setNegativeButton(getResources().getString(R.string.no).toString(), null)
                    .show();
            }
        });

        btn_backup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1)
            {
                // The backup starts only after confirmation; BackupPhoneBook moves the contact
                // reading off the UI thread.
                new AlertDialog.Builder(OptionActivity.this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getResources().getString(R.string.app_name).toString())
                    .setMessage(getResources().getString(R.string.ask_backup_phonebook).toString())
                    .setPositiveButton(getResources()
                            .getString(R.string.yes).toString(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                BackupPhoneBook task = new BackupPhoneBook();
                                task.execute();
                            }
                        })
                    .setNegativeButton(getResources().getString(R.string.no).toString(), null)
                      .show();
            }
        });

        btn_restore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v2)
            {
                // The remote name mirrors the local one getVCF writes,
                // "CTM_Contacts_<usermail>.vcf"; RestorePhoneBook checks that it exists before
                // offering the download.
                String baseUrl = "https://files.example/filestore/addressbook/";
                String customURL = baseUrl + "CTM_Contacts_" + usermail + ".vcf";
                RestorePhoneBook task = new RestorePhoneBook();
                task.execute(customURL);
            }
        });

        btn_lang_chn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v2)
            {
                SharedPreferences mSettings = getApplicationContext().getSharedPreferences(
                        "CloudBox", Context.MODE_PRIVATE);
                // clear() wipes every key in the "CloudBox" preferences, not just Language, and a
                // second commit then writes "zh", which is read back to build the locale.
                mSettings.edit().clear().commit();
                mSettings.edit().putString("Language", "zh").commit();
                String data = mSettings.getString("Language", "");
                Log.i("testing", "data1:" + data);

                // A language-only locale; "zh" yields Chinese with no country set.
                Locale locale = new Locale(data);

                // Setting the JVM default also changes later default-locale formatting, such as
                // the String.format calls in SetNameAndUsageAsyncTask.
                Locale.setDefault(locale);

                Configuration config = new Configuration();
                config.locale = locale;

                // Updating the base context's resources makes later string lookups use the new
                // locale, but views already inflated keep their old text.
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources()
                        .getDisplayMetrics());

                // Restarting this activity re-inflates the layout in the new language, and
                // finish() removes the old instance so Back does not return to it.
                Intent refresh = new Intent(OptionActivity.this, OptionActivity.class);
                startActivity(refresh);
                finish();
            }
        });

        btn_lang_eng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v2)
            {
                SharedPreferences mSettings = getApplicationContext().getSharedPreferences(
                        "CloudBox", Context.MODE_PRIVATE);
                mSettings.edit().clear().commit();
                // "us" is stored and used as the language code; the steps that follow match the
                // Chinese button.
                mSettings.edit().putString("Language", "us").commit();
                String data = mSettings.getString("Language", "");
                Log.i("testing", "data2:" + data);

                Locale locale = new Locale(data);

                Locale.setDefault(locale);

                Configuration config = new Configuration();
                config.locale = locale;

                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources()
                        .getDisplayMetrics());
                Intent refresh = new Intent(OptionActivity.this, OptionActivity.class);
                startActivity(refresh);
                finish();
            }
        });

        option_version = (TextView) findViewById(R.id.option_version);
        // The version text is fixed here rather than read from the package info.
        String versionName = "3.09";
        option_version.setText(getResources().getString(R.string.version).toString() + versionName);
        // Started last so the usage labels found above exist before its onPostExecute fills them.
        new SetNameAndUsageAsyncTask().execute();
    }

    /**
     * Backup task with no parameters, progress or result; work happens in getVCF and the upload is
     * only queued afterwards on the UI thread.
     */
    public class BackupPhoneBook extends AsyncTask<Void, Void, Void>
    {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute()
        {
            // This four-argument show() builds a dialog the user cannot cancel, so it stays up
            // until onPostExecute dismisses it.
            dialog = ProgressDialog.show(OptionActivity.this, "Processing", "Backing up phonebook", true);
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // getVCF writes the file and sets backup_string here, before onPostExecute reads it on
            // the UI thread.
            getVCF();
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            // The title, tags and description are all the fixed word "Backup", the id is 0, and
            // both the file and the path are the local vCard path.
            Upload upload = new Upload();
            upload.setTitle("Backup");
            upload.setTags("Backup");
            upload.setDescription("Backup");
            upload.setFile(backup_string);
            upload.setId(0);
            upload.setPath(backup_string);
            try {
                // The job is queued, not run; its progress listener ignores updates, and any error
                // while queuing is swallowed, so the dialog and toast below still run.
                jobManager.addJobInBackground(new UploadAddressbookJob(upload, new ProgressListener() {
                    @Override
                    public void transferred(long num) {
                    }
                }));
            } catch (Exception e) {
            }
            dialog.dismiss();
            // The toast appears once the job is queued, before any upload has finished.
            Toast.makeText(mContext, getResources().getString(R.string.create_backup).toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Walks the rows of the phone-number table, fetches the vCard of each row's contact through
     * its lookup key, and appends it to one file under "CTM backup" on external storage.
     */
    public static void getVCF()
    {
        String vfile = "CTM_Contacts_" + usermail + ".vcf";
        Cursor phones = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null, null, null, null);
        Log.i("testing", "phone:" + phones.getCount());
        // The cursor is placed before the loop, and each pass advances it exactly once on both the
        // success and the catch path, so the loop index and cursor row stay in step.
        phones.moveToFirst();
        File root = Environment.getExternalStorageDirectory();
        File dir = new File(root.getAbsolutePath() + "/CTM backup/");
        // The old backup is deleted first because the writes below open the file in append mode;
        // without this, a second backup would hold the first one's contents as well.
        if (dir.exists()) {
            String path = dir.toString() + File.separator + vfile;
            File deletedfile = new File(path);
            deletedfile.delete();
        }
        // Append each contact's vCard to the backup file
        for (int i = 0; i < phones.getCount(); i++) {
            // Phone data rows carry the contact's LOOKUP_KEY, which becomes the path segment of
            // the contact's vCard URI.
            String lookupKey = phones.getString(phones.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
            Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);
            try {
                AssetFileDescriptor fd = mContext.getContentResolver().openAssetFileDescriptor(uri, "r");
                FileInputStream fis = fd.createInputStream();
                ByteArrayOutputStream buf = new ByteArrayOutputStream(); // the length may be unknown, and a read may stop short
                byte[] chunk = new byte[4096];
                // Reads in 4096-byte chunks until read returns -1, so the whole vCard ends up in
                // memory whatever its size.
                for (int n; (n = fis.read(chunk)) != -1; ) {
                    buf.write(chunk, 0, n);
                }
                fis.close();
                fd.close();
                // Bytes are decoded with the platform default charset and encoded again with it
                // when written.
                String VCard = new String(buf.toByteArray());

                // The directory is created only when a vCard is read; with zero phone rows the
                // loop never runs, no file is written, and backup_string still names the path.
                File root1 = Environment.getExternalStorageDirectory();
                File dir1 = new File(root1.getAbsolutePath() + "/CTM backup/");
                if (dir1.exists() == false) {
                    dir1.mkdirs();
                }
                String path = dir1.toString() + File.separator + vfile;
                SharedPreferences mSettings = mContext.getSharedPreferences("CTM",
                    Context.MODE_PRIVATE);
                if (mSettings.getString("BACKUPPATH", "") == "") {
                    mSettings.edit().clear();
                }
                // Each pass commits the same path, so BACKUPPATH ends as the file location after
                // any successful pass.
                mSettings.edit().putString("BACKUPPATH", path).commit();

                // Opened with append set to true so each vCard follows the previous one;
                // try-with-resources closes the stream even if the write fails.
                try (FileOutputStream mFileOutputStream = new FileOutputStream(path, true)) {
                    mFileOutputStream.write(VCard.toString().getBytes());
                }
                phones.moveToNext();
                Log.d("Vcard", VCard);
            } catch (Exception e) {
                e.printStackTrace();
                phones.moveToNext();
            }
        }
        phones.close();
        // Built from the dir path computed before the loop, the same path every write above used.
        backup_string = dir.toString() + File.separator + vfile;
    }

    /**
     * Builds a VIEW intent for the file, with a MIME type looked up for "vcf", and scans the
     * activities that can handle it; if the system contacts app's ImportVCardActivity is among
     * them, the intent is limited to that package, otherwise it is left for any handler. Errors in
     * the lookup and in startActivity, such as no activity handling it, are swallowed.
     */
    private void openBackup(File savedVCard)
    {
        try {
            MimeTypeMap map = MimeTypeMap.getSingleton();
            String ext = "vcf";
            String vcfMimeType = map.getMimeTypeFromExtension(ext);
            Intent openVcfIntent = new Intent(Intent.ACTION_VIEW);
            openVcfIntent.setDataAndType(Uri.fromFile(savedVCard), vcfMimeType);
            try {
                PackageManager pm = mContext.getPackageManager();
                if (pm != null) {
                    List<ResolveInfo> lri = pm.queryIntentActivities(openVcfIntent, 0);
                    if (lri != null) {
                        for (ResolveInfo ri : lri) {
                            Log.i("testing", "count");
                            ActivityInfo ai = ri.activityInfo;
                            if (ai != null) {
                                String pkgname = ai.packageName;
                                String clsname = ai.name;
                                if (pkgname != null && pkgname.equals("com.android.contacts")
                                        && clsname != null && clsname.contains("ImportVCardActivity")) {
                                    openVcfIntent.setPackage(pkgname);
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
            }
            startActivity(openVcfIntent);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onBackPressed()
    {
        // MainActivity is started first, then super finishes this activity.
        Intent refresh = new Intent(OptionActivity.this, MainActivity.class);
        startActivity(refresh);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            // Unlike Back, this starts MainActivity without finishing this activity; returning
            // true marks the item as handled.
            case android.R.id.home:
                Intent refresh = new Intent(this, MainActivity.class);
                startActivity(refresh);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.option_menu, menu);
        // Kept in the menu field so the inflated menu can be reached after creation.
        this.menu = menu;
        return true;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Fetches account details in the background and keeps the raw body in result; onPostExecute
     * parses it on the UI thread. If the fetch fails, result stays empty, parsing throws
     * JSONException, and the labels keep their layout text.
     */
    class SetNameAndUsageAsyncTask extends AsyncTask<String, String, Void>
    {
        private ProgressDialog progressDialog = new ProgressDialog(OptionActivity.this);
        InputStream inputStream = null;
        String result = "";

        @Override
        protected void onPreExecute()
        {
            progressDialog.setMessage("Loading...");
            progressDialog.show();
            // Cancelling the dialog cancels the task, after which onPostExecute is not called, so
            // the labels are never filled.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0)
                {
                    SetNameAndUsageAsyncTask.this.cancel(true);
                }
            });

        }

        @Override
        protected Void doInBackground(String... params)
        {
            String baseurl = "https://files.example/api_mobile";
            String url_select;
            String email;

            SharedPreferences mSettings = getApplicationContext().getSharedPreferences("CTM",
                Context.MODE_PRIVATE);

            // The mail is read again from preferences here rather than from the static field;
            // Uri.encode escapes characters such as "@" and "+" so they survive the query string.
            email = mSettings.getString("USERMAIL", "");

            url_select = baseurl + "/user/info/index.php?email=" + Uri.encode(email) + "&key=" + MuseApplication.token;

            try {
                OkHttpClient client = new OkHttpClient();

                Request request = new Request.Builder()
                    .url(url_select)
                    .build();

                Response responses = null;
                try {
                    responses = client.newCall(request)
                        .execute();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The body is stored in result before any further parsing, so an error in the
                // steps below still leaves result holding the server reply for onPostExecute.
                String jsonData = responses.body().string();
                result = jsonData;
                JSONObject MainObject = new JSONObject(result);
                JSONArray Jarray = MainObject.getJSONArray("employees");

                for (int i = 0; i < Jarray.length(); i++) {

                    JSONObject object = Jarray.getJSONObject(i);
                }

            } // end try

            catch (Exception e) {
            } // end catch

            return null;
        }

        @Override
        protected void onPostExecute(Void v)
        {
            try {
                // The expected reply is an object with "status" and "response", where "response"
                // is read as a string and parsed again for fullname, quota and usage.
                JSONObject jObject = new JSONObject(result);
                String status = jObject.getString("status");
                String response = jObject.getString("response");
                String fullname = "";
                float quota, usage = 0, percent = 0;
                JSONObject jsonObject = new JSONObject(response);
                fullname = jsonObject.getString("fullname");
                // Integer values go into floats so the division below is not integer division;
                // both are treated as megabytes.
                quota = jsonObject.getInt("quota");
                usage = jsonObject.getInt("usage");

                // Usage 0 gives 0% even with quota 0; a quota of 0 or less with usage above 0
                // gives 100%; otherwise, for example, usage 250 and quota 1000 give 25.00.
                if (usage == 0) {
                    percent = 0;
                } else if (quota <= 0) {
                    percent = 100;

                } else {
                    percent = (usage / quota) * 100;

                }
                // The percentage is formatted before the unit conversion below, so it uses the raw
                // megabyte values, and it follows the default locale that the language buttons
                // set.
                String percent_new = String.format("%.2f", percent);

                String usageUnit = "MB";
                String quotaUnit = "MB";
                // Values of 1000 or more are divided by 1000 and shown as GB, so usage 1500
                // becomes 1.50GB, while 999 stays 999.00MB.
                if (usage >= 1000) {
                    usage = usage / 1000;
                    usageUnit = "GB";
                }
                if (quota >= 1000) {
                    quota = quota / 1000;
                    quotaUnit = "GB";
                }
                String usage_new = String.format("%.2f", usage);
                String quota_new = String.format("%.2f", quota);
                // Only a ".00" ending is shortened, so 5.00 becomes 5.0 while 1.50 stays; usage
                // 250 and quota 5000 display as "250.0MB (5.00%) of 5.0GB".
                usage_new = usage_new.replace(".00", ".0");
                quota_new = quota_new.replace(".00", ".0");

                option_username.setText(getResources().getString(R.string.user)
                        .toString() + fullname);
                option_usage.setText(getResources().getString(R.string.usage)
                        .toString() + usage_new + usageUnit + " (" + percent_new + "%) of " + quota_new + quotaUnit);

                progressDialog.dismiss();
            } catch (JSONException e) {

                // On a parse error the dialog is still dismissed and the labels keep their layout
                // text.
                progressDialog.dismiss();
                Log.e("JSONException", "Error: " + e.toString());
            } // catch (JSONException e)
        }

    }

    /**
     * Checks that the remote backup exists before offering the restore; the result is true only
     * for a 200 reply to a HEAD request.
     */
    private class RestorePhoneBook extends AsyncTask<String, Void, Boolean>
    {
        @Override
        protected void onPreExecute()
        {

        }

        @Override
        protected Boolean doInBackground(final String... args)
        {
            try {
                // This static setting turns off redirect following for every HttpURLConnection in
                // the process, so a 3xx reply here counts as no backup.
                HttpURLConnection.setFollowRedirects(false);

                HttpURLConnection con = (HttpURLConnection) new URL(args[0]).openConnection();
                con.setRequestMethod("HEAD");
                System.out.println(con.getResponseCode());
                // The second getResponseCode call returns the value cached by the first, without a
                // new request; any exception, such as no network, yields false.
                return (con.getResponseCode() == HttpURLConnection.HTTP_OK);

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            // True leads to a confirmation dialog for the download; false shows the
            // backup_not_exist toast.
            if (result) {
                new AlertDialog.Builder(OptionActivity.this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getResources().getString(R.string.app_name).toString())
                    .setMessage(getResources().getString(R.string.ask_restore_phonebook).toString())
                    .setPositiveButton(getResources()
                            .getString(R.string.yes).toString(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // The download runs on its own thread because network I/O is not
                            // allowed on the main thread.
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run()
                                {
                                    String baseUrl = "https://files.example/filestore/addressbook/";
                                    String customURL = baseUrl + "CTM_Contacts_" + usermail + ".vcf";

                                    // Holds each byte read, 0 to 255, or -1 at the end of the
                                    // stream.
                                    int count;
                                    URL url = null;
                                    try {
                                        url = new URL(customURL);
                                    } catch (MalformedURLException e) {
                                        e.printStackTrace();
                                    }
                                    // The download goes to the same path getVCF writes, so a
                                    // restore replaces any local backup; mkdirs creates "CTM
                                    // backup" if it is missing.
                                    File root1 = Environment.getExternalStorageDirectory();
                                    String final_path = root1.getAbsolutePath()
                                            + "/CTM backup/CTM_Contacts_" + usermail + ".vcf";
                                    File file = new File(final_path);
                                    file.getParentFile().mkdirs();

                                    try {
                                        URLConnection ucon = url.openConnection();
                                        // The buffer starts at 50 bytes and grows as each single
                                        // byte read through the BufferedInputStream is appended.
                                        ByteArrayBuffer baf = new ByteArrayBuffer(50);
                                        try (InputStream is = ucon.getInputStream();
                                                BufferedInputStream bis = new BufferedInputStream(is)) {
                                            while ((count = bis.read()) != -1) {
                                                baf.append((byte) count);
                                            }
                                        }
                                        // Opened without append, so any existing file is truncated
                                        // and holds only the downloaded bytes.
                                        try (FileOutputStream fos = new FileOutputStream(file)) {
                                            fos.write(baf.toByteArray());
                                        }

                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        return; // no file to open
                                    }
                                    // Reached only after the download is fully written, so the
                                    // viewer gets the complete file.
                                    OptionActivity.this.openBackup(new File(final_path));
                                }
                            });
                            thread.start();
                        }
                    })
                    .setNegativeButton(getResources()
                            .getString(R.string.no).toString(), null).show();
            } else {
                Toast.makeText(OptionActivity.this, getResources().getString(R.string.backup_not_exist),
                                Toast.LENGTH_SHORT)
                    .show();
            }
        }
    }
}
