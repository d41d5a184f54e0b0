/*
 * Loads one diary into the editor fields, or prepares a new one dated today, and writes it back
 * through diaryData. diary_id is the shared state: -1 means the diary is not stored yet, and the
 * first save, or any action that needs an id such as recording or picking a colour, inserts the
 * diary and keeps the new id so later saves update that row. Mood is held as -2 to 2 and shown by
 * dimming every face but the picked one. Voice notes are read from the diary's folder and reread
 * in onDismiss.
 */
package com.welnetec.diaryandnotes;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;

/**
 * The diary editor: title, content, mood and colour of one diary, and its voice notes. Opened
 * with the extra diary_id it edits that diary, without it it starts a new one dated today.
 */
public class showDiary extends AppCompatActivity implements DialogInterface.OnDismissListener {

    diaryData db;
    /**
     * -1 marks a diary not yet in the database; save replaces it with the id that addDiary
     * returns.
     */
    int diary_id = -1;
    /**
     * d_month is kept as 1 to 12, as stored; mood runs from -2 to 2 and starts at 0 for a new
     * diary.
     */
    int d_day, d_month, d_year, mood;
    /**
     * photos, sounds and gps pass through from the stored row unchanged, and a new diary saves
     * them as empty strings.
     */
    String photos = "", sounds = "", gps = "";
    EditText etTitle, etContent;
    RecyclerView rvvoice;
    /**
     * Index i of moodViews is mood i - 2: ivM_2 at index 0 is -2 and ivM2 at index 4 is 2.
     */
    final int[] moodViews = {R.id.ivM_2, R.id.ivM_1, R.id.ivM0, R.id.ivM1, R.id.ivM2};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_diary);
        db = new diaryData(this);
        etTitle = findViewById(R.id.etTitle);
        etContent = findViewById(R.id.cvtvcont);
        rvvoice = findViewById(R.id.rvvoice);
        rvvoice.setLayoutManager(new LinearLayoutManager(this));

        diary_id = getIntent().getIntExtra("diary_id", -1);
        if (diary_id == -1) {
            Calendar today = Calendar.getInstance();
            d_day = today.get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH runs from 0 to 11, so 1 is added to match the stored 1 to 12.
            d_month = today.get(Calendar.MONTH) + 1;
            d_year = today.get(Calendar.YEAR);
        } else {
            HashMap<String, String> detail = db.diaryDetail(diary_id);
            etTitle.setText(detail.get("title"));
            etContent.setText(detail.get("content"));
            d_day = Integer.parseInt(detail.get("d_day"));
            d_month = Integer.parseInt(detail.get("d_month"));
            d_year = Integer.parseInt(detail.get("d_year"));
            photos = detail.get("photos");
            sounds = detail.get("sounds");
            gps = detail.get("gps");
            mood = Integer.parseInt(detail.get("mood"));
            loadVoices();
        }
        ((TextView) findViewById(R.id.showDate)).setText(d_day + "/" + d_month + "/" + d_year);

        for (int i = 0; i < moodViews.length; i++) {
            // picked is fixed per view as i - 2; the final copy is what the listener captures.
            final int picked = i - 2;
            findViewById(moodViews[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mood = picked;
                    showMood();
                }
            });
        }
        showMood();

        findViewById(R.id.fab_add_rec).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without RECORD_AUDIO, the permission is requested with code 1, and the recorder
                // opens from onRequestPermissionsResult once it is granted.
                if (ContextCompat.checkSelfPermission(showDiary.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
                    showRecorder();
                else
                    ActivityCompat.requestPermissions(showDiary.this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
            }
        });
    }

    private void showMood() {
        for (int i = 0; i < moodViews.length; i++)
            findViewById(moodViews[i]).setAlpha(i - 2 == mood ? 1f : 0.3f);
    }

    void save() {
        String title = etTitle.getText().toString();
        String content = etContent.getText().toString();
        // Only the first save of a new diary inserts; the returned id is cast to int and kept, so
        // every later save updates.
        if (diary_id == -1)
            diary_id = (int) db.addDiary(title, content, d_day, d_month, d_year, photos, sounds, gps, 0, mood);
        else
            db.updateDiary(diary_id, title, content, d_day, d_month, d_year, photos, sounds, gps, mood);
    }

    private void showRecorder() {
        // The recorder gets diary_id as an argument, so a new diary is saved first to have a real
        // id.
        if (diary_id == -1)
            save();
        recordFragment recorder = new recordFragment();
        Bundle args = new Bundle();
        args.putInt("diary_id", diary_id);
        recorder.setArguments(args);
        recorder.show(getSupportFragmentManager(), "record");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not checked; if the first result is granted, the recorder opens.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            showRecorder();
    }

    /** The recordings of this diary, <filesDir>/Diary/<id>/<n>.3gpp, in the order of n. */
    void loadVoices() {
        ArrayList<String> paths = new ArrayList<String>();
        File dir = new File(getFilesDir(), "Diary/" + diary_id);
        String[] names = dir.list();
        // dir.list returns null when the folder does not exist, which leaves an empty list.
        if (names != null) {
            // "10.3gpp" comes after "9.3gpp": shorter names first.
            Arrays.sort(names, Comparator.comparing(String::length).thenComparing(Comparator.naturalOrder()));
            for (String name : names)
                if (name.endsWith(".3gpp"))
                    paths.add(new File(dir, name).getPath());
        }
        rvvoice.setAdapter(new rvVoice(paths, rvvoice));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Any dismissal reported to this activity rereads the folder, so a note recorded just now
        // appears.
        loadVoices();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_show_diary, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            save();
            finish();
            return true;
        }
        if (item.getItemId() == R.id.act_color) {
            final String[] colors = getResources().getStringArray(R.array.colors);
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.pickcolor))
                    .setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, colors) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View row = super.getView(position, convertView, parent);
                            // Each row is tinted with its own colour string, which must be a value
                            // that Color.parseColor accepts.
                            row.setBackgroundColor(Color.parseColor(colors[position]));
                            return row;
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // updateColorDiary needs a stored row, so a new diary is inserted
                            // first; the colour is stored as the picked index which.
                            if (diary_id == -1)
                                save();
                            db.updateColorDiary(diary_id, which);
                        }
                    })
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
