/*
 * Reduces a smart-plug switch status response to a boolean by taking the text of the result
 * element. parse builds a new pull parser over the stored response and walks the events to the
 * document end.
 */
package com.obvebex.delta.connection.soap.parser;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StatusPullParser {

	private final String RESULT = "GetSmartPlugSwitchStatusResult";
	private final String RESPONSE = "GetSmartPlugSwitchStatusResponse";
	
	private StringReader xmlReader;
	
	public StatusPullParser(String response) {
		xmlReader = new StringReader(response);
	}
	
	public boolean parse() throws XmlPullParserException, IOException {
		
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(xmlReader);
		
		String plugState = "";
		
		int event = parser.getEventType();

		while (event != XmlPullParser.END_DOCUMENT) {
			
		      switch(event) {
		         case XmlPullParser.START_TAG:
		        	 String name = parser.getName();
			    	 if(name.equalsIgnoreCase(RESPONSE)){
			    	 }else if(name.equalsIgnoreCase(RESULT)){
			    		 // If the result element appears more than once, the last text wins.
			    		 plugState = parser.nextText();
			    	 }
			         break;
		         case XmlPullParser.END_TAG:
		        	 if(parser.getName().equalsIgnoreCase(RESULT)){
		         	 }
		        	 break;
		      }
		      event = parser.next();
		}
		// The match is exact and case-sensitive: "true" gives true, while "True", an empty result
		// or a missing element give false.
		return plugState.equals("true") ? true : false;	
	}
}
