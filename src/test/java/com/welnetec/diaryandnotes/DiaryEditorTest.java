/*
 * Robolectric tests that drive the diary editor, showDiary, the way a user reaches it from the
 * dlist screen, then check the result through fresh list rows, diaryData and the "backup" shared
 * preferences. Each test gets a new list in openList; openEditor replays the intent dlist fired
 * for a new or a tapped diary, so showDiary gets the same extras it would in the app. Recording
 * tests go through recordFragment, and two shadow classes replace MediaRecorder's start and stop
 * to make them fail. Voice note tests seed files and ShadowMediaPlayer durations through
 * diaryWithVoices, then use rvVoice's list, share, delete and playback.
 */
package com.welnetec.diaryandnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DiaryEditorTest {
    /**
     * The Robolectric application, shared by diaryData, preferences and the record of started
     * activities, so what one screen writes the others can read.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The controller is kept, not just the activity, so helpers can pause and resume the list.
     */
    private ActivityController<dlist> list;

    @Before
    public void openList() {
        // setup runs the list through create, start and resume, so its views and adapter exist
        // before any test runs.
        list = Robolectric.buildActivity(dlist.class).setup();
    }

    /** Opens the editor as dlist does: add_fab for a new diary, a tap on a row for an existing one. */
    private showDiary openEditor(int row) {
        // A negative row stands for "new diary" and clicks the add button instead of a row.
        if (row < 0) {
            list.get().findViewById(R.id.add_fab).performClick();
        } else {
            // Pause then resume before the tap; the tests rely on this pass to show diaries added
            // straight through diaryData after setup.
            list.pause().resume();
            ListView listView = list.get().findViewById(R.id.listView);
            // Position and id are both the row index here, with no row view passed.
            listView.performItemClick(null, row, row);
        }
        // Pops the intent dlist just started, so the editor is built with exactly those extras.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(showDiary.class, intent).setup().get();
    }

    /**
     * Builds a fresh row view from the adapter instead of reading a child of the ListView, so no
     * layout pass is needed to see it.
     */
    private View listRow(int position) {
        list.pause().resume();
        ListView listView = list.get().findViewById(R.id.listView);
        return listView.getAdapter().getView(position, null, listView);
    }

    /**
     * Fills title and content, taps one of the mood image views, then saves through the action_add
     * menu item.
     */
    private void write(showDiary editor, String title, String content, int moodView) {
        ((EditText) editor.findViewById(R.id.etTitle)).setText(title);
        ((EditText) editor.findViewById(R.id.cvtvcont)).setText(content);
        editor.findViewById(moodView).performClick();
        shadowOf(editor).clickMenuItem(R.id.action_add);
    }

    @Test
    public void newDiaryShowsInTheList() {
        showDiary editor = openEditor(-1);
        write(editor, "First day", "Hello", R.id.ivM2);
        // Saving closes the editor.
        assertTrue(editor.isFinishing());
        assertEquals("First day", ((TextView) listRow(0).findViewById(R.id.tv_tit)).getText().toString());
        // The ivM2 view is stored as mood "2".
        assertEquals("2", new diaryData(app).diaries().get(0).get("mood"));
    }

    @Test
    public void editChangesTitleContentAndMood() {
        // Day 1, month 2, year 2024; the later checks show an edit keeps the "s" sounds field and
        // month 2 from this row.
        new diaryData(app).addDiary("Old", "old text", 1, 2, 2024, "p", "s", "g", 0, 0);
        showDiary editor = openEditor(0);
        assertEquals("Old", ((EditText) editor.findViewById(R.id.etTitle)).getText().toString());
        write(editor, "New", "new text", R.id.ivM_1);
        // diary_id holds the id of the diary the editor opened, used here to read it back.
        HashMap<String, String> detail = new diaryData(app).diaryDetail(editor.diary_id);
        assertEquals("New", detail.get("title"));
        assertEquals("new text", detail.get("content"));
        // The ivM_1 view is stored as "-1".
        assertEquals("-1", detail.get("mood"));
        assertEquals("s", detail.get("sounds"));
        assertEquals("2", detail.get("d_month"));
    }

    @Test
    public void pickedColourShowsInTheRow() {
        new diaryData(app).addDiary("Red", "", 1, 2, 2024, "", "", "", 0, 0);
        showDiary editor = openEditor(0);
        // The colour menu item opens a list dialog; clickOnItem(1) picks its second entry.
        shadowOf(editor).clickMenuItem(R.id.act_color);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        String[] colors = app.getResources().getStringArray(R.array.colors);
        CardView card = listRow(0).findViewById(R.id.cvphoto);
        // The row's card should carry entry 1 of R.array.colors, parsed, as its default background
        // colour.
        assertEquals(Color.parseColor(colors[1]), card.getCardBackgroundColor().getDefaultColor());
    }

    /**
     * Needs RECORD_AUDIO granted first: without it no "record" fragment is shown and the lookup
     * below returns null. Idling the main looper lets the fragment commit so findFragmentByTag
     * finds it; the fab_rec tap then starts recording.
     */
    private recordFragment record(showDiary editor) {
        editor.findViewById(R.id.fab_add_rec).performClick();
        ShadowLooper.idleMainLooper();
        recordFragment recorder = (recordFragment) editor.getSupportFragmentManager().findFragmentByTag("record");
        recorder.getView().findViewById(R.id.fab_rec).performClick();
        return recorder;
    }

    @Test
    public void recordingGoesToTheNextFreeFileAndIsLogged() throws Exception {
        showDiary editor = openEditor(-1);
        editor.findViewById(R.id.fab_add_rec).performClick();
        // Without the permission, the first tap only asks for RECORD_AUDIO and shows no recorder.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(editor).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("record"));

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        recordFragment recorder = record(editor);
        int id = editor.diary_id;
        // Each diary's voice files live under files/Diary/<id>.
        File dir = new File(app.getFilesDir(), "Diary/" + id);
        // With no file yet, the recorder writes to 1.3gpp.
        assertEquals(new File(dir, "1.3gpp").getPath(), shadowOf(recorder.mRecorder).getOutputPath());
        // Starting a recording appends "<id>/1.3gpp-1," to the "files" entry of the "backup"
        // preferences.
        assertEquals(id + "/1.3gpp-1,", app.getSharedPreferences("backup", Context.MODE_PRIVATE).getString("files", ""));

        recorder.getView().findViewById(R.id.fab_rec).performClick();
        ShadowLooper.idleMainLooper();
        // Once stopped, no further progress updates stay queued on the fragment's handler.
        assertFalse(recorder.handler.hasCallbacks(recorder.update_runnable));
        // The shadow recorder writes no file, so the test makes 1.3gpp itself; createNewFile
        // returning true shows it didn't exist. The next recording must then move on to 2.3gpp.
        assertTrue(new File(dir, "1.3gpp").createNewFile());
        recorder = record(editor);
        assertEquals(new File(dir, "2.3gpp").getPath(), shadowOf(recorder.mRecorder).getOutputPath());
    }

    /** A microphone that another app holds. */
    @Implements(MediaRecorder.class)
    public static class BusyMicrophone extends ShadowMediaRecorder {
        /**
         * Throwing from start lets the test check that the fragment undoes its setup when
         * recording can't begin.
         */
        @Implementation
        protected void start() {
            throw new IllegalStateException("start failed");
        }
    }

    /** A recording stopped before any sound was taken. */
    @Implements(MediaRecorder.class)
    public static class NothingRecorded extends ShadowMediaRecorder {
        /**
         * Throwing from stop checks that the recorder is still released on a stop that fails.
         */
        @Implementation
        protected void stop() {
            throw new RuntimeException("stop failed");
        }
    }

    @Test
    @Config(shadows = BusyMicrophone.class)
    public void aRecordingThatCannotStartIsNeitherShownNorLogged() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        recordFragment recorder = record(openEditor(-1));
        FloatingActionButton button = recorder.getView().findViewById(R.id.fab_rec);
        // After a failed start the button still shows the microphone icon, not the stop icon.
        assertEquals(R.drawable.microphone, shadowOf(button.getDrawable()).getCreatedFromResId());
        // The recorder field is cleared, no update is scheduled and nothing is logged for backup.
        assertNull(recorder.mRecorder);
        assertFalse(recorder.handler.hasCallbacks(recorder.update_runnable));
        assertEquals("", app.getSharedPreferences("backup", Context.MODE_PRIVATE).getString("files", ""));
    }

    @Test
    @Config(shadows = NothingRecorded.class)
    public void aRecordingStoppedAtOnceStillFreesTheMicrophone() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        recordFragment recorder = record(openEditor(-1));
        // The instance is kept before the stop tap so its state can be read after the fragment is
        // done with it.
        MediaRecorder microphone = recorder.mRecorder;
        recorder.getView().findViewById(R.id.fab_rec).performClick();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(microphone).getState());
    }

    /** A diary with two voice notes, 1:05 and 0:04 long, opened from the list; returns its id. */
    private int diaryWithVoices() throws Exception {
        // addDiary returns a long row id, narrowed here to int for the folder name.
        int id = (int) new diaryData(app).addDiary("Voice", "", 1, 2, 2024, "", "", "", 0, 0);
        File dir = new File(app.getFilesDir(), "Diary/" + id);
        dir.mkdirs();
        // Durations in milliseconds: 65000 ms is 1:05 and 4000 ms is 0:04.
        int[] lengths = {65000, 4000};
        for (int i = 0; i < 2; i++) {
            File file = new File(dir, (i + 1) + ".3gpp");
            assertTrue(file.createNewFile());
            // Registers each file's duration with ShadowMediaPlayer, with no preparation delay, so
            // a player given that path reports it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(lengths[i], 0));
        }
        return id;
    }

    @Test
    public void voiceNotesAreListedDeletedAndShared() throws Exception {
        int id = diaryWithVoices();
        File dir = new File(app.getFilesDir(), "Diary/" + id);
        showDiary editor = openEditor(0);
        RecyclerView voices = editor.findViewById(R.id.rvvoice);
        // Idling lets the RecyclerView lay out its rows before they are read.
        ShadowLooper.idleMainLooper();
        assertEquals(2, voices.getAdapter().getItemCount());
        View first = voices.getChildAt(0);
        // The first note's 65000 ms shows as minutes and two-digit seconds, "1:05".
        assertEquals("1:05", ((TextView) first.findViewById(R.id.current)).getText().toString());

        // Sharing wraps the send intent in a chooser; the inner intent carries an audio type and a
        // content Uri as its stream.
        first.findViewById(R.id.ibShare).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/*", share.getType());
        Uri copy = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", copy.getScheme());
        assertEquals("audio/mpeg", app.getContentResolver().getType(copy)); // the app's provider serves it
        // The shared audio is a copy written to VoiceDiary.mp3 in external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "VoiceDiary.mp3").exists());

        // The first row's player is kept to check it is freed once the list rebinds.
        MediaPlayer before = ((rvVoice) voices.getAdapter()).players.get(0);

        // A long press on the row asks first; the positive button deletes the note.
        first.findViewById(R.id.lls).performLongClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(new File(dir, "1.3gpp").exists());
        assertEquals(1, voices.getAdapter().getItemCount());
        // END is the state of a released MediaPlayer.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(before).getState()); // rebinding freed it
        // Deleting logs "<id>/1.3gpp-4," as the only entry, since this test recorded nothing.
        assertEquals(id + "/1.3gpp-4,", app.getSharedPreferences("backup", Context.MODE_PRIVATE).getString("files", ""));
    }

    /** SeekBarHandler runs on its own thread: let the main looper take what it posts until done holds. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 20 ms, about four seconds, before the final assert fails.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void tapsSwitchAndStopNotesWhileTheBarFollows() throws Exception {
        // AsyncTask work runs on real background threads instead of Robolectric's paused executor,
        // so updates arrive while the test idles.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool());
        diaryWithVoices();
        RecyclerView voices = openEditor(0).findViewById(R.id.rvvoice);
        ShadowLooper.idleMainLooper();
        rvVoice.ViewHolder first = (rvVoice.ViewHolder) voices.findViewHolderForAdapterPosition(0);
        rvVoice.ViewHolder second = (rvVoice.ViewHolder) voices.findViewHolderForAdapterPosition(1);

        // Tapping a note plays it; rvVoice.PlayingMp holds the player now playing.
        first.btn.performClick();
        rvVoice.VoicePlayer firstPlayer = rvVoice.PlayingMp;
        assertTrue(firstPlayer.isPlaying());
        assertEquals(R.drawable.ic_stop_black_48dp, shadowOf(first.btn.getDrawable()).getCreatedFromResId());
        // Moves the main looper's clock three seconds so the shadow player's position can pass
        // 3000 ms.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        idleUntil(() -> first.seekbar.getProgress() >= 3000);

        // Tapping another note stops the first one, starts the second and sends the first bar back
        // to 0.
        second.btn.performClick();
        assertFalse(firstPlayer.isPlaying());
        assertTrue(rvVoice.PlayingMp.isPlaying());
        idleUntil(() -> first.seekbar.getProgress() == 0);

        // Tapping the playing note again stops it, puts back the play icon and rewinds it to
        // position 0.
        second.btn.performClick();
        assertFalse(rvVoice.PlayingMp.isPlaying());
        idleUntil(() -> shadowOf(second.btn.getDrawable()).getCreatedFromResId() == R.drawable.ic_play_arrow_black_48dp);
        assertEquals(0, rvVoice.PlayingMp.getCurrentPosition());
    }
}
