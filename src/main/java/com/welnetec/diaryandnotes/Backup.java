/*
 * Packs the app's Diary folder, together with a copy of the diary database, into one zip archive,
 * and unpacks such an archive back into place. CreateBackup and RestoreBackup each run their file
 * work on an AsyncTask and report the outcome by toast in onPostExecute. Both rely on the static
 * helpers for zipping, unzipping, copying and recursive deletion. The database travels inside the
 * archive as the file Diary/log, so backup must copy it there before zipping and restore must move
 * it back after unpacking. Backups are written under files/backup while restores read from
 * files/restore, so an archive must be placed in the restore folder before it can be restored.
 */
package com.welnetec.diaryandnotes;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class Backup {
    private Context context;
    /**
     * Restore reads from files/restore, not from the backup folder that CreateBackup writes to;
     * the two paths differ only in that folder name.
     */
    String defaultrestorepath;
    String defaultbackuppath;

    private Context getContext() {
        return this.context;
    }

    public Backup(Context ctx) {
        this.context = ctx;
        this.defaultrestorepath = getContext().getFilesDir().toString() + "/restore/voicediary.bckp";
        this.defaultbackuppath = getContext().getFilesDir().toString() + "/backup/voicediary.bckp";
    }

    /**
     * Returns true as soon as the task is queued. Whether the archive was actually written is
     * shown in a toast, not returned.
     */
    public boolean CreateBackup() {
        class BackupThread extends AsyncTask<Void, Void, Boolean> {
            @Override
            protected Boolean doInBackground(Void... params) {
                // Copy the database into the diary folder so it ends up in the archive
                try {
                    // The database copy (from the context's path of diary.db) goes into Diary/log so
                    // that zipping the Diary folder carries it along. If the copy fails, no archive is
                    // written: restoring one without the database would drop the current one.
                    copyFileUsingFileStreams(getContext().getDatabasePath(diaryData.db_name), new File(getContext().getFilesDir().toString() + "/Diary/log"));
                } catch (Exception e) {
                    Log.e("ZIPP", e.toString());
                    return false;
                }
                // zipFileAtPath returns false if files/backup does not exist, because
                // FileOutputStream then throws inside it and the exception is caught there.
                return zipFileAtPath(getContext().getFilesDir().toString() + "/Diary", defaultbackuppath);
            }

            @Override
            protected void onPostExecute(Boolean written) {
                Toast.makeText(getContext(), written ? defaultbackuppath : "Backup failed", Toast.LENGTH_LONG).show();
            }
        }
        new BackupThread().execute();
        return true;
    }

    public boolean RestoreBackup() {
        final File bckp = new File(this.defaultrestorepath);
        // When the archive is missing no task is started, yet the method still returns true below.
        if (!bckp.exists()) {
            Toast.makeText(getContext(), "Backup file not found", Toast.LENGTH_SHORT).show();
        } else {
            class RestoreThread extends AsyncTask<Void, Void, Boolean> {
                @Override
                protected Boolean doInBackground(Void... params) {
                    boolean restored = false;
                    try {
                        // The order matters. The archive is unpacked into restore/unpacked first, so
                        // that a corrupt one throws before anything is removed. Then the old Diary
                        // folder and database are removed, the unpacked Diary folder is moved into
                        // filesDir, and Diary/log is moved to the context's database path of
                        // diary.db. renameTo reports failure by returning false, not by throwing.
                        File unpacked = new File(getContext().getFilesDir().toString() + "/restore/unpacked");
                        // A leftover unpacked folder from an earlier restore is cleared first, so
                        // its files cannot mix with this archive's.
                        deleteDirectory(unpacked);
                        unzip(bckp, unpacked);
                        deleteDirectory(new File(getContext().getFilesDir().toString() + "/Diary"));
                        File tmp = getContext().getDatabasePath(diaryData.db_name);
                        if (tmp.exists()) {
                            tmp.delete();
                        }
                        // Archive entries are named /Diary/... (see zipFileAtPath), so unzip has
                        // placed them under unpacked/Diary, which is what gets moved here.
                        new File(unpacked, "Diary").renameTo(new File(getContext().getFilesDir().toString() + "/Diary"));
                        restored = new File(getContext().getFilesDir().toString() + "/Diary/log").renameTo(tmp);
                    } catch (Exception e) {
                        Log.e("ZIPP", e.toString());
                    }
                    // The list activity is started from the worker thread whether or not the
                    // restore succeeded; restored only decides which toast is shown.
                    context.startActivity(new Intent(context, dlist.class));
                    return restored;
                }

                @Override
                protected void onPostExecute(Boolean restored) {
                    // Shown here: a toast can't be made on the worker thread.
                    Toast.makeText(getContext(), restored ? "Geri Yükleme Tamamlandı." : "Restore failed", Toast.LENGTH_LONG).show();
                }
            }
            new RestoreThread().execute();
        }
        return true;
    }

    /**
     * Each entry name is resolved against targetDir, and its canonical path must equal targetDir
     * or lie beneath it, or an IOException ends the unpacking. Files already written by then stay
     * on disk.
     */
    public static void unzip(File zipFile, File targetDir) throws IOException {
        FileInputStream fis = new FileInputStream(zipFile);
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
        try {
            byte[] buffer = new byte[8192];
            String targetPath = targetDir.getCanonicalPath();
            while (true) {
                ZipEntry ze = zis.getNextEntry();
                if (ze == null) {
                    return;
                }
                File file = new File(targetDir, ze.getName());
                String filePath = file.getCanonicalPath();
                if (!filePath.equals(targetPath) && !filePath.startsWith(targetPath + File.separator)) {
                    throw new IOException("Entry is outside of the target directory: " + ze.getName());
                }
                // For a file entry its parent directory is created on demand, so archives that
                // hold no directory entries still unpack.
                File dir = ze.isDirectory() ? file : file.getParentFile();
                if (dir.isDirectory() || dir.mkdirs()) {
                    if (!ze.isDirectory()) {
                        FileOutputStream fos = new FileOutputStream(file);
                        try {
                            while (true) {
                                // zis.read returns -1 at the end of the current entry, not of the
                                // whole archive, so the outer loop moves on to the next entry.
                                int count = zis.read(buffer);
                                if (count == -1) {
                                    break;
                                }
                                fos.write(buffer, 0, count);
                            }
                        } finally {
                            fos.close();
                        }
                    }
                } else {
                    throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
                }
            }
        } finally {
            zis.close();
        }
    }

    /**
     * A folder is added recursively, with entry names relative to the folder's parent; a single
     * file becomes one entry named after its last path component. Any exception is printed and
     * turned into false.
     */
    public boolean zipFileAtPath(String sourcePath, String toLocation) {
        File sourceFile = new File(sourcePath);
        try {
            FileOutputStream dest = new FileOutputStream(toLocation);
            ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(dest));
            if (sourceFile.isDirectory()) {
                // Worked example: for sourcePath /data/files/Diary the parent /data/files has
                // length 11, so /data/files/Diary/log becomes the entry /Diary/log.
                zipSubFolder(zos, sourceFile, sourceFile.getParent().length());
            } else {
                byte[] data = new byte[2048];
                BufferedInputStream origin = new BufferedInputStream(new FileInputStream(sourcePath), 2048);
                zos.putNextEntry(new ZipEntry(getLastPathComponent(sourcePath)));
                while (true) {
                    int count = origin.read(data, 0, 2048);
                    if (count == -1) {
                        break;
                    }
                    zos.write(data, 0, count);
                }
            }
            zos.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Recurses depth first. Folders get no entries of their own, so an empty folder leaves no
     * trace in the archive.
     */
    private void zipSubFolder(ZipOutputStream out, File folder, int basePathLength) throws IOException {
        for (File f : folder.listFiles()) {
            if (f.isDirectory()) {
                zipSubFolder(out, f, basePathLength);
            } else {
                byte[] data = new byte[2048];
                String filepath = f.getPath();
                String relativePath = filepath.substring(basePathLength);
                Log.i("ZIP SUBFOLDER", "Relative Path : " + relativePath);
                BufferedInputStream origin = new BufferedInputStream(new FileInputStream(filepath), 2048);
                out.putNextEntry(new ZipEntry(relativePath));
                while (true) {
                    int count = origin.read(data, 0, 2048);
                    if (count == -1) {
                        break;
                    }
                    out.write(data, 0, count);
                }
                origin.close();
            }
        }
    }

    public String getLastPathComponent(String filePath) {
        // split drops trailing empty strings, so a/b/ gives b and a/b/c.txt gives c.txt.
        String[] segments = filePath.split("/");
        return segments[segments.length - 1];
    }

    /**
     * Copies byte for byte, replacing dest if it exists. Both streams are closed in finally, even
     * when the copy throws.
     */
    private static void copyFileUsingFileStreams(File source, File dest) throws IOException {
        InputStream input = null;
        OutputStream output = null;
        try {
            input = new FileInputStream(source);
            output = new FileOutputStream(dest);
            byte[] buf = new byte[1024];
            while (true) {
                int bytesRead = input.read(buf);
                // A read of 0 or -1 ends the loop.
                if (bytesRead <= 0) {
                    break;
                }
                output.write(buf, 0, bytesRead);
            }
        } finally {
            if (input != null) {
                input.close();
            }
            if (output != null) {
                output.close();
            }
        }
    }

    /**
     * Children are deleted first because File.delete removes only empty directories. The result is
     * only that of deleting path itself: false when it was missing or something inside could not
     * be removed.
     */
    public static boolean deleteDirectory(File path) {
        if (path.exists()) {
            File[] files = path.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        deleteDirectory(files[i]);
                    } else {
                        files[i].delete();
                    }
                }
            }
        }
        return path.delete();
    }

    /**
     * This is where CreateBackup writes, not the path RestoreBackup reads.
     */
    public String getFilePath() {
        return this.defaultbackuppath;
    }
}
