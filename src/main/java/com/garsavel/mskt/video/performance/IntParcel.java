/*
 * Holds three int counters that start at Integer.MAX_VALUE and drop by 11, 12 and 13 on each
 * operate call, and can travel through an Android Parcel. writeToParcel and the Parcel constructor
 * write and read the three values in the same order, first, second, third, and must stay matched.
 */
package com.garsavel.mskt.video.performance;

import android.os.Parcel;
import android.os.Parcelable;

public class IntParcel implements Parcelable {
    private int first  = Integer.MAX_VALUE;
    private int second = Integer.MAX_VALUE;
    private int third  = Integer.MAX_VALUE;

    public void operate() {
        // Plain int arithmetic: once a counter goes below Integer.MIN_VALUE it wraps around to a
        // large positive number.
        first  -= 11;
        second -= 12;
        third  -= 13;
    }

    public IntParcel() { }


    protected IntParcel(Parcel in) {
        this.first = in.readInt();
        this.second = in.readInt();
        this.third = in.readInt();
    }

    public static final Creator<IntParcel> CREATOR = new Creator<IntParcel>() {
        @Override
        public IntParcel createFromParcel(Parcel in) {
            return new IntParcel(in);
        }

        @Override
        public IntParcel[] newArray(int size) {
            return new IntParcel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.first);
        dest.writeInt(this.second);
        dest.writeInt(this.third);
    }
}
