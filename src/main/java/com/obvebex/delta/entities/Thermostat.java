/*
 * Holds a thermostat's readings as plain values: a low-battery flag, room temperature, heat demand
 * and a nested Setpoint object. The Setpoint is held by reference and stays null until setSetpoint
 * is called.
 */
package com.obvebex.delta.entities;

public class Thermostat {
    private boolean isBatteryLow;
    private float roomTemperature;
    private float heatDemant;
    private Setpoint setpoint;

    public boolean isBatteryLow() {
        return isBatteryLow;
    }

    public void setBatteryLow(boolean isBatteryLow) {
        this.isBatteryLow = isBatteryLow;
    }

    public float getRoomTemperature() {
        return roomTemperature;
    }

    public void setRoomTemperature(float roomTemperature) {
        this.roomTemperature = roomTemperature;
    }

    public float getHeatDemant() {
        return heatDemant;
    }

    public void setHeatDemant(float heatDemant) {
        this.heatDemant = heatDemant;
    }

    public Setpoint getSetpoint() {
        return setpoint;
    }

    public void setSetpoint(Setpoint setpoint) {
        this.setpoint = setpoint;
    }
}
