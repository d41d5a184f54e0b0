// Stand-in for Google Drive (play-services-drive is not served, and no Drive account can be had
// here): a Drive kept in the local folder <filesDir>/drive, one file a DriveId, named
// "<resource id>-<title>". Only what RemoteBackup and gDriveFileList call.
package com.google.android.gms.drive;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public final class Drive {
    private Drive() {
    }

    private static File folder(Context context) {
        File folder = new File(context.getFilesDir(), "drive");
        folder.mkdirs();
        return folder;
    }

    private static DriveId idOf(File file) {
        String name = file.getName();
        int dash = name.indexOf('-');
        return new DriveId(name.substring(0, dash), name.substring(dash + 1), file.lastModified());
    }

    private static File fileOf(Context context, DriveId id) {
        return new File(folder(context), id.getResourceId() + "-" + id.getTitle());
    }

    /** Stores a copy of contents as a new file with the given title. */
    public static DriveId createFile(Context context, String title, File contents) throws IOException {
        int next = 1;
        for (DriveId id : files(context))
            next = Math.max(next, Integer.parseInt(id.getResourceId()) + 1);
        File file = new File(folder(context), next + "-" + title);
        Files.copy(contents.toPath(), file.toPath());
        return idOf(file);
    }

    /** Every file on the Drive, in no particular order. */
    public static List<DriveId> files(Context context) {
        List<DriveId> ids = new ArrayList<DriveId>();
        for (File file : folder(context).listFiles())
            ids.add(idOf(file));
        return ids;
    }

    /** Copies the file's contents to dest. */
    public static void download(Context context, DriveId id, File dest) throws IOException {
        File file = fileOf(context, id);
        if (!file.exists())
            throw new IOException("No such file on Drive: " + id.getResourceId());
        Files.copy(file.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
