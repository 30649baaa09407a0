/*
 * Parses a charge-history response into lists of Charge objects, one list for each utility, keyed
 * "electricity", "gas" and "water" in the map from getData. The utility elements are expected in
 * that order: deviceType picks which element name is current, and when that element closes, its
 * list is stored and the next utility becomes current. Each history entry is added to the current
 * list when it closes, and getCharges returns the last list built.
 */
package com.obvebex.delta.connection.soap.parser;

import android.util.Xml;

import com.obvebex.delta.entities.Charge;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TotalChargePullParser {
	
	private static final int ELECTRICITY = 0;
	private static final int GAS = 1;
	private static final int WATER = 2;
  
	private final String HISTORY_DATA_CONTRACT = "HistoryDataContract";
	private final String VALUE = "Value";
	private final String TIMESTAMP = "TimeStamp";
	private final String AVERAGE = "Average";
	private final String COST = "Cost";
	
	private ArrayList<Charge> charges;
	private String type;
	private int deviceType = ELECTRICITY;
	private StringReader xmlReader;
	
	private Map<String, ArrayList<Charge>> data;
	
	public TotalChargePullParser(String response) {
		xmlReader = new StringReader(response);
	}

	
	public void parse() throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(xmlReader);
		
		Charge charge = null;
		
		int event = parser.getEventType();
		
		// Only the first TimeStamp tag in the whole document is skipped; each later one sets the
		// timestamp of the current charge.
		int timeTimeStamp = 0;
		
		while (event != XmlPullParser.END_DOCUMENT) {
			
			switch (event) {
				case XmlPullParser.START_DOCUMENT:
					charges = new ArrayList<Charge>();
					data = new HashMap<>();
					break;
				case XmlPullParser.START_TAG:
					
					String name = parser.getName();
					
					// Maps the counter to the element name to look for. Once deviceType passes
					// WATER, no case matches and type keeps "water".
					switch (deviceType) {
						case ELECTRICITY:
							type = "electricity";
						break;
					
						case GAS:
							type = "gas";
						break;
						
						case WATER:
							type = "water";
						break;
	
					}
					
					// A new list for each utility element keeps the map entries separate.
					if(name.equalsIgnoreCase(type)){
			    		charges = new ArrayList<Charge>();
			    	}
					
					if(name.equalsIgnoreCase(HISTORY_DATA_CONTRACT)){
			    		charge = new Charge();
			    	}else if(name.equalsIgnoreCase(AVERAGE)){
			    		charge.setAverage(parser.nextText());
					}else if(name.equalsIgnoreCase(TIMESTAMP)){
						if(timeTimeStamp == 0){
							timeTimeStamp++;
						}else{
							charge.setTimestamp(parser.nextText());
						}
			    	}else if(name.equalsIgnoreCase(VALUE)){
			    		charge.setValue(parser.nextText());
			    	}else if(name.equalsIgnoreCase(COST)){
			    		charge.setCost(parser.nextText());
			    	}
					break;
				case XmlPullParser.END_TAG:
					String end_name = parser.getName();
					
					if(end_name.equalsIgnoreCase(HISTORY_DATA_CONTRACT)){
						charges.add(charge);
					}else if(end_name.equalsIgnoreCase(type)){						
						deviceType ++;				
						data.put(type, charges);						
					}
					break;
			}
			event = parser.next();
		}
	}
	
	public ArrayList<Charge> getCharges() {
		return charges;
	}
	
	public Map<String, ArrayList<Charge>> getData() {
		return data;
	}
	
	public void setData(Map<String, ArrayList<Charge>> data) {
		this.data = data;
	}
}
