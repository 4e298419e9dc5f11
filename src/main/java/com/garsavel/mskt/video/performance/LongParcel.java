/*
 * Works like IntParcel but with long fields. The three counters start at 2147483647, the largest
 * int value, and fall by 11, 12 and 13 on each operate call. They travel through a Parcel with
 * writeLong and readLong in the order first, second, third.
 */
package com.garsavel.mskt.video.performance;

import android.os.Parcel;
import android.os.Parcelable;

public class LongParcel implements Parcelable {
    private long first  = 2147483647L;
    private long second = 2147483647L;
    private long third  = 2147483647L;

    public void operate() {
        // Being longs, the counters do not wrap near zero: first needs about 195 million calls to
        // drop below zero and then just keeps going negative.
        first -= 11;
        second -= 12;
        third -= 13;
    }

    public LongParcel() {}

    protected LongParcel(Parcel in) {
        this.first = in.readLong();
        this.second = in.readLong();
        this.third = in.readLong();
    }

    public static final Creator<LongParcel> CREATOR = new Creator<LongParcel>() {
        @Override
        public LongParcel createFromParcel(Parcel in) {
            return new LongParcel(in);
        }

        @Override
        public LongParcel[] newArray(int size) {
            return new LongParcel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.first);
        dest.writeLong(this.second);
        dest.writeLong(this.third);
    }
}
