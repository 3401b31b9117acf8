/*
 * Tests the main file screen against the stub server: the grid and list views, sorting, the
 * sliding folder menu, the folder dialogs, single and multiple file deletion, the back button and
 * a refused file list. open signs in and builds MainActivity, waits for the progress bar to go and
 * finds the action bar's menu by walking the view tree, and tap performs items through that menu.
 * answer types into the newest dialog and presses OK, and server changes are mostly polled with
 * waitFor.
 */
package com.pelrevex.ctm.muse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ActionMenuView;
import android.widget.EditText;
import android.widget.ListView;

import com.pelrevex.ctm.muse.adapter.GridViewAdapter;
import com.pelrevex.ctm.muse.adapter.ListViewAdapter;
import com.pelrevex.ctm.muse.db.entity.File;
import com.pelrevex.ctm.muse.event.DeleteFolderEvent;
import com.pelrevex.ctm.muse.event.DeleteMultiFileEvent;
import com.pelrevex.ctm.muse.event.RenameFolderEvent;
import com.pelrevex.ctm.muse.event.ShareFolderEvent;
import com.pelrevex.ctm.muse.ui.activity.LoginActivity;
import com.pelrevex.ctm.muse.ui.activity.MainActivity;
import com.pelrevex.ctm.muse.ui.activity.OptionActivity;
import com.pelrevex.ctm.muse.ui.activity.StatusActivity;
import com.pelrevex.ctm.muse.ui.item.FolderItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

import stubserver.MuseServer;

public class MainScreenTest extends MuseTestCase {

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private Menu menu;

    /* Signed in, the main screen opened and its first file list loaded */
    private void open() throws Exception {
        signIn();
        show();
    }

