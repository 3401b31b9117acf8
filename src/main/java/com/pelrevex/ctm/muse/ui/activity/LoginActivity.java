/*
 * Start-up and sign-in screen driven by background jobs and EventBus. onCreate registers for
 * events, then queues a VerifyJob or, when the RETRYLOGIN extra is present, shows the form at
 * once. A SplashEvent answers the verify job: success opens MainActivity and failure shows the
 * form. The button queues a LoginJob with the typed e-mail and password. Its LoginEvent either
 * saves the e-mail and opens MainActivity, or shows the form with a toast. Registration in
 * onCreate is paired with unregistering in onDestroy.
 */
package com.pelrevex.ctm.muse.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.pelrevex.ctm.muse.MuseApplication;
import com.pelrevex.ctm.muse.R;
import com.pelrevex.ctm.muse.event.LoginEvent;
import com.pelrevex.ctm.muse.event.SplashEvent;
import com.pelrevex.ctm.muse.job.LoginJob;
import com.pelrevex.ctm.muse.job.VerifyJob;
import com.path.android.jobqueue.JobManager;

import de.greenrobot.event.EventBus;

/* The launcher: opens the files when a token is saved, else asks for the e-mail and password */
public class LoginActivity extends Activity {
    private JobManager jobManager;
    private View login_form;
    private EditText email_input, password_input;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle(R.string.app_name);

        jobManager = MuseApplication.getInstance().getJobManager();
        // Registered before any job is queued, because an event posted while no subscriber is
        // registered is simply dropped.
        EventBus.getDefault().register(this);

        login_form = findViewById(R.id.login_form);
        email_input = (EditText) findViewById(R.id.login_email);
        password_input = (EditText) findViewById(R.id.login_password);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);

        Button btnLogin = (Button) findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The bar stays visible until an event answers; showForm hides it again.
                progressBar.setVisibility(View.VISIBLE);
                jobManager.addJobInBackground(new LoginJob(email_input.getText().toString(), password_input.getText().toString()));
            }
        });

        // a retry after a failed load signs in again instead of reusing the saved token
        if (getIntent().hasExtra("RETRYLOGIN")) {
            showForm();
        } else {
            jobManager.addJobInBackground(new VerifyJob());
        }
    }

    private void showForm() {
        progressBar.setVisibility(View.INVISIBLE);
        login_form.setVisibility(View.VISIBLE);
    }

    private void openFiles() {
        startActivity(new Intent(this, MainActivity.class));
        // finish takes the login screen off the back stack, so Back from the files does not return
        // here.
        finish();
    }

    /**
     * EventBus finds handlers by the onEventMainThread name and runs them on the UI thread, so
     * views can be touched here even when a job posts from a background thread.
     */
    public void onEventMainThread(SplashEvent event) {
        if (event.isSuccess()) {
            openFiles();
        } else {
            showForm();
        }
    }

    public void onEventMainThread(LoginEvent event) {
        if (event.isSuccess()) {
            // The e-mail is read from the field when the answer arrives, not when the job was
            // queued. commit writes the preference synchronously before the next screen opens.
            getApplicationContext().getSharedPreferences("CTM", Context.MODE_PRIVATE).edit()
                    .putString("USERMAIL", email_input.getText().toString()).commit();
            openFiles();
        } else {
            showForm();
            // Falls back to a generic text when the job gave no message.
            String message = event.getMessage() != null ? event.getMessage() : getResources().getString(R.string.something_wrong);
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
