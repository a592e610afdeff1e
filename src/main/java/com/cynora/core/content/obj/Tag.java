/*
 * Holds a single tag name and parcels it as one string.
 */
package com.cynora.core.content.obj;

import android.os.Parcel;
import android.os.Parcelable;

public class Tag implements Parcelable {
    public String name;

    public Tag() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only name is written, so the Parcel constructor reads back just that one string; adding a
     * field means changing both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
    }

    protected Tag(Parcel in) {
        name = in.readString();
    }

    public static final Parcelable.Creator<Tag> CREATOR = new Parcelable.Creator<Tag>() {
        @Override
        public Tag createFromParcel(Parcel in) {
            return new Tag(in);
        }

        @Override
        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };
}
