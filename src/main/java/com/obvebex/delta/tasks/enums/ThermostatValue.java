/*
 * Maps the setpoint and temperature values to their name strings, with an empty string as the
 * fallback in getName.
 */
package com.obvebex.delta.tasks.enums;

public enum ThermostatValue {
	VALUE_SETPOINT, VALUE_TEMPERATURE;
	
	private static final String TEMPERATURE = "Temperature";
	private static final String SETPOINT = "Setpoint";
	
	public String getName() {
		return this == VALUE_SETPOINT ? SETPOINT : (this == VALUE_TEMPERATURE  ? TEMPERATURE : "");
	}
}
