package com.obvebex.delta.connection.soap.parser;

import android.util.Xml;

import com.obvebex.delta.entities.Charge;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * @link{ChargePullParser}  <code>ChargePullParser</code> is able to parse Charge http response
 *                    which is in format xml<br>
 *                    <code>xmlReader</code>   reader instancje of xml document
 *
 */
public class ChargePullParser {

	private StringReader xmlReader;
	private ArrayList<Charge> charges;

	private final String HISTORY_DATA_CONTRACT = "HistoryDataContract";
	private final String VALUE = "Value";
	private final String TIMESTAMP = "TimeStamp";
	private final String AVERAGE = "Average";
	private final String COST = "Cost";
	private String type;

	/**
	 * Parser constructor
	 * 
	 * @param xmlResponce
	 *            String of xml format response
	 */
	public ChargePullParser(String xmlResponce, String type) {
		xmlReader = new StringReader(xmlResponce);

		this.type = type;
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
		// Counts TimeStamp tags. The first TimeStamp in the document is skipped and only the ones
		// after it fill the charge.
		int timestamp_count = 0;
		Charge charge = null;
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				charges = new ArrayList<Charge>();
				break;
			case XmlPullParser.START_TAG:
				String tagName = parser.getName();

				// A tag named like the type wrapper starts a fresh list and drops any charges
				// collected so far.
				if (tagName.equalsIgnoreCase(type)) {
					charges = new ArrayList<Charge>();
				}

				if (tagName.equalsIgnoreCase(HISTORY_DATA_CONTRACT)) {
					charge = new Charge();
				} else if (tagName.equalsIgnoreCase(AVERAGE)) {
					// Assumes a HistoryDataContract was opened first; a child tag before it would
					// hit a null charge.
					charge.setAverage(parser.nextText());
				} else if (tagName.equalsIgnoreCase(TIMESTAMP)) {
					if (timestamp_count == 0) {
						timestamp_count++;
					} else {
						charge.setTimestamp(parser.nextText());
					}
				} else if (tagName.equalsIgnoreCase(VALUE)) {
					charge.setValue(parser.nextText());
				} else if (tagName.equalsIgnoreCase(COST)) {
					charge.setCost(parser.nextText());
				}
				break;

			case XmlPullParser.END_TAG:
				tagName = parser.getName();
				if (tagName.equalsIgnoreCase(HISTORY_DATA_CONTRACT)) {
					charges.add(charge);
				} else if (tagName.equalsIgnoreCase(type)) {
					// Parsing stops at the end of the type element, so any data after it is not
					// read.
					return;
				}
				break;
			}
			eventType = parser.next();
		}

	}

	/**
	 * List of the charges it had been feed up when parsed xml file
	 * 
	 * @return list of the charges
	 */
	public ArrayList<Charge> getCharges() {
		// Null until parse has run.
		return charges;
	}

}
