/*
 * Turns a thermostat list response into Device objects, one for each details element, and marks
 * each with the metering type "thermostat". parse fills the list, and getDevice returns it, or
 * null before parse has run.
 */
package com.obvebex.delta.connection.soap.parser;

import android.util.Xml;

import com.obvebex.delta.entities.Device;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ThermostatPullParser {

	private StringReader xmlReader;
	
	private final String DATA_CONTRACT = "ThermostatDetailsDataContract";
	private final String DEVICE_ID = "ThermostatId";
	private final String IS_ONLINE = "IsOnline";
	private final String NAME = "Name";
	
	private List<Device> devices;	
	
	public ThermostatPullParser(String response) {
		xmlReader = new StringReader(response);
	}
	
	public void parse() throws XmlPullParserException, IOException {
		
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(xmlReader);
		
		// The id, online and name tags update the device made at the latest details start tag, so
		// they must sit inside such an element. A Name tag at any depth within it is taken.
		Device device = null;
		
		int event = parser.getEventType();

		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
				case XmlPullParser.START_DOCUMENT:
					// The list is made at document start, so a response with no details elements
					// gives an empty list rather than null.
					devices = new ArrayList<Device>();
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					
					if(name.equalsIgnoreCase(DATA_CONTRACT)){
			    		device = new Device();
			    	}else if(name.equalsIgnoreCase(DEVICE_ID)){
			    		device.setDeviceId(parser.nextText());
			    	}else if(name.equalsIgnoreCase(IS_ONLINE)){
			    		device.setOnline(Boolean.parseBoolean(parser.nextText())) ;
			    	}else if(name.equalsIgnoreCase(NAME)){
			    		device.setName(parser.nextText());
			    	}
					break;
				case XmlPullParser.END_TAG:
					String end_name = parser.getName();
					// A device joins the list only when its details element closes, after all of
					// its fields have been read.
					if(end_name.equalsIgnoreCase(DATA_CONTRACT)){
						device.setMeteringType("thermostat");
						devices.add(device);
					}
					break;
			}
			event = parser.next();
		}	
	}

	public List<Device> getDevice() {
		return devices;
	}
}