    private void show() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // The progress bar hides once the first list has loaded; only then is the menu looked up.
        waitFor("the files", () -> !main.findViewById(R.id.progressbar).isShown());
        menu = actionMenu(main.getWindow().getDecorView()).getMenu();
    }

    /* The action bar's menu view, which holds the window's options menu */
    private static ActionMenuView actionMenu(View view) {
        // Depth-first search: the loop stops at the first ActionMenuView found, and a view that
        // isn't a group and doesn't match returns null.
        ActionMenuView found = view instanceof ActionMenuView ? (ActionMenuView) view : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = actionMenu(((ViewGroup) view).getChildAt(i));
        }
        return found;
    }

    /* A tap on an item of the action bar's menu */
    private void tap(int item) {
        assertTrue(menu.performIdentifierAction(item, 0));
        // Runs what the item posted to the main looper, so its toasts and dialogs exist when tap
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AbsListView shown() {
        View list = main.findViewById(R.id.list);
        // Only one of list and grid shows at a time; whenever the list is hidden the grid is
        // taken.
        return (AbsListView) (list.isShown() ? list : main.findViewById(R.id.grid));
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        // Read through the adapter, so the order is the adapter's, not the laid-out children's.
        for (int i = 0; i < shown().getAdapter().getCount(); i++) {
            titles.add(((File) shown().getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    private static List<String> sorted(List<String> titles) {
        // Sorts in place and returns the same list, for comparisons that ignore order.
        Collections.sort(titles);
        return titles;
    }

    private ListView folderList() {
        return (ListView) main.findViewById(android.R.id.list);
    }

    private List<String> folders() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < folderList().getAdapter().getCount(); i++) {
            // Each row's tag holds its shown name, such as All files or Photos.
            names.add(((FolderItem) folderList().getAdapter().getItem(i)).tag);
        }
        return names;
    }

    /* Shows the sliding menu with the home button and picks a folder in it */
    private void pickFolder(String name) throws Exception {
        waitFor("the folders", () -> folders().contains(name));
        ((View) main.findViewById(android.R.id.home).getParent().getParent()).performClick();
        assertTrue(main.getSlidingMenu().isMenuShowing());
        int position = folders().indexOf(name);
        folderList().performItemClick(folderList().getChildAt(position), position, position);
        waitFor("the folder's files", () -> !main.findViewById(R.id.progressbar).isShown());
    }

    /* The dialog fragment on top: type the text, then the positive button */
    private void answer(int field, String text) {
        // Makes a just-committed dialog fragment show before the newest dialog is read.
        main.getFragmentManager().executePendingTransactions();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(field)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MuseServer.StoredFile store(int folder, String title, String day) throws Exception {
        MuseServer.StoredFile file = MuseServer.store(EMAIL, folder, title, "", "", 0, title + ".txt", new byte[4]);
        // Replaces the stored date after storing, so date sorting sees the given day; a malformed
        // day throws ParseException.
        file.date = new java.text.SimpleDateFormat("dd/MM/yyyy").parse(day);
        return file;
    }

    /* Pulls the list down to refresh it */
    private void pull() {
        // Down at y 10, then moves to 30 and 300 and up at 300, all at x 50: a 290-pixel drag down
        // over the pull-to-refresh layout.
        int[][] pull = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 30}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 300}};
        for (int[] event : pull) {
            main.findViewById(R.id.ptr_layout).dispatchTouchEvent(MotionEvent.obtain(0, 0, event[0], 50, event[1], 0));
        }
    }

    /**
     * The grid shows first, then the list after changeView, each with both files whatever their
     * folder; a pull then reloads and shows a third file stored after opening.
     */
    @Test
    public void browseShowsAllFilesInGridAndListAndPullReloads() throws Exception {
        int photos = MuseServer.createFolder(EMAIL, "Photos").id;
        store(0, "notes", "02/01/2024");
        store(photos, "cat", "01/01/2024");
        open();
        // onCreate ends with changeView(), so the grid comes first
        assertTrue(shown().getAdapter() instanceof GridViewAdapter);
        // Sorted first, since the default order isn't what this test checks.
        assertEquals(Arrays.asList("cat", "notes"), sorted(titles()));

        tap(R.id.action_changeView);
        assertTrue(shown().getAdapter() instanceof ListViewAdapter);
        assertEquals(Arrays.asList("cat", "notes"), sorted(titles()));

        store(0, "song", "03/01/2024");
        pull();
        waitFor("the reloaded list", () -> titles().size() == 3);
        assertEquals(Arrays.asList("cat", "notes", "song"), sorted(titles()));
    }

    @Test
    public void sortCyclesDateTitleTitleDate() throws Exception {
        store(0, "b", "01/03/2023");
        store(0, "c", "01/01/2023");
        store(0, "a", "01/02/2023");
        store(0, "d", "01/06/2015"); // the server sends two-digit years
        open();
        // First tap, newest date first: b (March 2023), a (February), c (January), then d (June
        // 2015), with the menu title switched to action_sort_date_d.
        tap(R.id.action_sort);
        assertEquals(Arrays.asList("b", "a", "c", "d"), titles());
        assertEquals(main.getString(R.string.action_sort_date_d), menu.findItem(R.id.action_sort).getTitle());
        tap(R.id.action_sort);
        // Second tap: titles ascending.
        assertEquals(Arrays.asList("a", "b", "c", "d"), titles());
        tap(R.id.action_sort);
        // Third tap: titles descending.
        assertEquals(Arrays.asList("d", "c", "b", "a"), titles());
        tap(R.id.action_sort);
        // Fourth tap, oldest date first: d (2015), then c, a and b.
        assertEquals(Arrays.asList("d", "c", "a", "b"), titles());
    }

    @Test
    public void pickingAFolderShowsOnlyItsFiles() throws Exception {
        int photos = MuseServer.createFolder(EMAIL, "Photos").id;
        MuseServer.createFolder(EMAIL, "Work");
        store(photos, "cat", "01/01/2024");
        store(0, "notes", "02/01/2024");
        open();
        waitFor("the folders", () -> folders().size() == 3);
        // All files comes first, then the created folders.
        assertEquals(Arrays.asList("All files", "Photos", "Work"), folders());

        pickFolder("Photos");
        assertEquals("Photos", main.getTitle().toString());
        // cat is the only file in Photos; notes, in folder 0, is left out.
        assertEquals(Arrays.asList("cat"), titles());
        assertFalse(main.getSlidingMenu().isMenuShowing());
    }

    @Test
    public void createFolderFromThePlusButton() throws Exception {
        open();
        main.findViewById(R.id.floatingActionButton).performClick();
        // Item 1 of the plus button's chooser leads to the folder-name dialog answered below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        answer(R.id.folder_name, "Trips");
        waitFor("the new folder", () -> folders().contains("Trips"));
        // The new folder is at index 0 because the account had none before.
        assertEquals("Trips", MuseServer.account(EMAIL).folders.get(0).name);
    }

    @Test
    public void folderDialogsReportWhatIsMissing() throws Exception {
        MuseServer.createFolder(EMAIL, "Photos");
        open();
        main.findViewById(R.id.floatingActionButton).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        answer(R.id.folder_name, "");
        assertEquals(main.getString(R.string.please_input_value), ShadowToast.getTextOfLatestToast());
        // The rejected name leaves the dialog showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        pickFolder("Photos");
        tap(R.id.action_sharing);
        answer(R.id.email_input, "");
        assertEquals(main.getString(R.string.please_input_email), ShadowToast.getTextOfLatestToast());
        answer(R.id.email_input, "friend@muse.example");
        // An empty message is accepted and moves on to the days step.
        answer(R.id.message_input, "");
        answer(R.id.expire_input, "soon");
        assertEquals(main.getString(R.string.please_input_days), ShadowToast.getTextOfLatestToast());
        assertEquals(1, MuseServer.account(EMAIL).folders.size());
        assertTrue(MuseServer.shares().isEmpty());
    }

    @Test
    public void folderItemsNeedAFolderOpen() throws Exception {
        MuseServer.createFolder(EMAIL, "Photos");
        open();
        // While All files shows, rename, share and delete each only toast their not_folder message
        // and open no dialog.
        int[] items = {R.id.action_rename, R.id.action_sharing, R.id.action_delete};
        int[] messages = {R.string.not_folder_rename, R.string.not_folder_share, R.string.not_folder_delete};
        for (int i = 0; i < items.length; i++) {
            tap(items[i]);
            assertEquals(main.getString(messages[i]), ShadowToast.getTextOfLatestToast());
        }
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    private void share(String email, String message, String days) {
        tap(R.id.action_sharing);
        // The three share steps in order: e-mail, message, days.
        answer(R.id.email_input, email);
        answer(R.id.message_input, message);
        answer(R.id.expire_input, days);
    }

    private void delete() {
        tap(R.id.action_delete);
        // The confirmation is a dialog fragment, so pending transactions run before the newest
        // dialog is read.
        main.getFragmentManager().executePendingTransactions();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void renameShareAndDeleteTheOpenFolder() throws Exception {
        MuseServer.Folder photos = MuseServer.createFolder(EMAIL, "Photos");
        open();
        pickFolder("Photos");

        // a name the server refuses leaves the folder's name
        Posted posted = listen();
        tap(R.id.action_rename);
        answer(R.id.folder_name, "");
        // The refused empty name leaves the folder's title unchanged.
        assertFalse(posted.next(RenameFolderEvent.class).isSuccess());
        assertEquals("Photos", main.getTitle().toString());

        tap(R.id.action_rename);
        answer(R.id.folder_name, "Pictures");
        waitFor("the new name", () -> folders().contains("Pictures"));
        // photos is the server's Folder object, so the rename shows on it directly.
        assertEquals("Pictures", photos.name);
        assertEquals("Pictures", main.getTitle().toString());

        share("friend@muse.example", "Look", "7");
        waitFor("the share", () -> MuseServer.shares().size() == 1);
        MuseServer.Share share = MuseServer.shares().get(0);
        // A folder share has kind folder, the folder's id as ref and the expiry as the number 7.
        assertEquals(Arrays.asList("folder", photos.id, "friend@muse.example", "Look", 7),
                Arrays.asList(share.kind, share.ref, share.emails, share.message, share.expired));
        assertTrue(posted.next(ShareFolderEvent.class).isSuccess());

        // while another device has the folder deleted, the server refuses to share or delete it
        synchronized (MuseServer.class) {
            // Removed by object so the same folder, with its id and new name, can be added back
            // below.
            MuseServer.account(EMAIL).folders.remove(photos);
        }
        share("friend@muse.example", "Look", "7");
        assertFalse(posted.next(ShareFolderEvent.class).isSuccess());
        delete();
        assertFalse(posted.next(DeleteFolderEvent.class).isSuccess());
        // A refused delete keeps the folder open with its title.
        assertEquals("Pictures", main.getTitle().toString());
        synchronized (MuseServer.class) {
            MuseServer.account(EMAIL).folders.add(photos);
        }

        delete();
        waitFor("the folder gone", () -> !folders().contains("Pictures"));
        assertTrue(MuseServer.account(EMAIL).folders.isEmpty());
        // Once deleted, the title goes back to Muse.
        assertEquals("Muse", main.getTitle().toString());

        // the refresh lists all the account's files again, not the deleted folder's
        store(0, "notes", "02/01/2024");
        pull();
        waitFor("the reloaded list", () -> titles().equals(Arrays.asList("notes")));
    }

    @Test
    public void longPressDeletesAFile() throws Exception {
        store(0, "notes", "02/01/2024");
        store(0, "cat", "01/01/2024");
        open();
        // The pressed row is the adapter's second item, whatever the sort order.
        String pressed = titles().get(1);
        AbsListView grid = shown();
        View row = grid.getChildAt(1);
        // Only a DOWN is sent; idling the looper for one second lets the long-press timeout fire,
        // which opens the delete confirmation.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, row.getLeft() + 5, row.getTop() + 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the file gone", () -> titles().size() == 1);
        assertFalse(titles().contains(pressed));
        assertEquals(1, MuseServer.account(EMAIL).files.size());
        // The file left on the server is the one still shown.
        assertEquals(titles().get(0), MuseServer.account(EMAIL).files.get(0).title);
    }

    @Test
    public void deleteModeMarksFilesAndDeletesThem() throws Exception {
        store(0, "notes", "02/01/2024");
        store(0, "cat", "01/01/2024");
        store(0, "song", "03/01/2024");
        open();
        tap(R.id.action_delete_mode);
        // In delete mode every other action item hides and only multi delete shows.
        for (int id : new int[] {R.id.action_changeView, R.id.action_sort, R.id.action_rename, R.id.action_sharing, R.id.action_delete, R.id.action_delete_mode}) {
            assertFalse(menu.findItem(id).isVisible());
        }
        assertTrue(menu.findItem(R.id.action_multi_delete).isVisible());

        tap(R.id.action_multi_delete);
        // With nothing marked, multi delete shows a message dialog instead of deleting.
        assertEquals(main.getString(R.string.no_selected_delete_file), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        String kept = titles().get(1);
        AbsListView grid = shown();
        for (int position : new int[] {0, 2}) {
            View row = grid.getChildAt(position);
            // A tap in delete mode marks the row, shown by its c_border view, instead of opening
            // the file.
            grid.performItemClick(row, position, position);
            assertTrue(row.findViewById(R.id.c_border).isShown());
        }
        assertFalse(grid.getChildAt(1).findViewById(R.id.c_border).isShown());
        tap(R.id.action_multi_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the screen reloads 3 s after each answer: the clock moves on while waiting
        waitFor("the list reloaded", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            return titles().size() == 1;
        });
        assertEquals(Arrays.asList(kept), titles());
        assertEquals(kept, MuseServer.account(EMAIL).files.get(0).title);
        // After the delete the screen is back in normal mode with the title Muse.
        assertEquals("Muse", main.getTitle().toString());
        assertTrue(menu.findItem(R.id.action_sort).isVisible());
        assertFalse(menu.findItem(R.id.action_multi_delete).isVisible());

        // a delete that the server refuses takes the progress off the screen too
        tap(R.id.action_delete_mode);
        shown().performItemClick(shown().getChildAt(0), 0, 0);
        synchronized (MuseServer.class) {
            // With every file gone from the server, deleting the marked file is refused.
            MuseServer.account(EMAIL).files.clear();
        }
        Posted posted = listen();
        tap(R.id.action_multi_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(posted.next(DeleteMultiFileEvent.class).isSuccess());
        // No progress dialog is left showing after the refusal.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    @Test
    public void backLeavesDeleteModeThenTwiceExits() throws Exception {
        store(0, "notes", "02/01/2024");
        open();
        tap(R.id.action_delete_mode);
        shown().performItemClick(shown().getChildAt(0), 0, 0);
        // The first back leaves delete mode and restores the normal menu and title.
        main.onBackPressed();
        assertTrue(menu.findItem(R.id.action_delete_mode).isVisible());
        assertFalse(menu.findItem(R.id.action_multi_delete).isVisible());
        assertEquals("Muse", main.getTitle().toString());

        // what was marked is picked no more
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown().getChildAt(0).findViewById(R.id.c_border).isShown());
        tap(R.id.action_delete_mode);
        tap(R.id.action_multi_delete);
        // Entering delete mode again starts with nothing marked.
        assertEquals(main.getString(R.string.no_selected_delete_file), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Leaves delete mode again so the next two backs test exiting.
        main.onBackPressed();

        main.onBackPressed();
        // Outside delete mode the first back only toasts double_click_exit; the second finishes
        // the screen.
        assertEquals(main.getString(R.string.double_click_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // The folder menu fragment is read before destroy so both it and the screen can be checked
        // off the event bus.
        Object folders = main.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        controller.destroy();
        assertFalse(EventBus.getDefault().isRegistered(main));
        assertFalse(EventBus.getDefault().isRegistered(folders));
    }

    @Test
    public void menuButtonsOpenOptionAndStatus() throws Exception {
        open();
        main.findViewById(R.id.option).performClick();
        assertEquals(OptionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.status).performClick();
        assertEquals(StatusActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedListOffersSignInAgain() throws Exception {
        signIn();
        // The server is reset after sign-in, so the list request made by show is refused.
        MuseServer.reset();
        show();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.something_wrong), shadowOf(error).getMessage());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent retry = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), retry.getComponent().getClassName());
        // The retry intent carries RETRYLOGIN as the string 1.
        assertEquals("1", retry.getStringExtra("RETRYLOGIN"));
    }
}
