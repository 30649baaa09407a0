package com.obvebex.delta.connection.soap.parser;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * @link{ChargeErrorPullParser}  <code>ChargeErrorPullParser</code> is able to parse Charge error http response
 *                    which is in format xml<br>
 *                    <code>xmlReader</code>   reader instancje of xml document
 *
 */
public class ChargeErrorPullParser {
	private StringReader xmlReader;
	private final String Message = "Message";
	private final String CODE = "Code";
	
	/**
	 * Parser constructor
	 * 
	 * @param xmlResponce
	 *            String of xml format response
	 */
	public ChargeErrorPullParser(String xmlResponce) {
		xmlReader = new StringReader(xmlResponce);
		Log.d("Debug parse", xmlResponce);
		
	}
	
	/**
	 * Method parses given in constructor xml document
	 * 
	 * @throws XmlPullParserException
	 *             when parsing xml document has ocured
	 * @throws IOException
	 *             when has occurred input/output failure
	 * @return message from response
	 */
	public String parse() throws XmlPullParserException, IOException {
		// Returns the text of the last Message element, matched ignoring case, or an empty string
		// if there is none. Code elements are skipped.
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(xmlReader);
		
		String terminator = "";
		
		int eventType = parser.getEventType();
		while ( eventType != XmlPullParser.END_DOCUMENT ) {
			switch ( eventType ) {
			case XmlPullParser.START_TAG:
				String tagName = parser.getName();
				
				if ( tagName.equalsIgnoreCase( CODE ) ) {
					// the error code is ignored
				} else if ( tagName.equalsIgnoreCase(Message) ) {
					// nextText moves the parser to the matching end tag, so the next() call below
					// goes past the end of that element.
					terminator = parser.nextText();
				}
				break;
			
			case XmlPullParser.END_TAG:
				if ( parser.getName().equalsIgnoreCase( Message ) ) {
				}
				break;
			default:
				break;
			}
			
			eventType = parser.next();
		}
		return terminator;
	}
}
