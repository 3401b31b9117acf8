/*
 * Robolectric tests that open the app's screens directly. The first resolves the manifest's
 * MAIN/LAUNCHER activity, launches it without storing a token first, and expects the login
 * activity with its email and password fields shown. The second stores a token, a file row and a
 * one-item file list in the app's static state. It then builds the main, file, option and status
 * activities and checks that each opens with a key view present. Polling and shared setup come
 * from MuseTestCase.
 */
package com.pelrevex.ctm.muse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.pelrevex.ctm.muse.db.entity.File;
import com.pelrevex.ctm.muse.db.entity.Token;
import com.pelrevex.ctm.muse.db.model.FileModel;
import com.pelrevex.ctm.muse.db.model.TokenModel;
import com.pelrevex.ctm.muse.ui.activity.FileActivity;
import com.pelrevex.ctm.muse.ui.activity.LoginActivity;
import com.pelrevex.ctm.muse.ui.activity.MainActivity;
import com.pelrevex.ctm.muse.ui.activity.OptionActivity;
import com.pelrevex.ctm.muse.ui.activity.StatusActivity;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends MuseTestCase {

    /* The manifest's MAIN/LAUNCHER activity, started as the home screen starts it */
    static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        // resolveActivity returns null when no activity in the package declares MAIN/LAUNCHER; the
        // assert turns that into a readable failure instead of a NullPointerException on the next
        // line.
        ResolveInfo launcher = context.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no launcher activity", launcher);
        // asSubclass throws ClassCastException if the resolved class is not an Activity, so a
        // wrong manifest entry fails here.
        Class<? extends Activity> cls = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // Giving the intent an explicit component makes buildActivity start exactly the resolved
        // class, while keeping the action and category a home screen would send; setup() runs it
        // through create, start, resume and visible.
        return Robolectric.buildActivity(cls, intent.setClassName(context, cls.getName())).setup().get();
    }

    @Test
    public void launcherShowsSignInFormWithoutSavedToken() throws Exception {
        final Activity login = launch();
        assertEquals(LoginActivity.class, login.getClass());
        // The form's visibility is polled through waitFor rather than checked once, so a form that
        // is made visible after setup returns still passes.
        waitFor("sign-in form", () -> login.findViewById(R.id.login_form).getVisibility() == View.VISIBLE);
        assertTrue(login.findViewById(R.id.login_email).isShown());
        assertTrue(login.findViewById(R.id.login_password).isShown());
        // Not finishing shows the login screen stayed open rather than closing itself right away.
        assertFalse(login.isFinishing());
    }

    @Test
    public void screensOpenWithTheirState() throws Exception {
        // The token is stored before MainActivity is built, so it is already in place when that
        // screen is set up.
        TokenModel.getInstance().createOrUpdate(token("saved-token"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.findViewById(R.id.floatingActionButton).isShown());

        // Gson parses this lenient JSON, with unquoted names and single quotes, into the File
        // entity; size is given as a string.
        File file = new Gson().fromJson("{id:7,title:'cat.jpg',size:'2048',privacy:'Public',isOwner:true}", File.class);
        FileModel.getInstance().createOrUpdate(file);
        // FileActivity is given position 0 below, which is the index of the only entry in this
        // list.
        MuseApplication.my_list = new ArrayList<>(Collections.singletonList(file));
        assertNotNull(Robolectric.buildActivity(FileActivity.class, new Intent().putExtra("position", 0)).setup().get());
        assertNotNull(Robolectric.buildActivity(OptionActivity.class).setup().get().findViewById(R.id.btn_logout));
        assertNotNull(Robolectric.buildActivity(StatusActivity.class).setup().get().findViewById(R.id.lt_status));
    }

    /**
     * Every token built here has id 1; only the value differs.
     */
    static Token token(String value) {
        Token token = new Token();
        token.setId(1);
        token.setToken(value);
        return token;
    }
}
