/*
 * Drives the app as a device would at launch: StartTest.launch gives the first screen, an optional
 * sign-in fills its form, and any activity it started is then built from the recorded intent and
 * printed. The two print methods walk the view tree depth first and write one line per visible
 * text. Each check waits through waitFor, which idles the main looper, so the jobs' results reach
 * the screen first.
 */
package com.pelrevex.ctm.muse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/*
 * The start: does the host's part. Starts the server stand-in, launches the manifest's launcher activity
 * and prints what the screen shows. With -Dmuse.email and -Dmuse.password it types them into the sign-in
 * form, presses sign in and prints the screen that opens. Run: mvn -B -ntp test -Dtest=MuseStart
 */
public class MuseStart extends MuseTestCase {

    @Test
    public void start() throws Exception {
        final Activity login = StartTest.launch();
        waitFor("the first screen", () -> login.findViewById(R.id.login_form).isShown() || shadowOf(login).peekNextStartedActivity() != null);
        print(login);

        String email = System.getProperty("muse.email");
        if (email != null && login.findViewById(R.id.login_form).isShown()) {
            ((EditText) login.findViewById(R.id.login_email)).setText(email);
            ((EditText) login.findViewById(R.id.login_password)).setText(System.getProperty("muse.password", ""));
            login.findViewById(R.id.btn_login).performClick();
            waitFor("the answer to sign in", () -> shadowOf(login).peekNextStartedActivity() != null
                    || ShadowToast.getLatestToast() != null);
            if (ShadowToast.getLatestToast() != null) {
                System.out.println("Message: " + ShadowToast.getTextOfLatestToast());
            }
        }
        Intent next = shadowOf(login).getNextStartedActivity();
        if (next != null) {
            // The activity is built with the recorded intent, and setup runs it through create,
            // start and resume.
            final Activity opened = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            waitFor("the files", () -> opened.findViewById(R.id.progressbar).getVisibility() != View.VISIBLE);
            print(opened);
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // isShown is false when the view or any ancestor is hidden, so a hidden view's whole
        // subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint in brackets, and a view with neither prints
            // nothing. For example, an empty EditText with hint Email prints "EditText: [Email]".
            // The indent is never deepened, so the output is flat.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint() != null ? "[" + text.getHint() + "]" : "";
            if (shown.length() > 0) {
                System.out.println(indent + view.getClass().getSimpleName() + ": " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
