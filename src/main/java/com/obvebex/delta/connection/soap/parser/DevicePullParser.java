/*
 * Turns a device-list XML response into Device objects: build it with the XML text, call parse()
 * once, then read getDevice(). Each EnergyDeviceDataContract start tag opens a new Device, child
 * tags fill its fields by name, ignoring case, and the matching end tag appends it to the list.
 * Tags with other names are skipped.
 */
package com.obvebex.delta.connection.soap.parser;

import android.util.Xml;

import com.obvebex.delta.entities.Device;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * @link{DevicePullParser}  <code>DevicePullParser</code> is able to parse Device http response
 *                    which is in format xml<br>
 *                    <code>xmlReader</code>   reader instancje of xml document
 *
 */
public class DevicePullParser {
    private StringReader xmlReader;
    /**
     * Null until parse() reaches the start of the document.
     */
    private ArrayList<Device> devices;

    private final String DATA_CONTRACT = "EnergyDeviceDataContract";
    private final String IS_ONLINE = "IsOnline";
    private final String HW_MODEL = "HWModel";
    private final String DEVICE_ID = "EnergyDeviceId";
    private final String IS_PRODUCER = "IsProducer";
    private final String IS_CENTER_METER = "IsCentralMeter";
    private final String IS_DIN_RAIL = "IsDinRail";
    private final String IS_LIVE_USAGE = "IsLiveUsageEnabled";
    private final String IS_SWITCHABLE = "IsSwitchable";
    private final String IS_SWITCHED_ON = "IsSwitchedOn";
    private final String METER_INDEX_VALUE = "MeterIndexValue";
    private final String METER_TYPE = "MeteringType";
    private final String NAME = "Name";

    /**
     * Parser constructor
     * 
     * @param xmlResponce
     *            String of xml format response
     */
    public DevicePullParser( String xmlResponce ) {
        xmlReader = new StringReader( xmlResponce );

    }

    /**
	 * Method parses given in constructor xml document
	 * 
	 * @throws XmlPullParserException
	 *             when parsing xml document has ocured
	 * @throws IOException
	 *             when has occurred input/output failure
	 */
	public void parse() throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(xmlReader);

		// The device currently being filled; it is replaced at each data-contract start tag.
		Device device = null;

		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				// The list is created at document start, so the result holds only devices from
				// this parse.
				devices = new ArrayList<Device>();
				break;
			case XmlPullParser.START_TAG:
				String tagName = parser.getName();

				if (tagName.equalsIgnoreCase(DATA_CONTRACT)) {
					device = new Device();
				} else if (tagName.equalsIgnoreCase(DEVICE_ID)) {
					// nextText() reads the element text and leaves the parser on its end tag, so
					// the loop's next() moves on to the following element.
					device.setDeviceId(parser.nextText());
				} else if (tagName.equalsIgnoreCase(HW_MODEL)) {
					device.setHwModel(parser.nextText());
				} else if (tagName.equalsIgnoreCase(IS_ONLINE)) {
					// Boolean.parseBoolean yields true only for "true" in any case; empty or other
					// text gives false.
					device.setOnline(Boolean.parseBoolean(parser.nextText()));
				} else if (tagName.equalsIgnoreCase(IS_PRODUCER)) {
					device.setProducer(Boolean.parseBoolean(parser.nextText()));
				} else if (tagName.equalsIgnoreCase(IS_CENTER_METER)) {
					device.setCenterMeter(Boolean.parseBoolean(parser.nextText()));
				} else if (tagName.equalsIgnoreCase(IS_DIN_RAIL)) {
					device.setDincRail(Boolean.parseBoolean(parser.nextText()));
				} else if (tagName.equalsIgnoreCase(IS_LIVE_USAGE)) {
					device.setLiveUsage(Boolean.parseBoolean(parser.nextText()));
				} else if (tagName.equalsIgnoreCase(IS_SWITCHABLE)) {
					device.setSwitchable(Boolean.parseBoolean(parser.nextText()));
				} else if (tagName.equalsIgnoreCase(IS_SWITCHED_ON)) {
					device.setSwitchedOn(Boolean.parseBoolean(parser.nextText()));
				} else if (tagName.equalsIgnoreCase(METER_INDEX_VALUE)) {
					String value = parser.nextText();
					// Empty or missing text becomes 0; "12.5" becomes 12.5f, and text that is not
					// a number throws NumberFormatException out of parse().
					if (value != null && !value.equals("")) {
						device.setMeterIndexValue(Float.parseFloat(value));
					} else {
						device.setMeterIndexValue(0);
					}

				} else if (tagName.equalsIgnoreCase(METER_TYPE)) {
					device.setMeteringType(parser.nextText());
				} else if (tagName.equalsIgnoreCase(NAME)) {
					device.setName(parser.nextText());
				}
				break;

			case XmlPullParser.END_TAG:
				// A device is added only at its closing tag, after all of its fields are set.
				if (parser.getName().equalsIgnoreCase(DATA_CONTRACT)) {
					devices.add(device);
				}
				break;
			}
			eventType = parser.next();
		}

	}

    /**
     * List of the devices it had been feed up when parsed xml file
     * 
     * @return list of the devices
     */
    public ArrayList<Device> getDevice() {
        // Null if parse() was never called.
        return devices;
    }
}
