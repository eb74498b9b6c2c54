/*
 * Carries a music track between Android components as a Parcelable: writeToParcel flattens the
 * fields, and the Parcel constructor, reached through CREATOR, reads them back.
 */
package com.prilaren.xefx.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** A track of the music library (libmusic_config.json) or one picked on the phone (fromPhone: filename is its uri). */
public class LibMusic implements Parcelable {
    public String filename;
    public String showName;
    public String showNameZh;
    public float duration;
    public boolean free;
    public String category;
    public boolean fromPhone;

    public LibMusic() {
    }

    /**
     * Reads must follow the exact order of writeToParcel; swapping two reads would put one field's
     * value into another.
     */
    protected LibMusic(Parcel in) {
        filename = in.readString();
        showName = in.readString();
        showNameZh = in.readString();
        duration = in.readFloat();
        // Each boolean travels as one byte, 1 for true and 0 for false, so any non-zero byte reads
        // as true.
        free = in.readByte() != 0;
        category = in.readString();
        fromPhone = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filename);
        dest.writeString(showName);
        dest.writeString(showNameZh);
        dest.writeFloat(duration);
        dest.writeByte((byte) (free ? 1 : 0));
        dest.writeString(category);
        dest.writeByte((byte) (fromPhone ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this static CREATOR field to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<LibMusic> CREATOR = new Creator<LibMusic>() {
        @Override
        public LibMusic createFromParcel(Parcel in) {
            return new LibMusic(in);
        }

        @Override
        public LibMusic[] newArray(int size) {
            return new LibMusic[size];
        }
    };
}
