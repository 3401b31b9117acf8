/*
 * Drives the sign-in screen against the stub server: a saved token skips the form, the seed
 * account's credentials open the main screen and keep the token and e-mail, and a wrong password
 * keeps the form up with the server's message. Each test starts from StartTest.launch and polls
 * with waitFor until the screen reaches the expected state.
 */
package com.pelrevex.ctm.muse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.pelrevex.ctm.muse.db.model.TokenModel;
import com.pelrevex.ctm.muse.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.MuseServer;

public class LoginTest extends MuseTestCase {

    private static Activity showForm() throws Exception {
        final Activity login = StartTest.launch();
        // The form must be visible before any field is typed into.
        waitFor("sign-in form", () -> login.findViewById(R.id.login_form).getVisibility() == View.VISIBLE);
        return login;
    }

    private static void signInWith(Activity login, String email, String password) {
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void savedTokenOpensTheFiles() throws Exception {
        signIn();
        final Activity login = StartTest.launch();
        // Either a started activity or finishing ends the wait, but only finishing is asserted, so
        // the sign-in screen must close itself.
        waitFor("main screen", () -> shadowOf(login).getNextStartedActivity() != null || login.isFinishing());
        assertTrue(login.isFinishing());
    }

    @Test
    public void seedAccountSignsIn() throws Exception {
        final Activity login = showForm();
        signInWith(login, EMAIL, PASSWORD);
        final Intent[] started = new Intent[1];
        // The array keeps the intent the lambda polled, since getNextStartedActivity removes it
        // from Robolectric's queue and a second call returns null.
        waitFor("main screen", () -> (started[0] = shadowOf(login).getNextStartedActivity()) != null);

        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
        // The token saved through TokenModel must equal the one MuseApplication holds, and the
        // e-mail is kept in the CTM preferences under USERMAIL.
        String token = TokenModel.getInstance().getToken().getToken();
        assertEquals(token, MuseApplication.token);
        assertEquals(EMAIL, login.getSharedPreferences("CTM", Context.MODE_PRIVATE).getString("USERMAIL", ""));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        final Activity login = showForm();
        signInWith(login, EMAIL, "not-the-password");
        waitFor("the server's answer", () -> ShadowToast.getLatestToast() != null);

        assertEquals("Wrong e-mail or password", ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.login_form).isShown());
        assertNull(TokenModel.getInstance().getToken());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
