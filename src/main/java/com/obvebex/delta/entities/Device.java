/*
 * Holds one device's properties and passes them between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must keep the same field order: two strings, seven
 * booleans as single bytes, a float, two strings and an int; a new field must go into both at the
 * same position. getType derives the device kind from meteringType through the nested Type enum,
 * treating an unmatched value as a plug unless centerMeter marks it as electricity.
 */
package com.obvebex.delta.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class Device implements Parcelable {
    private String deviceId;
    private String hwModel;
    private boolean centerMeter;
    private boolean isDincRail;
    private boolean isLiveUsage;
    private boolean isOnline;
    private boolean isProducer;
    private boolean isSwitchable;
    private boolean isSwitchedOn;
    private float meterIndexValue;
    private String name;
    private String meteringType;

    private int orderKey;

    /**
     * Android looks up this static CREATOR to rebuild Device objects from a Parcel; it delegates
     * to the Parcel constructor.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    public Device(){}

    public Device(Parcel in){
        deviceId = in.readString();
        hwModel = in.readString();
        // Each boolean comes back from one byte, 1 meaning true and anything else false, matching
        // the 1 or 0 that writeToParcel writes.
        centerMeter = in.readByte() == 1;
        isDincRail = in.readByte() == 1;
        isLiveUsage = in.readByte() == 1;
        isOnline = in.readByte() == 1;
        isProducer = in.readByte() == 1;
        isSwitchable = in.readByte() == 1;
        isSwitchedOn = in.readByte() == 1;
        meterIndexValue = in.readFloat();
        name = in.readString();
        meteringType = in.readString();
        orderKey = in.readInt();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor, so no special content flags apply.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(hwModel);
        dest.writeByte((byte) (centerMeter?1:0));
        dest.writeByte((byte) (isDincRail?1:0));
        dest.writeByte((byte) (isLiveUsage?1:0));
        dest.writeByte((byte) (isOnline?1:0));
        dest.writeByte((byte) (isProducer?1:0));
        dest.writeByte((byte) (isSwitchable?1:0));
        dest.writeByte((byte) (isSwitchedOn?1:0));
        dest.writeFloat(meterIndexValue);
        dest.writeString(name);
        dest.writeString(meteringType);
        dest.writeInt(orderKey);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getHwModel() {
        return hwModel;
    }

    public void setHwModel(String hwModel) {
        this.hwModel = hwModel;
    }

    public boolean isCenterMeter() {
        return centerMeter;
    }

    public void setCenterMeter(boolean centerMeter) {
        this.centerMeter = centerMeter;
    }

    public boolean isDincRail() {
        return isDincRail;
    }

    public void setDincRail(boolean isDincRail) {
        this.isDincRail = isDincRail;
    }

    public boolean isLiveUsage() {
        return isLiveUsage;
    }

    public void setLiveUsage(boolean isLiveUsage) {
        this.isLiveUsage = isLiveUsage;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public boolean isProducer() {
        return isProducer;
    }

    public void setProducer(boolean isProducer) {
        this.isProducer = isProducer;
    }

    public boolean isSwitchable() {
        return isSwitchable;
    }

    public void setSwitchable(boolean isSwitchable) {
        this.isSwitchable = isSwitchable;
    }

    public boolean isSwitchedOn() {
        return isSwitchedOn;
    }

    public void setSwitchedOn(boolean isSwitchedOn) {
        this.isSwitchedOn = isSwitchedOn;
    }

    public float getMeterIndexValue() {
        return meterIndexValue;
    }

    public void setMeterIndexValue(float meterIndexValue) {
        this.meterIndexValue = meterIndexValue;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMeteringType() {
        return meteringType;
    }

    public void setMeteringType(String meteringType) {
        this.meteringType = meteringType;
    }

    public int getOrderKey() {
        return orderKey;
    }

    public void setOrderKey(int orderKey) {
        this.orderKey = orderKey;
    }

    /**
     * Example: meteringType "gas" gives GAS, while null, "" or an unknown string give PLUG, which
     * becomes ELECTRICITY when centerMeter is true.
     */
    public Type getType(){
        Type type = Type.getTypeValue(meteringType);
        if(type == Type.PLUG){
            type = isCenterMeter() ? Type.ELECTRICITY : Type.PLUG;
        }
        return type;
    }


    /**
     * Each constant carries the string meteringType is matched against; PLUG's empty string also
     * makes it the fallback kind.
     */
    public enum Type{
        THERMOSTAT("thermostat"),
        GAS("gas"),
        WATER("water"),
        ELECTRICITY("electricity"),
        PLUG("");
        private String mTypeValue;

        Type(String typeValue){
            mTypeValue = typeValue;
        }

        /**
         * Matches with equals on each constant's string, so the match is case-sensitive and a null
         * argument matches nothing; with no match the result is PLUG.
         */
        public static Type getTypeValue(String type){
            for(Type mType : Type.values()){
                if(mType.mTypeValue.equals(type)){
                    return mType;
                }
            }
            return PLUG;
        }
    }

}
