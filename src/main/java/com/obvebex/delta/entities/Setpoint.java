/*
 * Pairs a mode string with a float setpoint value through plain getters and setters, and is held
 * by Thermostat.
 */
package com.obvebex.delta.entities;

public class Setpoint {
    private String mode;
    private float setpoint;

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public float getSetpoint() {
        return setpoint;
    }

    public void setSetpoint(float setpoint) {
        this.setpoint = setpoint;
    }
}
