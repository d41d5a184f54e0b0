package com.welnetec.diaryandnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class DiaryEditorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<dlist> list;

    @Before
    public void openList() {
        list = Robolectric.buildActivity(dlist.class).setup();
    }

    /** Opens the editor as dlist does: add_fab for a new diary, a tap on a row for an existing one. */
    private showDiary openEditor(int row) {
        if (row < 0) {
            list.get().findViewById(R.id.add_fab).performClick();
        } else {
            list.pause().resume();
            ListView listView = list.get().findViewById(R.id.listView);
            listView.performItemClick(null, row, row);
        }
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(showDiary.class, intent).setup().get();
    }

    private View listRow(int position) {
        list.pause().resume();
        ListView listView = list.get().findViewById(R.id.listView);
        return listView.getAdapter().getView(position, null, listView);
    }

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
        assertTrue(editor.isFinishing());
        assertEquals("First day", ((TextView) listRow(0).findViewById(R.id.tv_tit)).getText().toString());
        assertEquals("2", new diaryData(app).diaries().get(0).get("mood"));
    }

    @Test
    public void editChangesTitleContentAndMood() {
        new diaryData(app).addDiary("Old", "old text", 1, 2, 2024, "p", "s", "g", 0, 0);
        showDiary editor = openEditor(0);
        assertEquals("Old", ((EditText) editor.findViewById(R.id.etTitle)).getText().toString());
        write(editor, "New", "new text", R.id.ivM_1);
        HashMap<String, String> detail = new diaryData(app).diaryDetail(editor.diary_id);
        assertEquals("New", detail.get("title"));
        assertEquals("new text", detail.get("content"));
        assertEquals("-1", detail.get("mood"));
        assertEquals("s", detail.get("sounds"));
        assertEquals("2", detail.get("d_month"));
    }

    @Test
    public void pickedColourShowsInTheRow() {
        new diaryData(app).addDiary("Red", "", 1, 2, 2024, "", "", "", 0, 0);
        showDiary editor = openEditor(0);
        shadowOf(editor).clickMenuItem(R.id.act_color);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        String[] colors = app.getResources().getStringArray(R.array.colors);
        CardView card = listRow(0).findViewById(R.id.cvphoto);
        assertEquals(Color.parseColor(colors[1]), card.getCardBackgroundColor().getDefaultColor());
    }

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
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(editor).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("record"));

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        recordFragment recorder = record(editor);
        int id = editor.diary_id;
        File dir = new File(app.getFilesDir(), "Diary/" + id);
        assertEquals(new File(dir, "1.3gpp").getPath(), shadowOf(recorder.mRecorder).getOutputPath());
        assertEquals(id + "/1.3gpp-1,", app.getSharedPreferences("backup", 0).getString("files", ""));

        recorder.getView().findViewById(R.id.fab_rec).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(new File(dir, "1.3gpp").createNewFile());
        recorder = record(editor);
        assertEquals(new File(dir, "2.3gpp").getPath(), shadowOf(recorder.mRecorder).getOutputPath());
    }

    @Test
    public void voiceNotesAreListedDeletedAndShared() throws Exception {
        int id = (int) new diaryData(app).addDiary("Voice", "", 1, 2, 2024, "", "", "", 0, 0);
        File dir = new File(app.getFilesDir(), "Diary/" + id);
        dir.mkdirs();
        for (String name : new String[]{"1.3gpp", "2.3gpp"}) {
            File file = new File(dir, name);
            assertTrue(file.createNewFile());
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(65000, 0));
        }
        showDiary editor = openEditor(0);
        RecyclerView voices = editor.findViewById(R.id.rvvoice);
        ShadowLooper.idleMainLooper();
        assertEquals(2, voices.getAdapter().getItemCount());
        View first = voices.getChildAt(0);
        assertEquals("1:05", ((TextView) first.findViewById(R.id.current)).getText().toString());

        first.findViewById(R.id.ibShare).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("audio/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "VoiceDiary.mp3").exists());

        first.findViewById(R.id.lls).performLongClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(new File(dir, "1.3gpp").exists());
        assertEquals(1, voices.getAdapter().getItemCount());
        assertEquals(id + "/1.3gpp-4,", app.getSharedPreferences("backup", 0).getString("files", ""));
    }
}
