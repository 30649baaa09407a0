/*
 * Parses a thermostat status response into one Thermostat, filling the battery, heat-demand and
 * room-temperature values and attaching a Setpoint. parse walks every pull-parser event once, and
 * getThermostat returns null until parse has run.
 */
package com.obvebex.delta.connection.soap.parser;

import android.util.Xml;

import com.obvebex.delta.entities.Setpoint;
import com.obvebex.delta.entities.Thermostat;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SetpointPullParser {
	
	private final String DATA_CONTRACT = "GetThermostatStatusResult";
	private final String IS_BATTERY_LOW = "IsBatteryLow";
	private final String HEAT_DEMAND = "HeatDemand";
	private final String ROOM_TEMPERATURE = "RoomTemperature";
	private final String SETPOINT = "Setpoint";
	private final String SETPOINT_MODE = "Mode";
	
	/**
	 * Counts Setpoint start tags, so that only the first one is treated as a container.
	 */
	private int setpointTimes = 0;
	private int modeTimes = 0;
	
	private Thermostat thermostat;
	private Setpoint setpoint;
	
	private StringReader xmlReader;
	
	public SetpointPullParser(String response) {
		xmlReader = new StringReader(response);
	}
	
	public void parse() throws XmlPullParserException, IOException {
		
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(xmlReader);
		
		int event = parser.getEventType();

		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
				case XmlPullParser.START_DOCUMENT:
					// A new Thermostat is made both at document start and at each result element,
					// so any values read before the result element are dropped.
					thermostat = new Thermostat();
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if(name.equalsIgnoreCase(DATA_CONTRACT)){
			    		thermostat = new Thermostat();
			    	}else if(name.equalsIgnoreCase(IS_BATTERY_LOW)){
			    		// Boolean.parseBoolean gives false for any text other than a
			    		// case-insensitive "true".
			    		thermostat.setBatteryLow(Boolean.parseBoolean(parser.nextText()));
			    	}else if(name.equalsIgnoreCase(HEAT_DEMAND)){
			    		thermostat.setHeatDemant(Float.parseFloat(parser.nextText()));
			    	}else if(name.equalsIgnoreCase(ROOM_TEMPERATURE)){
			    		thermostat.setRoomTemperature(Float.parseFloat(parser.nextText()));
			    	}else if(name.equalsIgnoreCase(SETPOINT)){
			    		// The first Setpoint start tag in the document only creates the Setpoint
			    		// object, and each later Setpoint tag parses its text as a float into it.
			    		// Example: <Setpoint><Setpoint>21.5</Setpoint></Setpoint> gives a setpoint
			    		// of 21.5.
			    		if(setpointTimes == 0){
			    			setpoint = new Setpoint();
				    		setpointTimes++;
			    		}else{
			    			setpoint.setSetpoint(Float.parseFloat(parser.nextText()));
			    		}
			    	}
					break;
				case XmlPullParser.END_TAG:
					String end_name = parser.getName();
					// Runs at every Setpoint end tag, inner and outer, and attaches the same
					// object each time.
					if(end_name.equalsIgnoreCase(SETPOINT)){
						thermostat.setSetpoint(setpoint);
					}
					break;
			}
			event = parser.next();
		}	
	}
	public Thermostat getThermostat() {
		return thermostat;
	}
}
