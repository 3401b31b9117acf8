/*
 * Robolectric tests that walk the upload flow against the MuseServer stub. The + button's dialog
 * offers a camera shot, gallery photos, gallery videos or a file selector. The chosen files reach
 * Step 2, where a title, tags and description are typed per row, and Next leads through a folder
 * dialog to Step 3. Step 3 queues the upload and opens the status screen, and the test then waits
 * for the files to appear on the account. Gallery serves files written to external storage as the
 * MediaStore. openMain resets it, signs in, creates the Holidays folder and opens MainActivity
 * before each test; jobsEnded waits for the job manager to empty after each.
 */
package com.pelrevex.ctm.muse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrevex.ctm.muse.adapter.VideoFileViewAdapter;
import com.pelrevex.ctm.muse.db.entity.Upload;
import com.pelrevex.ctm.muse.event.StatusEvent;
import com.pelrevex.ctm.muse.ui.activity.MainActivity;
import com.pelrevex.ctm.muse.ui.activity.StatusActivity;
import com.pelrevex.ctm.muse.ui.activity.UploadStep1Activity;
import com.pelrevex.ctm.muse.ui.activity.UploadStep2Activity;
import com.pelrevex.ctm.muse.ui.activity.UploadStep3Activity;
import com.pelrevex.ctm.muse.ui.activity.UploadVideoStep1Activity;
import com.pelrevex.ctm.muse.ui.item.FolderRow;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

import paul.arian.fileselector.FileSelectionActivity;
import stubserver.MuseServer;

public class UploadTest extends MuseTestCase {

    /* The host's MediaStore: _id and _data rows of the images and videos the test wrote */
    public static class Gallery extends ContentProvider {
        /**
         * The lists are static so that the provider instance Robolectric creates and the test code
         * share them; openMain clears both before each test.
         */
        static final List<File> images = new ArrayList<>(), videos = new ArrayList<>();

