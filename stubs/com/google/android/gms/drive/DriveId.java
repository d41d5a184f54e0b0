// Stand-in for Google Drive's DriveId (play-services-drive is not served): names one file of the
// local folder that Drive.java keeps in place of Google Drive.
package com.google.android.gms.drive;

import android.os.Parcel;
import android.os.Parcelable;

public class DriveId implements Parcelable {
    private final String resourceId;
    private final String title;
    private final long modified;

    DriveId(String resourceId, String title, long modified) {
        this.resourceId = resourceId;
        this.title = title;
        this.modified = modified;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getTitle() {
        return title;
    }

    /** When the file was stored, in milliseconds since the epoch. */
    public long getModified() {
        return modified;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(resourceId);
        out.writeString(title);
        out.writeLong(modified);
    }

    public static final Creator<DriveId> CREATOR = new Creator<DriveId>() {
        @Override
        public DriveId createFromParcel(Parcel in) {
            return new DriveId(in.readString(), in.readString(), in.readLong());
        }

        @Override
        public DriveId[] newArray(int size) {
            return new DriveId[size];
        }
    };
}
