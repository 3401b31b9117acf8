/*
 * Exercises the file detail screen against the stub server. seed stores three files, and open
 * signs in, waits for the main grid, taps a title and builds FileActivity from the intent that tap
 * started. Tests then drive the screen through its options menu, swipes, taps and dialogs, and
 * check both the views and the server's stored records. turn recreates the activity while a dialog
 * shows, to check that dialogs keep their file across a rotation. Server lists are changed under
 * the MuseServer class lock to stand for another device deleting something, and the Posted object
 * from listen yields the result events in order.
 */
package com.pelrevex.ctm.muse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.VideoView;

import com.pelrevex.ctm.muse.db.entity.File;
import com.pelrevex.ctm.muse.event.ChangeFolderEvent;
import com.pelrevex.ctm.muse.event.RenameFileEvent;
import com.pelrevex.ctm.muse.event.ShareFileEvent;
import com.pelrevex.ctm.muse.event.UpdateFileEvent;
import com.pelrevex.ctm.muse.ui.activity.DocumentActivity;
import com.pelrevex.ctm.muse.ui.activity.FileActivity;
import com.pelrevex.ctm.muse.ui.activity.MainActivity;
import com.pelrevex.ctm.muse.ui.activity.VideoActivity;
import com.pelrevex.ctm.muse.ui.item.FolderRow;

import java.nio.file.Files;
import java.text.SimpleDateFormat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import de.greenrobot.event.EventBus;

import stubserver.MuseServer;
import stubserver.MuseServer.StoredFile;

public class FileDetailsTest extends MuseTestCase {

    private MainActivity main;
    private ActivityController<FileActivity> screen;
    private Intent started;
    private StoredFile cat;

    /* An image, a PDF and an MP4 on the server, listed in this order (the list follows the ids) */
    private void seed() {
        // cat is kept for its id, upload date and bytes; its 1,536,000 bytes are what the details
        // screen later shows as 1.50MB.
        cat = MuseServer.store(EMAIL, 0, "cat.jpg", "pets", "", 0, "cat.jpg", new byte[1536000]);
        MuseServer.store(EMAIL, 0, "report.pdf", "work", "", 0, "report.pdf", "%PDF-1.4".getBytes());
        MuseServer.store(EMAIL, 0, "clip.mp4", "", "", 0, "clip.mp4", new byte[64]);
    }

    /* Signed in, the file list loaded, a tap on the file's row, FileActivity started from that intent */
    private FileActivity open(String title) throws Exception {
        signIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = (GridView) main.findViewById(R.id.grid);
        // The grid must hold every stored file and the folder list must be loaded before a row is
        // tapped; count is read once here.
        int count = MuseServer.account(EMAIL).files.size();
        waitFor("file list", () -> grid.getAdapter().getCount() == count && MuseApplication.folder_list != null);
        int pos = 0;
        // The title must be in the list, as this loop has no bound of its own.
        while (!((File) grid.getAdapter().getItem(pos)).getTitle().equals(title)) {
            pos++;
        }
        grid.performItemClick(grid.getChildAt(pos), pos, pos);
        // Robolectric records the intent instead of launching it, so FileActivity is built by hand
        // from exactly that intent.
        started = shadowOf(main).getNextStartedActivity();
        screen = Robolectric.buildActivity(FileActivity.class, started).setup();
        FileActivity file = screen.get();
        // The details fill in after a request, so the filename view is polled until it shows the
        // tapped title.
        waitFor("details of " + title, () -> text(file, R.id.filename).equals(title));
        return file;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /* A tap on the menu item, through the native options menu that ActionBarSherlock wraps */
    private static void menu(Activity a, int id) {
        // Fails the test when the window reports the item unhandled; running pending transactions
        // then makes any DialogFragment the item shows exist before the caller looks for it.
        assertTrue(a.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0));
        a.getFragmentManager().executePendingTransactions();
    }

    private static AlertDialog dialog() {
        // Returns the newest dialog, which after turn is the recreated one rather than the one
        // shown before the rotation.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static AlertDialog ok(Activity a, AlertDialog d) throws Exception {
        // Clicks OK, waits for this dialog to close and returns whatever dialog is now newest: the
        // next step, a fresh dialog after rejected input, or this same closed dialog if none
        // appeared.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        a.getFragmentManager().executePendingTransactions();
        waitFor("dialog closed", () -> !d.isShowing());
        return dialog();
    }

