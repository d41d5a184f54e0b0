/*
 * Robolectric tests for the pref settings screen, opened from dlist's menu, and for Backup.
 * runTasksInOrder makes AsyncTask work run on the calling thread, so backups and restores finish
 * before the next line. find gets a preference by key from the PreferenceFragment at
 * android.R.id.content, click calls its click listener and idles, and answer fills the latest
 * dialog's text fields and presses OK. The tests cover the toggles, setting and changing the
 * password, a backup then restore round trip, upgrading with no store, a zip path check and
 * failure messages.
 */
package com.welnetec.diaryandnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void runTasksInOrder() {
        // Runnable::run executes each task inline, in the order it was submitted.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** The settings screen as dlist's menu opens it. */
    private pref openSettings() {
        // The screen is reached through the list's act_pref item so it gets the same intent as in
        // the app.
        dlist list = Robolectric.buildActivity(dlist.class).setup().get();
        shadowOf(list).clickMenuItem(R.id.act_pref);
        pref settings = Robolectric.buildActivity(pref.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        return settings;
    }

    private static Preference find(pref settings, String key) {
        // The preferences live in a PreferenceFragment placed at android.R.id.content.
        return ((PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content)).findPreference(key);
    }

    private static void click(pref settings, String key) {
        Preference preference = find(settings, key);
        // Calls the listener directly instead of tapping a view, then idles so any dialog it posts
        // appears.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        ShadowLooper.idleMainLooper();
    }

    private static void answer(String... texts) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        android.view.View view = shadowOf(dialog).getView();
        for (int i = 0; i < texts.length; i++)
            ((EditText) (view instanceof EditText ? view : ((LinearLayout) view).getChildAt(i))).setText(texts[i]);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void qualityAndProtectionToggles() {
        pref settings = openSettings();
        CheckBoxPreference quality = (CheckBoxPreference) find(settings, app.getString(R.string.pref_rquality));
        // The quality change listener writes "recq".
        quality.getOnPreferenceChangeListener().onPreferenceChange(quality, true);
        assertTrue(prefs.getBoolean("recq", false));

        CheckBoxPreference protection = (CheckBoxPreference) find(settings, "pref_protection");
        // Returning false refuses the change while no password is stored, with a toast saying one
        // must be set.
        assertFalse(protection.getOnPreferenceChangeListener().onPreferenceChange(protection, false));
        assertEquals(app.getString(R.string.shouldsetpw), ShadowToast.getTextOfLatestToast());

        prefs.edit().putString("sifre", start.md5("1")).commit();
        protection.getOnPreferenceChangeListener().onPreferenceChange(protection, false);
        // With a password stored, turning protection off sets isPwDisabled.
        assertTrue(prefs.getBoolean("isPwDisabled", false));
    }

    @Test
    public void passwordIsSetThenChangedOnlyWithTheOldOne() {
        pref settings = openSettings();
        click(settings, "pref_pw");
        // With no password yet, the dialog asks for the new one twice.
        answer("4321", "4321");
        assertEquals(start.md5("4321"), prefs.getString("sifre", "nopw"));
        // Setting it starts the start screen.
        assertEquals(start.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Back on the same screen, a change asks for the password just set.
        click(settings, "pref_pw");
        // With a password stored, the first dialog asks for the old one; a wrong answer only shows
        // a toast.
        answer("0000");
        assertEquals(app.getString(R.string.wrongpw), ShadowToast.getTextOfLatestToast());

        click(settings, "pref_pw");
        answer("4321");
        // After the right old password a second dialog asks for the new one twice.
        answer("7777", "7777");
        assertEquals(start.md5("7777"), prefs.getString("sifre", "nopw"));
    }

    @Test
    public void driveBackupThenRestoreBringsBackADeletedDiary() throws Exception {
        diaryData db = new diaryData(app);
        int id = (int) db.addDiary("Kept", "safe", 5, 6, 2024, "", "", "", 0, 1);
        File voice = new File(app.getFilesDir(), "Diary/" + id + "/1.3gpp");
        voice.getParentFile().mkdirs();
        Files.write(voice.toPath(), "voice".getBytes());

        pref settings = openSettings();
        // backup2 makes the backup that restore2 later lists; diary and voice file are then
        // removed so only a restore can bring them back.
        click(settings, "backup2");
        db.deleteDiary(id);
        voice.delete();

        click(settings, "restore2");
        Intent pick = shadowOf(app).getNextStartedActivity();
        // restore2 starts gDriveFileList; the test builds it from that intent and sets pref as
        // caller so its result has somewhere to go.
        gDriveFileList files = Robolectric.buildActivity(gDriveFileList.class, pick).setup().get();
        shadowOf(files).setCallingActivity(new ComponentName(app, pref.class));
        ListView listView = files.findViewById(R.id.listViewResults);
        // Only the one backup just made is listed; picking it ends the picker with RESULT_OK.
        assertEquals(1, listView.getCount());
        listView.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(files).getResultCode());

        // Hands the picker's result back to pref as the system would.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, shadowOf(files).getResultIntent());
        ShadowLooper.idleMainLooper();
        // A good restore opens the list, and both the row and the voice file's bytes are back.
        assertEquals(dlist.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Kept", new diaryData(app).diaryDetail(id).get("title"));
        assertEquals("voice", new String(Files.readAllBytes(voice.toPath())));
    }

    @Test
    public void upgradeWithoutAStoreEndsUnpaid() {
        click(openSettings(), "pref_upgradepro");
        Intent upgrade = shadowOf(app).getNextStartedActivity();
        // The upgrade item opens dlist with showBilling set to 1.
        assertEquals(1, upgrade.getIntExtra("showBilling", 0));
        dlist list = Robolectric.buildActivity(dlist.class, upgrade).setup().get();
        ShadowLooper.idleMainLooper();
        // With no store in the test environment the billing client never gets ready, and nothing
        // more is started.
        assertFalse(list.mBillingClient.isReady());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void unzipRefusesAnEntryOutsideItsTarget() throws IOException {
        File zip = new File(app.getFilesDir(), "evil.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The entry name climbs out of the target folder with "../".
            out.putNextEntry(new ZipEntry("../outside"));
            out.write(1);
        }
        File target = new File(app.getFilesDir(), "target");
        try {
            // unzip must throw IOException for that entry and write nothing outside the target.
            Backup.unzip(zip, target);
            fail();
        } catch (IOException expected) {
            assertFalse(new File(app.getFilesDir(), "outside").exists());
        }
    }

    @Test
    public void failedBackupOrRestoreTellsSoAndKeepsTheDiaries() throws IOException {
        // With no backup file, restore only shows a toast and starts nothing.
        new Backup(app).RestoreBackup();
        assertEquals("Backup file not found", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        new Backup(app).CreateBackup(); // no Diary or backup folder yet
        ShadowLooper.idleMainLooper();
        assertEquals("Backup failed", ShadowToast.getTextOfLatestToast());

        // An archive cut short, as by a broken download, fails midway and leaves the diaries as they were.
        int id = (int) new diaryData(app).addDiary("Kept", "safe", 5, 6, 2024, "", "", "", 0, 1);
        File voice = new File(app.getFilesDir(), "Diary/" + id + "/1.3gpp");
        voice.getParentFile().mkdirs();
        Files.write(voice.toPath(), "voice".getBytes());
        // The backup folder is made first so this CreateBackup can succeed.
        new File(app.getFilesDir(), "backup").mkdirs();
        Backup backup = new Backup(openSettings());
        backup.CreateBackup();
        ShadowLooper.idleMainLooper();
        // getFilePath gives the archive CreateBackup just wrote.
        byte[] archive = Files.readAllBytes(new File(backup.getFilePath()).toPath());
        File cut = new File(app.getFilesDir(), "restore/voicediary.bckp");
        cut.getParentFile().mkdirs();
        // Half the archive's bytes go to restore/voicediary.bckp, the file RestoreBackup reads
        // here.
        Files.write(cut.toPath(), Arrays.copyOf(archive, archive.length / 2));
        backup.RestoreBackup();
        ShadowLooper.idleMainLooper();
        // The restore fails with a toast, and the diary row and voice file stay as they were.
        assertEquals("Restore failed", ShadowToast.getTextOfLatestToast());
        assertEquals("Kept", new diaryData(app).diaryDetail(id).get("title"));
        assertEquals("voice", new String(Files.readAllBytes(voice.toPath())));
    }
}
