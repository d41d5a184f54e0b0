/*
 * Lists the backup files returned by Drive.files, most recently modified first, each row showing
 * the title and a localized date and time. files and rows are built in the same order, so a tapped
 * row's position picks the matching DriveId to return to the caller.
 */
package com.welnetec.diaryandnotes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveId;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The backup files on Google Drive, newest first. Started for a result, a tapped file is
 * returned as the extra response_drive_id.
 */
public class gDriveFileList extends AppCompatActivity {

    List<DriveId> files;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_drive_file_list);
        files = Drive.files(this);
        // The list is sorted in place, by getModified descending, before any rows are built from
        // it.
        files.sort(Comparator.comparingLong(DriveId::getModified).reversed());
        ArrayList<String> rows = new ArrayList<String>();
        for (DriveId file : files)
            rows.add(file.getTitle() + "\n" + DateFormat.getDateTimeInstance().format(new Date(file.getModified())));

        ListView listView = findViewById(R.id.listViewResults);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When started without startActivityForResult there is no caller, so a tap does
                // nothing.
                if (getCallingActivity() == null)
                    return;
                setResult(RESULT_OK, new Intent().putExtra("response_drive_id", files.get(position)));
                // finish delivers RESULT_OK and the DriveId to the calling activity.
                finish();
            }
        });
    }
}
