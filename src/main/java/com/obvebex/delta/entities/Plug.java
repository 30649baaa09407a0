/*
 * Holds a plug's id, name, serial number and two flags, and carries them through Parcels. The
 * Parcel constructor reads the fields in the order writeToParcel writes them, with each flag
 * stored as one byte. id and serialNumber have setters but no getters in this class. The flag
 * setters take text and parse it.
 */
package com.obvebex.delta.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A smart plug as the plugs list gives it; online and status arrive as text.
 */
public class Plug implements Parcelable {
    private String id;
    private String name;
    private String serialNumber;
    private boolean online;
    private boolean status;

    public static final Creator CREATOR = new Creator() {
        @Override
        public Plug createFromParcel(Parcel in) {
            return new Plug(in);
        }

        @Override
        public Plug[] newArray(int size) {
            return new Plug[size];
        }
    };

    public Plug(){}

    public Plug(Parcel in){
        id = in.readString();
        name = in.readString();
        serialNumber = in.readString();
        // Only a byte of 1 reads as true, which matches the 1 or 0 the writer stores.
        online = in.readByte() == 1;
        status = in.readByte() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(serialNumber);
        // Booleans are written as single bytes in the same positions the Parcel constructor reads
        // them.
        dest.writeByte((byte) (online?1:0));
        dest.writeByte((byte) (status?1:0));
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public boolean isOnline() {
        return online;
    }

    /**
     * Boolean.parseBoolean: "true" in any case gives true; null, "1" or "yes" give false.
     */
    public void setOnline(String online) {
        this.online = Boolean.parseBoolean(online);
    }

    public boolean isStatus() {
        return status;
    }

    /**
     * Same parsing rule as setOnline.
     */
    public void setStatus(String status) {
        this.status = Boolean.parseBoolean(status);
    }
}
