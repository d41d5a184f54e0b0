package com.welnetec.diaryandnotes;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.IOException;

/**
 * Backs the diary archive up to Google Drive and restores it from there. A backup runs
 * Backup.CreateBackup and uploads backup/voicediary.bckp as a new file; a restore lets the user
 * pick a file in gDriveFileList, whose DriveId the activity hands to mOpenItemTaskSource, then
 * downloads it to restore/voicediary.bckp and runs Backup.RestoreBackup.
 */
public class RemoteBackup {
    private static final String TAG = "RemoteBackup";
    private final Activity activity;
    public TaskCompletionSource<DriveId> mOpenItemTaskSource;

    public RemoteBackup(Activity activity) {
        this.activity = activity;
    }

    public void connectToDrive(boolean backup) {
        if (backup)
            uploadBackup();
        else
            pickBackup();
    }

    private void uploadBackup() {
        new File(activity.getFilesDir(), "backup").mkdirs();
        new File(activity.getFilesDir(), "Diary").mkdirs();
        final Backup backup = new Backup(activity);
        // If writing the archive fails, no earlier archive is left to be uploaded in its place.
        new File(backup.getFilePath()).delete();
        backup.CreateBackup();
        // AsyncTask runs its tasks one at a time, so the archive is written before this starts.
        new AsyncTask<Void, Void, DriveId>() {
            @Override
            protected DriveId doInBackground(Void... params) {
                try {
                    return Drive.createFile(activity, "voicediary.bckp", new File(backup.getFilePath()));
                } catch (IOException e) {
                    Log.e(TAG, "Backup upload failed", e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(DriveId driveId) {
                if (driveId != null)
                    Toast.makeText(activity, activity.getString(R.string.backuptogd) + ": " + driveId.getTitle(), Toast.LENGTH_SHORT).show();
            }
        }.execute();
    }

    private void pickBackup() {
        mOpenItemTaskSource = new TaskCompletionSource<DriveId>();
        mOpenItemTaskSource.getTask().addOnSuccessListener(new OnSuccessListener<DriveId>() {
            @Override
            public void onSuccess(DriveId driveId) {
                File restore = new File(activity.getFilesDir(), "restore");
                restore.mkdirs();
                try {
                    Drive.download(activity, driveId, new File(restore, "voicediary.bckp"));
                    new Backup(activity).RestoreBackup();
                } catch (IOException e) {
                    Log.e(TAG, "Restore download failed", e);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, "No backup picked", e);
            }
        });
        activity.startActivityForResult(new Intent(activity, gDriveFileList.class), pref.REQUEST_CODE_OPENING);
    }
}
