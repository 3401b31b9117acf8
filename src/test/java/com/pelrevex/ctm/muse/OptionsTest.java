/*
 * Tests the options screen against the stub server: the account figures, switching language,
 * backing up and restoring contacts, and signing out. A test content provider plays the phone's
 * contacts under the contacts authority in the tests that register it. Because one of its three
 * contacts cannot be opened, a backup may hold only the other two. Each test signs in through
 * signIn, and most then reach OptionActivity from MainActivity's menu and wait until the usage
 * figure is filled. Dialogs are answered through answer, which idles the main looper so the
 * click's work has run before the checks.
 */
package com.pelrevex.ctm.muse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.Button;
import android.widget.TextView;

import com.pelrevex.ctm.muse.db.model.TokenModel;
import com.pelrevex.ctm.muse.event.StatusEvent;
import com.pelrevex.ctm.muse.ui.activity.LoginActivity;
import com.pelrevex.ctm.muse.ui.activity.MainActivity;
import com.pelrevex.ctm.muse.ui.activity.OptionActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.MuseServer;

public class OptionsTest extends MuseTestCase {

    /**
     * The order matters: the backup test expects ann's card before bob's, matching the row order
     * the query returns.
     */
    private static final String[] CONTACTS = {"ann", "gone", "bob"}; // "gone" is deleted while the backup runs

    /* The phone's contacts: their phone rows and each one's vCard */
    public static class Contacts extends ContentProvider {
        /**
         * Tests rebuild the expected bytes from this. For example, vcard("ann") is four CRLF-ended
         * lines with FN:ann.
         */
        static String vcard(String key) {
            return "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:" + key + "\r\nEND:VCARD\r\n";
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every query returns all contacts, whatever the uri, projection or selection. Row 1
            // is ann with number 555-0100, and row 3 is bob with 555-0102.
            MatrixCursor cursor = new MatrixCursor(new String[] {Phone._ID, Phone.LOOKUP_KEY, Phone.NUMBER});
            for (int i = 0; i < CONTACTS.length; i++) {
                cursor.addRow(new Object[] {i + 1, CONTACTS[i], "555-010" + i});
            }
            return cursor;
        }

