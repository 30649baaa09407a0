/*
 * Maps each thermostat history period to the fixed period name string that getName returns.
 */
package com.obvebex.delta.tasks.enums;

public enum ThermostatPeriod {
	TODAY, LAST_WEEK, LAST_MONTH, LAST_YEAR;
		
	private static final String HISTORY_TODAY = "Today";
	private static final String HISTORY_LAST_WEEK = "Last7Days";
	private static final String HISTORY_LAST_MONTH = "Last31Days";
	private static final String HISTORY_LAST_YEAR = "Last12Months";
	
	public String getName() {
		// Any constant not matched earlier, which here is only LAST_YEAR, falls through to
		// Last12Months.
		return this == TODAY ? HISTORY_TODAY : this == LAST_WEEK ? HISTORY_LAST_WEEK : (this == LAST_MONTH  ? HISTORY_LAST_MONTH : HISTORY_LAST_YEAR);
	}
}
