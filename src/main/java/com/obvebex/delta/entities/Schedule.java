package com.obvebex.delta.entities;

/**
 * One schedule event: timestamp as DHHMM (day 1 = Monday) and the setpoint it sets.
 */
public class Schedule {
    private String timestamp;
    /**
     * The setpoint is a float. The timestamp stays text in DHHMM form, e.g. "10730" is Monday
     * 07:30.
     */
    private float value;

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
