/*
 * Holds one chart point as four strings: value, average, cost and timestamp. Charge implements
 * Parcelable so it can move between components. The Parcel constructor reads the fields in exactly
 * the order writeToParcel writes them.
 */
package com.obvebex.delta.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class Charge implements Parcelable {
    private String value;
    private String average;
    private String cost;
    private String timestamp;

    /**
     * Raw Creator type, but both methods return Charge objects.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public Charge createFromParcel(Parcel in) {
            return new Charge(in);
        }

        @Override
        public Charge[] newArray(int size) {
            return new Charge[size];
        }
    };

    /**
     * Leaves all four fields null; writeString and readString carry null strings through a Parcel.
     */
    public Charge(){}

    /**
     * Sets only the value; the tests build cached week points this way and then set average and
     * cost.
     */
    public Charge(String value){
        this.value = value;
    }

    /**
     * Must stay in the writeToParcel order (value, average, cost, timestamp), or fields come back
     * swapped.
     */
    public Charge(Parcel in){
        value = in.readString();
        average = in.readString();
        cost = in.readString();
        timestamp = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
        dest.writeString(average);
        dest.writeString(cost);
        dest.writeString(timestamp);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getAverage() {
        return average;
    }

    public void setAverage(String average) {
        this.average = average;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
