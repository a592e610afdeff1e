/*
 * Carries a nullable plays total and passes it through a Parcel with writeValue, so null survives
 * the round trip.
 */
package com.cynora.core.content.obj;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Totals of a user's channel as the API sends them.
 */
public class Count implements Parcelable {
    /**
     * Boxed, so a missing total stays distinct from zero.
     */
    public Integer plays;

    public Count() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(plays);
    }

    /**
     * Must read exactly what writeToParcel wrote, in the same order.
     */
    protected Count(Parcel in) {
        plays = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Parcelable.Creator<Count> CREATOR = new Parcelable.Creator<Count>() {
        @Override
        public Count createFromParcel(Parcel in) {
            return new Count(in);
        }

        @Override
        public Count[] newArray(int size) {
            return new Count[size];
        }
    };
}
