package com.belrovo.mydoctor.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An attachment of a consultation. Attachments from the server have an id and no path until they
 * are downloaded; picked files have a path and no id. size is a byte count kept as a String.
 */
public class Multimedia implements Parcelable {

    private int id;
    private String path;
    private String mime;
    private String size;

    public Multimedia() {
    }

    public int getId() {
        return id;
    }

    public String getMime() {
        return mime;
    }

    public String getPath() {
        return path;
    }

    public String getSize() {
        return size;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public static final Creator<Multimedia> CREATOR = new Creator<Multimedia>() {
        @Override
        public Multimedia createFromParcel(Parcel in) {
            return new Multimedia(in);
        }

        @Override
        public Multimedia[] newArray(int size) {
            return new Multimedia[size];
        }
    };

    protected Multimedia(Parcel in) {
        // Same order as writeToParcel.
        this.id = in.readInt();
        this.path = in.readString();
        this.mime = in.readString();
        this.size = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.path);
        dest.writeString(this.mime);
        dest.writeString(this.size);
    }
}
