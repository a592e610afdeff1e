/*
 * Carries two nullable push switches and parcels them in a fixed order.
 */
package com.cynora.core.content.obj;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Which pushes the user receives: for comments and for likes on their videos.
 */
public class Notifications implements Parcelable {
    /**
     * Boxed, so null stays distinct from false, and writeValue keeps that null through a Parcel.
     */
    public Boolean comments;
    public Boolean likes;

    public Notifications() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(comments);
        dest.writeValue(likes);
    }

    /**
     * Reads comments and then likes, matching writeToParcel; changing one order without the other
     * swaps the two values.
     */
    protected Notifications(Parcel in) {
        comments = (Boolean) in.readValue(Boolean.class.getClassLoader());
        likes = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    public static final Parcelable.Creator<Notifications> CREATOR = new Parcelable.Creator<Notifications>() {
        @Override
        public Notifications createFromParcel(Parcel in) {
            return new Notifications(in);
        }

        @Override
        public Notifications[] newArray(int size) {
            return new Notifications[size];
        }
    };
}