        /**
         * Projection, selection, arguments and order are ignored: every file of the chosen list
         * comes back as an _id and _data row.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA});
            // Only the external video URI gets the videos; every other URI, such as the image one,
            // gets the images.
            List<File> rows = uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI) ? videos : images;
            // Rows run from the last added to the first, with 1-based ids. For example, images
            // [beach, hill] give (2, hill) then (1, beach), which is why hill.jpg is Step 2's
            // first row.
            for (int i = rows.size() - 1; i >= 0; i--) {
                cursor.addRow(new Object[]{i + 1, rows.get(i).getAbsolutePath()});
            }
            return cursor;
        }

        /* scan_file: Android asks it to turn a file:// EXTRA_OUTPUT for the camera into a content:// row */
        @Override public Bundle call(String method, String path, Bundle extras) {
            // Method and extras are ignored: the path is appended as an image, and the returned
            // URI's last segment is the new list size, the file's 1-based index. A first call on
            // an empty list gives …/1, that is, images.get(0).
            images.add(new File(path));
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + images.size()));
            return out;
        }

        /**
         * Returning true lets buildContentProvider create it; the write methods below change
         * nothing and report null or zero.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Created on the stub server for EMAIL before each test; assertStored checks that each stored
     * file's folder is this folder's id.
     */
    private MuseServer.Folder holidays;
    private MainActivity main;

    @Before
    public void openMain() throws Exception {
        // Without clearing, files written by an earlier test would stay in the static lists and
        // change the grid counts.
        Gallery.images.clear();
        Gallery.videos.clear();
        // Registering under MediaStore.AUTHORITY routes media URIs queried through the content
        // resolver to Gallery.
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(Gallery.class).create(info);
        signIn();
        holidays = MuseServer.createFolder(EMAIL, "Holidays");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // toStep3 later looks for Holidays in the folder dialog, so the test waits until
        // MuseApplication.folder_list has been set.
        waitFor("the folders", () -> MuseApplication.folder_list != null);
    }

    /* UploadJob sleeps 3 s after each file, then reads MuseApplication.uploads again: let it end here */
    @After
    public void jobsEnded() throws Exception {
        // Waiting here keeps a job from one test from still running when the next test's openMain
        // resets the static state.
        waitFor("the jobs to end", () -> MuseApplication.getInstance().getJobManager().count() == 0);
    }

    private static File write(String name, String content) throws Exception {
        // Files go under the external storage directory; mkdirs creates parents such as DCIM,
        // Movies or rows.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        // The content is written as UTF-8 so that assertStored can compare the uploaded bytes as
        // text.
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /* + button → "Upload" → item; what MainActivity started for a result */
    private IntentForResult uploadItem(int item) {
        main.findViewById(R.id.floatingActionButton).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // re-enables ButterKnife's debounced clicks
        // The first click picks item 0, "Upload"; in the second dialog, item 0 is the camera, 1
        // gallery photos, 2 gallery videos and 3 the file selector, as the tests below show.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // Returns null when MainActivity started nothing for a result, which
        // nothingPickedIsReportedAndNoCameraStartsNothing relies on.
        return shadowOf(main).getNextStartedActivityForResult();
    }

    private static Intent started(Activity from, Class<?> cls) {
        // getNextStartedActivity takes the intent off the shadow's queue, so successive calls
        // check successive starts in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        // The started intent is passed as it is, so its extras reach the new activity.
        return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
    }

    /* Step 1 of photos or videos: ticks every item of the grid and presses select */
    private UploadStep2Activity pickFromGallery(int item, Class<? extends UploadStep1Activity> cls, int count) {
        IntentForResult started = uploadItem(item);
        assertEquals(cls.getName(), started.intent.getComponent().getClassName());
        UploadStep1Activity step1 = Robolectric.buildActivity(cls, started.intent).setup().get();
        GridView grid = (GridView) step1.findViewById(R.id.grid_images);
        // The grid must show exactly count children, one per Gallery row of the chosen kind.
        assertEquals(count, grid.getChildCount());
        for (int i = 0; i < count; i++) {
            grid.getChildAt(i).findViewById(R.id.gallery_check).performClick();
        }
        step1.findViewById(R.id.btn_select).performClick();
        assertTrue(step1.isFinishing());
        // Robolectric does not pass results back by itself, so Step 1's result code and data are
        // handed to MainActivity by hand.
        shadowOf(main).receiveResult(started.intent, shadowOf(step1).getResultCode(), shadowOf(step1).getResultIntent());
        return next(step1, UploadStep2Activity.class);
    }

    /* In row i of Step 2's or the status screen's list */
    private static View view(Activity activity, int i, int id) {
        // getChildAt counts only the rows currently laid out, so i is relative to the first
        // visible row, not an adapter position.
        return list(activity).getChildAt(i).findViewById(id);
    }

    private static ListView list(Activity activity) {
        // The status screen's list is lt_status; Step 2 and the file selector use
        // android.R.id.list.
        return (ListView) activity.findViewById(activity instanceof StatusActivity ? R.id.lt_status : android.R.id.list);
    }

    private static String title(Activity step2, int i) {
        return ((TextView) view(step2, i, R.id.file_title)).getText().toString();
    }

    /* Types "title|tags|description" into row i of Step 2 */
    private static void type(Activity step2, int i, String typed) {
        // split drops trailing empty strings, so an input such as "a||" would yield one element
        // and overflow the loop below; callers always fill all three fields.
        String[] texts = typed.split("\\|");
        int[] ids = {R.id.file_title, R.id.file_tag, R.id.file_description};
        for (int k = 0; k < 3; k++) {
            ((TextView) view(step2, i, ids[k])).setText(texts[k]);
        }
    }

    private static void menu(Activity activity, int id) {
        // The PopupMenu only supplies a real Menu object: the activity fills it, and the chosen
        // item is dispatched as if picked from the options panel.
        Menu menu = new PopupMenu(activity, null).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
    }

    /* Next → FolderDialog → Holidays, which starts Step 3 */
    private static Intent toStep3(UploadStep2Activity step2) {
        menu(step2, R.id.action_next);
        // The folder dialog is shown through a fragment transaction; running pending transactions
        // makes it the latest dialog.
        step2.getFragmentManager().executePendingTransactions();
        ListView folders = (ListView) ShadowAlertDialog.getLatestDialog().findViewById(android.R.id.list);
        // Every row named Holidays is clicked; if none is found, nothing starts Step 3 and
        // started() fails.
        for (int i = 0; i < folders.getCount(); i++) {
            if (((FolderRow) folders.getItemAtPosition(i)).getFolder().getName().equals("Holidays")) {
                folders.performItemClick(folders.getChildAt(i), i, i);
            }
        }
        return started(step2, UploadStep3Activity.class);
    }

    /* Step 3 queues the upload and opens the status screen; it finishes in onCreate, so as on Android it is only created */
    private StatusActivity upload(UploadStep2Activity step2) {
        // Step 3's controller is kept so that it can be destroyed after the status screen it
        // started has been built.
        ActivityController<UploadStep3Activity> step3 = Robolectric.buildActivity(UploadStep3Activity.class, toStep3(step2)).create();
        StatusActivity status = next(step3.get(), StatusActivity.class);
        // The assert checks that destroying Step 3 leaves it unregistered from the default
        // EventBus.
        step3.destroy();
        assertFalse(EventBus.getDefault().isRegistered(step3.get()));
        return status;
    }

    /* Step 2 with more rows than the screen holds keeps what was typed in rows scrolled out of sight */
    private void typedTextSurvivesScrolling(String from) throws Exception {
        // Step 2 is fed directly through the static images and ids lists, with six written paths
        // and the id 9999 for each, bypassing Step 1.
        MuseApplication.images = new ArrayList<>();
        MuseApplication.ids = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            MuseApplication.images.add(write("rows/" + i + ".txt", "row").getPath());
            MuseApplication.ids.add(9999);
        }
        // FROM_ACTIVITY is null for the photo rows and "video" for the video rows.
        UploadStep2Activity step2 = Robolectric.buildActivity(UploadStep2Activity.class, new Intent().putExtra("FROM_ACTIVITY", from)).setup().get();
        type(step2, 0, "First|a|b");
        ListView rows = list(step2);
        // Six scrolls of one row height each push row 0 out of sight and bring row 5 in.
        for (int k = 0; k < 6; k++) {
            rows.scrollListBy(rows.getChildAt(0).getHeight());
        }
        // After scrolling, the last child laid out is row 5, as the expected "Last|c|d" at the end
        // of the list shows.
        type(step2, rows.getChildCount() - 1, "Last|c|d");
        // toStep3 fills MuseApplication.uploads from Step 2's rows; untouched rows keep their file
        // name as title with empty tags and description, for example "1.txt||".
        toStep3(step2);
        List<String> typed = new ArrayList<>();
        for (Upload upload : MuseApplication.uploads) {
            typed.add(upload.getTitle() + "|" + upload.getTags() + "|" + upload.getDescription());
        }
        assertEquals(Arrays.asList("First|a|b", "1.txt||", "2.txt||", "3.txt||", "4.txt||", "Last|c|d"), typed);
    }

    /* Waits for `count` files on the server; the one at index is in Holidays with "title|tags|description|content" */
    private void assertStored(int count, int index, String expected) throws Exception {
        // The second call for the same count returns as soon as the files are there, since the
        // first call already waited.
        waitFor(count + " files on the server", () -> MuseServer.account(EMAIL).files.size() == count);
        MuseServer.StoredFile f = MuseServer.account(EMAIL).files.get(index);
        // Folder id and fields are joined into one string so that a mismatch shows all of them at
        // once.
        assertEquals(holidays.id + "|" + expected, f.folder + "|" + f.title + "|" + f.tags + "|" + f.description + "|" + new String(f.bytes, StandardCharsets.UTF_8));
    }

    @Test
    public void photosUploadWithWhatWasTyped() throws Exception {
        // Each gallery test first runs the scrolling check, then takes its own path through Step
        // 1.
        typedTextSurvivesScrolling(null);
        Gallery.images.add(write("DCIM/beach.jpg", "beach photo"));
        Gallery.images.add(write("DCIM/hill.jpg", "hill photo"));
        UploadStep2Activity step2 = pickFromGallery(1, UploadStep1Activity.class, 2);

        // hill.jpg, added last, comes first because Gallery lists the newest row first.
        assertEquals("hill.jpg", title(step2, 0));
        type(step2, 0, "Hill|green,grass|Up the hill");
        type(step2, 1, "Beach|sea,sand|By the sea");
        upload(step2);

        // Server index 0 holds Hill, so files reach the server in Step 2's row order.
        assertStored(2, 0, "Hill|green,grass|Up the hill|hill photo");
        assertStored(2, 1, "Beach|sea,sand|By the sea|beach photo");
    }

    @Test
    public void videosUploadThroughTheVideoRows() throws Exception {
        // Passing "video" checks that the scrolling behaviour also holds for the video rows.
        typedTextSurvivesScrolling("video");
        Gallery.videos.add(write("Movies/party.mp4", "party video"));
        UploadStep2Activity step2 = pickFromGallery(2, UploadVideoStep1Activity.class, 1);

        // The video path must swap in VideoFileViewAdapter for Step 2's list.
        assertTrue(step2.getListAdapter() instanceof VideoFileViewAdapter);
        assertEquals("party.mp4", title(step2, 0));
        type(step2, 0, "Party|friends|New year");
        upload(step2);

        assertStored(1, 0, "Party|friends|New year|party video");
    }

    @Test
    public void cameraShotUploads() throws Exception {
        // The camera component is only registered, never run, so that the IMAGE_CAPTURE intent
        // resolves to an activity.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(camera, capturing);

        // a camera closed without a shot leads nowhere: the last start stays the camera's
        shadowOf(main).receiveResult(uploadItem(0).intent, Activity.RESULT_CANCELED, null);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(main).getNextStartedActivity().getAction());

        IntentForResult capture = uploadItem(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // the camera writes the file that EXTRA_OUTPUT names, then returns
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The URI's last segment is Gallery's 1-based index, so subtracting one gives the File
        // that call() recorded.
        File photo = Gallery.images.get(Integer.parseInt(output.getLastPathSegment()) - 1);
        // The shot's file must sit in a "CTM Camera" folder in external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "CTM Camera"), photo.getParentFile());
        Files.write(photo.toPath(), "camera shot".getBytes(StandardCharsets.UTF_8));
        // The result carries no data, so Step 2 can only learn of the shot through the
        // EXTRA_OUTPUT file.
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, null);

        UploadStep2Activity step2 = next(main, UploadStep2Activity.class);
        assertEquals(photo.getName(), title(step2, 0));
        upload(step2);

        // Without typing, the title is the file name and the tags and description are empty.
        assertStored(1, 0, photo.getName() + "|||camera shot");
    }

    @Test
    public void selectedFilesUpload() throws Exception {
        // Both files sit at the top of external storage, which the selector lists here.
        write("notes.txt", "some notes");
        write("report.pdf", "a report");
        IntentForResult selector = uploadItem(3);
        FileSelectionActivity files = Robolectric.buildActivity(FileSelectionActivity.class, selector.intent).setup().get();
        ListView list = list(files);
        for (int i = 0; i < list.getCount(); i++) {
            // Entries ending in "/" are skipped so that only the two files are ticked.
            if (!list.getItemAtPosition(i).toString().endsWith("/")) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        // button1 confirms the selection and sets the selector's result.
        files.findViewById(android.R.id.button1).performClick();
        shadowOf(main).receiveResult(selector.intent, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());

        UploadStep2Activity step2 = next(main, UploadStep2Activity.class);
        assertEquals("notes.txt", title(step2, 0));
        assertEquals("report.pdf", title(step2, 1));
        upload(step2);

        assertStored(2, 0, "notes.txt|||some notes");
        assertStored(2, 1, "report.pdf|||a report");
    }

    /**
     * A row counts as done when its status_li_status_rl view is shown.
     */
    private static boolean done(StatusActivity status, int i) {
        return view(status, i, R.id.status_li_status_rl).isShown();
    }

    @Test
    public void statusFollowsTheUploadsAndIsKept() throws Exception {
        Gallery.images.add(write("DCIM/beach.jpg", "beach photo"));
        Gallery.images.add(write("DCIM/hill.jpg", "hill photo"));
        UploadStep2Activity step2 = pickFromGallery(1, UploadStep1Activity.class, 2);
        type(step2, 1, "Old pier|sea|By the sea"); // the request URL carries it encoded
        StatusActivity status = upload(step2);

        // the screen lists the newest first; the job sends hill.jpg, then beach.jpg 3 s later
        waitFor("hill.jpg done", () -> list(status).getChildCount() == 2 && done(status, 1));
        // Row 0, beach.jpg, is still running and shows its progress bar.
        assertFalse(done(status, 0));
        assertTrue(view(status, 0, R.id.status_li_status_processbar).isShown());
        waitFor("Old pier done", () -> done(status, 0));

        // A newly built StatusActivity still shows both rows done, so the statuses outlive the
        // screen that tracked them.
        StatusActivity reopened = Robolectric.buildActivity(StatusActivity.class).setup().get();
        assertTrue(done(reopened, 0) && done(reopened, 1));
        assertEquals("Old pier", ((TextView) view(reopened, 0, R.id.status_li_title)).getText().toString());
        // After multi delete the list is empty, and a further new screen shows none, so the
        // deletion is kept as well.
        menu(reopened, R.id.action_multi_delete);
        assertEquals(0, list(reopened).getCount());
        assertEquals(0, list(Robolectric.buildActivity(StatusActivity.class).setup().get()).getCount());

        // an upload that the server refuses, the account being full, stays unfinished
        MuseServer.account(EMAIL).quota = 0;
        // Removing hill.jpg, at index 1, leaves only beach.jpg, so the grid is expected to show
        // one row.
        Gallery.images.remove(1);
        // The StatusEvent for the refused upload is read from what listen() collects.
        Posted posted = listen();
        StatusActivity refused = upload(pickFromGallery(1, UploadStep1Activity.class, 1));
        assertFalse(posted.next(StatusEvent.class).isSuccess());
        // Idling the main looper runs the pending UI updates before the row is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(done(refused, 0));
        assertTrue(view(refused, 0, R.id.status_li_status_processbar).isShown());

        // in a list longer than the screen, with older uploads unfinished, rows scrolled into sight show their own state
        List<Upload> uploads = new ArrayList<>();
        // Uploads u0 to u9 get the tags "NoTags" and u10 to u19 their own titles; the check below
        // expects a row to be done exactly when its tags are not "NoTags".
        for (int i = 0; i < 20; i++) {
            Upload upload = new Upload();
            upload.setTitle("u" + i);
            upload.setPath("none");
            upload.setTags(i >= 10 ? "u" + i : "NoTags");
            uploads.add(upload);
        }
        // The list is written to the "CloudBox" preferences under "StatusList" and read back by
        // the StatusActivity built next.
        main.getSharedPreferences("CloudBox", 0).edit().putString("StatusList", new Gson().toJson(uploads)).commit();
        StatusActivity many = Robolectric.buildActivity(StatusActivity.class).setup().get();
        ListView rows = list(many);
        for (int k = 0; k < 20; k++) {
            rows.scrollListBy(rows.getChildAt(0).getHeight());
        }
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Child i is matched to the adapter item at the first visible position plus i, because
            // the laid-out rows are reused as the list scrolls.
            Upload shown = (Upload) rows.getItemAtPosition(rows.getFirstVisiblePosition() + i);
            assertEquals(shown.getTitle(), !shown.getTags().equals("NoTags"), done(many, i));
        }
    }

    @Test
    public void leavingStepTwoAsksFirst() throws Exception {
        Gallery.images.add(write("DCIM/beach.jpg", "beach photo"));
        UploadStep2Activity step2 = pickFromGallery(1, UploadStep1Activity.class, 1);

        // Tapping home asks with the cancel_upload message; the negative button keeps Step 2 open.
        shadowOf(step2).clickMenuItem(android.R.id.home);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(step2.getString(R.string.cancel_upload), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(step2.isFinishing());

        // Back asks the same question; the positive button finishes Step 2, starts MainActivity,
        // sets MuseApplication.images to null and sends nothing to the server.
        step2.onBackPressed();
        ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(step2.isFinishing());
        started(step2, MainActivity.class);
        assertNull(MuseApplication.images);
        assertTrue(MuseServer.account(EMAIL).files.isEmpty());
    }

    @Test
    public void nothingPickedIsReportedAndNoCameraStartsNothing() throws Exception {
        Gallery.images.add(write("DCIM/beach.jpg", "beach photo"));
        // Select is pressed with nothing ticked, so a toast is shown and Step 1 stays open without
        // setting images.
        UploadStep1Activity step1 = Robolectric.buildActivity(UploadStep1Activity.class, uploadItem(1).intent).setup().get();
        step1.findViewById(R.id.btn_select).performClick();
        assertEquals(step1.getString(R.string.no_selection), ShadowToast.getTextOfLatestToast());
        assertFalse(step1.isFinishing());
        assertNull(MuseApplication.images);

        // No activity handles IMAGE_CAPTURE in this test, so the camera item starts nothing and
        // uploadItem returns null.
        assertNull(uploadItem(0));
    }
}