        @Override
        public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
            // The lookup key is the uri's last segment. For "gone" the read fails the way it would
            // for a contact deleted between the query and the read.
            if (uri.getLastPathSegment().equals("gone")) {
                throw new FileNotFoundException(uri.toString());
            }
            try {
                byte[] bytes = vcard(uri.getLastPathSegment()).getBytes(StandardCharsets.UTF_8);
                // The card goes through a temp file because ParcelFileDescriptor.open needs a real
                // file. The declared length is the byte count, so readers stop at the card's end.
                File file = File.createTempFile("vcard", ".vcf");
                Files.write(file.toPath(), bytes);
                return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, bytes.length);
            } catch (Exception e) {
                // Other failures become unchecked, since this override may only throw
                // FileNotFoundException.
                throw new IllegalStateException(e);
            }
        }

        /**
         * The provider is read-only: the write methods change nothing and report no rows.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /* A phone with no contacts */
    public static class NoContacts extends Contacts {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The columns stay the same but there are no rows, so a backup has no cards to write.
            return new MatrixCursor(new String[] {Phone._ID, Phone.LOOKUP_KEY, Phone.NUMBER});
        }
    }

    /* MainActivity's sliding menu → Option, then the screen as the started intent opens it, its figures loaded */
    private static OptionActivity openOptions() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return fromMenu(main);
    }

    private static OptionActivity fromMenu(MainActivity main) throws Exception {
        main.toggle();
        main.findViewById(R.id.option).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so it can be read
        // only once.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(OptionActivity.class.getName(), intent.getComponent().getClassName());
        return show(intent);
    }

    private static OptionActivity show(Intent intent) throws Exception {
        final OptionActivity option = Robolectric.buildActivity(OptionActivity.class, intent).setup().get();
        // Filled usage text marks the account request as answered. A screen that never fills it
        // fails this wait after 20 seconds.
        waitFor("account figures", () -> text(option, R.id.option_usage).length() > 0);
        return option;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static AlertDialog answer(int button) {
        // This takes the most recently created dialog, so callers must make sure the dialog they
        // mean is the latest one.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static File backupFile() {
        return new File(Environment.getExternalStorageDirectory(), "CTM backup/CTM_Contacts_" + EMAIL + ".vcf");
    }

    @Test
    public void accountShowsNameUsageOfQuotaAndVersion() throws Exception {
        signIn();
        OptionActivity option = openOptions();
        assertEquals("User: Demo User", text(option, R.id.option_username));
        // With nothing stored, the account shows zero usage of a 2.0GB quota.
        assertEquals("Usage: 0.0MB (0.00%) of 2.0GB", text(option, R.id.option_usage));
        assertEquals("Version 3.09", text(option, R.id.option_version));

        // A fresh screen is opened afterwards because the figures load when a screen is set up.
        MuseServer.store(EMAIL, 0, "big.bin", "", "", 0, "big.bin", new byte[(int) (3 * MuseServer.MB)]);
        option = openOptions();
        // 3 MB against the 2.0GB quota comes to 0.15% at two decimals.
        assertEquals("Usage: 3.0MB (0.15%) of 2.0GB", text(option, R.id.option_usage));
    }

    @Test
    public void refusedTokenLeavesTheFiguresBlank() throws Exception {
        signIn();
        // Resetting after signIn keeps the locally saved token, which the test expects the server
        // to refuse.
        MuseServer.reset();
        // The screen is built directly, not through show, because a refused request never fills
        // the usage text that show waits for.
        OptionActivity option = Robolectric.buildActivity(OptionActivity.class).setup().get();
        // The dialog that is latest right after setup is taken as the loading dialog, and its
        // closing marks the request's end.
        final AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
        waitFor("the server's refusal", () -> !loading.isShowing());
        assertEquals("", text(option, R.id.option_username));
        assertEquals("", text(option, R.id.option_usage));
        assertEquals("Version 3.09", text(option, R.id.option_version));
    }

    @Test
    public void languageButtonsSwitchTheAppsStrings() throws Exception {
        signIn();
        OptionActivity option = openOptions();
        option.findViewById(R.id.btn_lang_chn).performClick();
        // The language button stores its code under Language in the CloudBox preferences, then
        // finishes the screen and starts it again.
        assertEquals("zh", option.getSharedPreferences("CloudBox", Context.MODE_PRIVATE).getString("Language", ""));
        assertTrue(option.isFinishing());
        // The restarted screen is opened through show, so its labels and figures come out in the
        // new language.
        option = show(shadowOf(option).getNextStartedActivity());
        assertEquals("退出登录", text(option, R.id.btn_logout));
        assertTrue(text(option, R.id.option_username).startsWith("用户："));
        // The selected language's button gets the first color and the other button the second.
        assertEquals(Color.parseColor("#59BFEB"), ((ColorDrawable) option.findViewById(R.id.btn_lang_chn).getBackground()).getColor());
        assertEquals(Color.parseColor("#dddddd"), ((ColorDrawable) option.findViewById(R.id.btn_lang_eng).getBackground()).getColor());
        // A newly built MainActivity also uses the stored language, so the choice outlasts the
        // options screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("设置", ((Button) main.findViewById(R.id.option)).getText().toString());

        option = fromMenu(main);
        option.findViewById(R.id.btn_lang_eng).performClick();
        option = show(shadowOf(option).getNextStartedActivity());
        assertEquals("Sign out", text(option, R.id.btn_logout));
        assertEquals(Color.parseColor("#59BFEB"), ((ColorDrawable) option.findViewById(R.id.btn_lang_eng).getBackground()).getColor());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Option", ((Button) main.findViewById(R.id.option)).getText().toString());
    }

    @Test
    public void backupWritesTheContactsVCardsAndUploadsThem() throws Exception {
        // with no contacts there is no file to send, and the upload posts its failure
        Robolectric.setupContentProvider(NoContacts.class, ContactsContract.AUTHORITY);
        signIn();
        OptionActivity option = openOptions();
        // Listening starts before the click so the failure event is caught. next() removes each
        // event it returns.
        Posted posted = listen();
        option.findViewById(R.id.btn_backup).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(posted.next(StatusEvent.class).isSuccess());
        // A failed backup leaves the server's address book unset.
        assertNull(MuseServer.account(EMAIL).addressbook);

        // Registering again replaces the provider under the same authority, and the same screen
        // then retries the backup.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        option.findViewById(R.id.btn_backup).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // The server's stored address book, not an event, marks the upload as done.
        waitFor("the backup's upload", () -> MuseServer.account(EMAIL).addressbook != null);

        // gone is missing because its card could not be opened. The backup skips it and goes on to
        // bob.
        String vcards = Contacts.vcard("ann") + Contacts.vcard("bob");
        assertEquals(vcards, new String(Files.readAllBytes(backupFile().toPath()), StandardCharsets.UTF_8));
        assertArrayEquals(vcards.getBytes(StandardCharsets.UTF_8), MuseServer.account(EMAIL).addressbook);
        assertEquals("Backup created", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoreDownloadsTheBackupAndOpensItAsAVCard() throws Exception {
        // A vCard viewer is registered in the package manager, and the started intent is expected
        // to name its package.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataType("text/x-vcard");
        ComponentName importer = new ComponentName("com.android.contacts", "com.android.contacts.vcard.ImportVCardActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(importer);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(importer, filter);
        byte[] backup = Contacts.vcard("ann").getBytes(StandardCharsets.UTF_8);
        // The backup is on the server before sign-in, so restore must download it.
        MuseServer.account(EMAIL).addressbook = backup;
        signIn();
        final OptionActivity option = openOptions();
        final AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
        option.findViewById(R.id.btn_restore).performClick();
        // Restore opens a new dialog, and comparing against the loading dialog makes sure answer
        // presses the question and not the loading dialog.
        waitFor("the question", () -> ShadowAlertDialog.getLatestAlertDialog() != loading);
        answer(DialogInterface.BUTTON_POSITIVE);
        final Intent[] view = new Intent[1];
        // The assignment keeps the intent, since getNextStartedActivity consumes it while the
        // condition is checked.
        waitFor("the vCard viewer", () -> (view[0] = shadowOf(option).getNextStartedActivity()) != null);

        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        assertEquals("text/x-vcard", view[0].getType());
        assertEquals("com.android.contacts", view[0].getPackage());
        assertEquals(Uri.fromFile(backupFile()), view[0].getData());
        // The file opened by the viewer holds exactly the bytes the server had.
        assertArrayEquals(backup, Files.readAllBytes(backupFile().toPath()));
    }

    @Test
    public void restoreWithoutBackupSaysSo() throws Exception {
        signIn();
        OptionActivity option = openOptions();
        option.findViewById(R.id.btn_restore).performClick();
        // With no address book for the account, restore answers with a toast and asks no question.
        waitFor("the answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals("The backup does not exist", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signOutForgetsTheTokenAndShowsTheForm() throws Exception {
        signIn();
        OptionActivity option = openOptions();
        option.findViewById(R.id.btn_logout).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // Both the stored token and the one in use are cleared.
        assertNull(TokenModel.getInstance().getToken());
        assertNull(MuseApplication.token);
        assertTrue(option.isFinishing());

        Intent intent = shadowOf(option).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        final Activity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        waitFor("sign-in form", () -> login.findViewById(R.id.login_form).isShown());
        // Launching from the start again shows the form and starts nothing, so the removed token
        // stayed removed.
        final Activity again = StartTest.launch();
        waitFor("sign-in form again", () -> again.findViewById(R.id.login_form).isShown());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void answeringNoLeavesEverythingAsItWas() throws Exception {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // A one-byte address book that any backup upload would replace.
        MuseServer.account(EMAIL).addressbook = new byte[] {1};
        signIn();
        final OptionActivity option = openOptions();
        option.findViewById(R.id.btn_logout).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        option.findViewById(R.id.btn_backup).performClick();
        // The backup dialog is kept so the wait can tell when the restore question has replaced
        // it.
        final AlertDialog backup = answer(DialogInterface.BUTTON_NEGATIVE);
        option.findViewById(R.id.btn_restore).performClick();
        waitFor("the restore question", () -> ShadowAlertDialog.getLatestAlertDialog() != backup);
        answer(DialogInterface.BUTTON_NEGATIVE);

        assertNotNull(TokenModel.getInstance().getToken());
        assertArrayEquals(new byte[] {1}, MuseServer.account(EMAIL).addressbook);
        assertFalse(backupFile().exists());
        assertNull(shadowOf(option).getNextStartedActivity());
        assertFalse(option.isFinishing());
    }
}