    private static void touch(Activity a, float fromX, float toX) {
        View decor = a.getWindow().getDecorView();
        // All three events share one down time; MOVE and UP follow 30 ms and 60 ms later, at a
        // fixed y of 300.
        long t = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    private static void swipe(FileActivity a, boolean left, String title) throws Exception {
        // A left swipe runs from x 300 to 20 and a right one from 20 to 300; the swipe only counts
        // once the named file's details have loaded.
        touch(a, left ? 300 : 20, left ? 20 : 300);
        waitFor(title, () -> text(a, R.id.filename).equals(title));
    }

    /* At either end of the list the file stays and a toast says so */
    private static void swipeAtEnd(FileActivity a, boolean left, int toast) throws Exception {
        ShadowToast.reset();
        // The title waited for is the one already shown, so that wait passes at once and the toast
        // wait below does the real check.
        swipe(a, left, text(a, R.id.filename));
        waitFor("toast", () -> a.getString(toast).equals(ShadowToast.getTextOfLatestToast()));
    }

    /* The screen turns while a dialog shows: FileActivity is made anew, and the dialog with it */
    private FileActivity turn() throws Exception {
        // recreate destroys and rebuilds the activity from its saved state, and the fragment
        // manager restores the showing dialog; a non-empty filename shows the details have loaded
        // again.
        screen.recreate();
        waitFor("details again", () -> text(screen.get(), R.id.filename).length() > 0);
        // Finishes the restored fragments' pending work so the recreated dialog exists before
        // dialog() reads it.
        screen.get().getFragmentManager().executePendingTransactions();
        return screen.get();
    }

    /* Another device deletes the file on the server */
    private static void deletedElsewhere(int index) {
        synchronized (MuseServer.class) {
            // Removes by position, so every later file's index shifts down by one.
            MuseServer.account(EMAIL).files.remove(index);
        }
    }

    /* The server's copy, read under its lock */
    private static StoredFile stored(int index) {
        return MuseServer.account(EMAIL).files.get(index);
    }

    /**
     * Checks cat.jpg's details, the info toggle, swiping through the three files in id order with
     * a toast at each end, and that swiping onto a file the server no longer has closes the
     * screen.
     */
    @Test
    public void detailsShowTheFileAndSwipesMoveThroughTheList() throws Exception {
        seed();
        FileActivity a = open("cat.jpg");
        assertEquals("cat.jpg", a.getTitle().toString());
        assertEquals("1.50MB", text(a, R.id.filesize));
        assertEquals("Public", text(a, R.id.privacy));
        assertEquals("pets", text(a, R.id.tags));
        assertEquals(new SimpleDateFormat("dd/MM/yyyy HH:mm").format(cat.date), text(a, R.id.uploaded));
        // One view after opening it once; report.pdf reads 2 below after being reached going right
        // and again going back, so each arrival at a file counts a view.
        assertEquals("1 times", text(a, R.id.viewed));
        assertEquals("0 people", text(a, R.id.favourite));
        assertEquals(MuseServer.account(EMAIL).fullname, text(a, R.id.owner));

        // file_info toggles: the first tap shows the info table over the photo, the second hides
        // it again.
        menu(a, R.id.file_info);
        assertTrue(a.findViewById(R.id.table_layout).isShown());
        assertFalse(a.findViewById(R.id.photo).isShown());
        menu(a, R.id.file_info);
        assertFalse(a.findViewById(R.id.table_layout).isShown());
        assertTrue(a.findViewById(R.id.photo).isShown());

        // The list opens at cat.jpg, the first file, so a right swipe only toasts first_item_log.
        swipeAtEnd(a, false, R.string.first_item_log);
        swipe(a, true, "report.pdf");
        swipe(a, true, "clip.mp4");
        swipeAtEnd(a, true, R.string.last_item_log);
        swipe(a, false, "report.pdf");
        assertEquals("2 times", text(a, R.id.viewed));

        // a file the server no longer has closes the screen
        synchronized (MuseServer.class) {
            // Index 2 is clip.mp4, and the screen shows report.pdf, so the left swipe below asks
            // for the file just removed.
            MuseServer.account(EMAIL).files.remove(2);
        }
        touch(a, 300, 20);
        waitFor("screen closed", a::isFinishing);
    }

    /**
     * A tap on the details opens the PDF in DocumentActivity's WebView and plays the MP4 in
     * VideoActivity, both from the server's source URL; a .mov goes to an outside viewer only once
     * the package manager resolves one.
     */
    @Test
    public void tapOpensTheDocumentOrPlaysTheVideo() throws Exception {
        seed();
        // Stored after seed, so trip.mov has the highest id and comes last in the list.
        StoredFile mov = MuseServer.store(EMAIL, 0, "trip.mov", "", "", 0, "trip.mov", new byte[64]);
        FileActivity a = open("report.pdf");
        // From and to x are equal, so this is a tap rather than a swipe.
        touch(a, 160, 160);
        Intent doc = shadowOf(a).getNextStartedActivity();
        assertEquals(DocumentActivity.class.getName(), doc.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(DocumentActivity.class, doc).setup().get();
        // Each viewer activity puts its one view straight into the content frame, so child 0 is
        // the WebView or the VideoView.
        WebView web = (WebView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(MuseServer.src(stored(1)), shadowOf(web).getLastLoadedUrl());

        swipe(a, true, "clip.mp4");
        touch(a, 160, 160);
        Intent video = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        shown = Robolectric.buildActivity(VideoActivity.class, video).setup().get();
        VideoView player = (VideoView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(MuseServer.src(stored(2)), shadowOf(player).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());

        // a .mov goes to another app's viewer, and to nothing when no app can show it
        swipe(a, true, "trip.mov");
        touch(a, 160, 160);
        // Nothing resolves the view intent yet, so the tap starts no activity.
        assertNull(shadowOf(a).getNextStartedActivity());
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(MuseServer.src(mov)), "video/*");
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = viewer.activityInfo.name = "org.example.player";
        // Registers a viewer for exactly this data and type; filterEquals then compares action,
        // data, type, class and categories, ignoring extras.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(view, viewer);
        touch(a, 160, 160);
        assertTrue(view.filterEquals(shadowOf(a).getNextStartedActivity()));
    }

    /**
     * Saving downloads cat.jpg into CTM Download on external storage, reporting through
     * notification 1, and the same save of a file removed from the server ends with that
     * notification saying it failed.
     */
    @Test
    public void saveDownloadsTheFileWithANotification() throws Exception {
        seed();
        FileActivity a = open("cat.jpg");
        menu(a, R.id.action_file_save);
        // Cleared before the click so the loop below stops only on a toast from this save.
        ShadowToast.reset();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        while (!a.getString(R.string.dl_start).equals(ShadowToast.getTextOfLatestToast())) {
            shadowOf(Looper.getMainLooper()).runOneTask(); // up to the yes button's work, not the download's end
        }
        NotificationManager nm = (NotificationManager) a.getSystemService(Activity.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals("Download in progress", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The progress maximum is 100, a percentage scale.
        assertEquals(100, n.extras.getInt(Notification.EXTRA_PROGRESS_MAX));

        waitFor("download", () -> "Download complete".equals(
                shadowOf(nm).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString()));
        java.io.File saved = new java.io.File(Environment.getExternalStorageDirectory(), "CTM Download/cat.jpg");
        // The saved file must match the stored bytes exactly.
        assertArrayEquals(cat.bytes, Files.readAllBytes(saved.toPath()));

        // a file that another device has deleted can't be fetched, and the notification says so
        deletedElsewhere(0);
        menu(a, R.id.action_file_save);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The same notification id 1 is reused, so its text changes from complete to failed.
        waitFor("the failed download", () -> "Download failed".equals(
                shadowOf(nm).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString()));
    }

    /**
     * Moving cat.jpg into Holidays through the change-folder dialog, across a rotation, toasts,
     * returns to MainActivity, updates the server's folder id and posts a successful
     * ChangeFolderEvent; once the folder is deleted elsewhere the same move fails.
     */
    @Test
    public void moveToFolderMovesTheFileOnTheServer() throws Exception {
        MuseServer.Folder holidays = MuseServer.createFolder(EMAIL, "Holidays");
        seed();
        FileActivity a = open("cat.jpg");
        // Listening starts before the first menu tap so the events of both moves arrive in order.
        Posted posted = listen();
        menu(a, R.id.action_file_change_folder);
        a = turn();
        ListView list = (ListView) dialog().findViewById(android.R.id.list);
        // Only the account's one folder is listed, with no All files entry.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Holidays", ((FolderRow) list.getAdapter().getItem(0)).getFolder().getName());
        // A null view still reaches the list's item listener with position 0.
        list.performItemClick(null, 0, 0);
        assertEquals(a.getString(R.string.folder_changed), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The server's copy changes after the toast and restart, so its folder id is polled.
        waitFor("file moved", () -> stored(0).folder == holidays.id);
        assertTrue(posted.next(ChangeFolderEvent.class).isSuccess());

        // the server refuses a move into a folder that another device has deleted
        synchronized (MuseServer.class) {
            // The dialog below still offers Holidays at position 0, but the server no longer holds
            // it.
            MuseServer.account(EMAIL).folders.remove(holidays);
        }
        menu(a, R.id.action_file_change_folder);
        ((ListView) dialog().findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        assertFalse(posted.next(ChangeFolderEvent.class).isSuccess());
    }

    /**
     * Walks the three share dialogs, e-mail, message and days, turning the screen at each step;
     * rejected input toasts and shows a new dialog, the finished share must match on the server,
     * and sharing a deleted file must fail.
     */
    @Test
    public void shareRecordsTheShareAndAsksAgainForMissingValues() throws Exception {
        seed();
        FileActivity a = open("cat.jpg");
        Posted posted = listen();
        menu(a, R.id.action_file_sharing);
        a = turn(); // at each step the screen turns, and the dialog keeps the file
        AlertDialog step = dialog();
        // OK with the e-mail box empty toasts please_input_email and shows a new dialog instead of
        // keeping the old one.
        AlertDialog again = ok(a, step);
        assertEquals(a.getString(R.string.please_input_email), ShadowToast.getTextOfLatestToast());
        assertNotSame(step, again);
        ((EditText) again.findViewById(R.id.email_input)).setText("friend@example.org");
        ok(a, again);
        a = turn();
        ((EditText) dialog().findViewById(R.id.message_input)).setText("Look at this");
        ok(a, dialog());
        a = turn();
        step = dialog();
        // Pairs each bad expiry with its toast: empty asks for a value, and the non-numeric abc
        // asks for days.
        int[] asked = {R.string.please_input_value, R.string.please_input_days};
        String[] typed = {"", "abc"};
        for (int i = 0; i < typed.length; i++) {
            ((EditText) step.findViewById(R.id.expire_input)).setText(typed[i]);
            ShadowToast.reset();
            again = ok(a, step);
            assertEquals(a.getString(asked[i]), ShadowToast.getTextOfLatestToast());
            assertNotSame(step, again);
            // The next try types into the dialog that replaced the rejected one.
            step = again;
        }
        ((EditText) step.findViewById(R.id.expire_input)).setText("3");
        ok(a, step);
        assertEquals(a.getString(R.string.share_done), ShadowToast.getTextOfLatestToast());
        // The share is recorded after the done toast, so its arrival is polled.
        waitFor("share recorded", () -> MuseServer.shares().size() == 1);
        MuseServer.Share share = MuseServer.shares().get(0);
        assertEquals(cat.id, share.ref);
        assertEquals("friend@example.org", share.emails);
        assertEquals("Look at this", share.message);
        assertEquals(3, share.expired);
        assertTrue(posted.next(ShareFileEvent.class).isSuccess());

        // the server refuses to share a file that another device has deleted
        deletedElsewhere(0);
        menu(a, R.id.action_file_sharing);
        ((EditText) dialog().findViewById(R.id.email_input)).setText("friend@example.org");
        // The inner ok passes the e-mail step, the outer ok passes the empty message step, and the
        // dialog it returns is the days step.
        AlertDialog days = ok(a, ok(a, dialog()));
        ((EditText) days.findViewById(R.id.expire_input)).setText("3");
        ok(a, days);
        assertFalse(posted.next(ShareFileEvent.class).isSuccess());
    }

    /**
     * The share-link item opens a chooser wrapping an ACTION_SEND whose text is the server's URL
     * for the file.
     */
    @Test
    public void shareLinkSendsTheFilesLink() throws Exception {
        seed();
        FileActivity a = open("cat.jpg");
        menu(a, R.id.action_file_sharing_link);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(MuseServer.src(cat), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * An empty name is refused and leaves the title; after a rotation the dialog still shows the
     * original name in its label and box, and kitty.jpg reaches the server, the screen, the title
     * bar and a toast.
     */
    @Test
    public void renameRenamesTheFileOnTheServer() throws Exception {
        seed();
        FileActivity a = open("cat.jpg");
        // a name the server refuses leaves the file's name
        Posted posted = listen();
        menu(a, R.id.action_file_rename);
        ((EditText) dialog().findViewById(R.id.folder_name)).setText("");
        ok(a, dialog());
        assertFalse(posted.next(RenameFileEvent.class).isSuccess());
        assertEquals("cat.jpg", text(a, R.id.filename));
        assertEquals("cat.jpg", a.getTitle().toString());

        menu(a, R.id.action_file_rename);
        // Rotated while the rename dialog shows; the restored dialog takes its file and name from
        // the saved Bundle.
        FileActivity turned = turn();
        assertEquals("cat.jpg", ((TextView) dialog().findViewById(R.id.dialog_original_name)).getText().toString());
        EditText name = (EditText) dialog().findViewById(R.id.folder_name);
        assertEquals("cat.jpg", name.getText().toString());
        name.setText("kitty.jpg");
        ok(turned, dialog());
        // The new name shows only after the server answers, so it is polled.
        waitFor("new name shown", () -> text(turned, R.id.filename).equals("kitty.jpg"));
        assertEquals("kitty.jpg", stored(0).title);
        assertEquals("kitty.jpg", turned.getTitle().toString());
        assertEquals(turned.getString(R.string.file_renamed), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The radio starts at public; choosing private is stored as 1 and shown, the dialog fragment
     * leaves the event bus after an answer and after a cancel, and a file deleted elsewhere gets a
     * failed UpdateFileEvent and keeps its shown setting.
     */
    @Test
    public void privacyChangesTheSettingOnTheServer() throws Exception {
        seed();
        menu(open("cat.jpg"), R.id.action_file_privacy);
        FileActivity a = turn();
        // Kept so the test can check later that this fragment unregistered from EventBus once its
        // answer came.
        Object privacy = a.getFragmentManager().findFragmentByTag("privacy");
        AlertDialog d = dialog();
        assertTrue(((RadioButton) d.findViewById(R.id.radio_public)).isChecked());
        ((RadioButton) d.findViewById(R.id.radio_private)).setChecked(true);
        synchronized (MuseServer.class) { // the server answers after the dialog has closed, as over a real network
            ok(a, d);
        }
        waitFor("private shown", () -> text(a, R.id.privacy).equals(a.getString(R.string.private_txt)));
        // Private is stored on the server as 1.
        assertEquals(1, stored(0).privacy);
        assertFalse(EventBus.getDefault().isRegistered(privacy)); // its answer has come

        menu(a, R.id.action_file_privacy);
        Object cancelled = a.getFragmentManager().findFragmentByTag("privacy");
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the work posted by the cancel before registration is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(EventBus.getDefault().isRegistered(cancelled));

        // the server refuses to change a file that another device has deleted
        deletedElsewhere(0);
        Posted posted = listen();
        menu(a, R.id.action_file_privacy);
        ((RadioButton) dialog().findViewById(R.id.radio_public)).setChecked(true);
        ok(a, dialog());
        assertFalse(posted.next(UpdateFileEvent.class).isSuccess());
        assertEquals(a.getString(R.string.private_txt), text(a, R.id.privacy));
    }

    /**
     * Deleting report.pdf closes the screen with RESULT_OK and unregisters it; handing that result
     * to MainActivity leaves two rows with clip.mp4 second.
     */
    @Test
    public void deleteRemovesTheFileAndTheScreenAndTheRow() throws Exception {
        seed();
        FileActivity a = open("report.pdf");
        menu(a, R.id.action_file_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("screen closed", a::isFinishing);
        // report.pdf was at index 1, so after its removal clip.mp4 moves into that slot.
        assertEquals("clip.mp4", stored(1).title);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        screen.destroy();
        assertFalse(EventBus.getDefault().isRegistered(a));

        // Robolectric doesn't pass results between activities, so the result is delivered by hand
        // with the intent that started FileActivity.
        shadowOf(main).receiveResult(started, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        GridView grid = (GridView) main.findViewById(R.id.grid);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("clip.mp4", ((File) grid.getAdapter().getItem(1)).getTitle());
    }
}
