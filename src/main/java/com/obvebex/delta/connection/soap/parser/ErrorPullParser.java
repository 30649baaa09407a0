package com.obvebex.delta.connection.soap.parser;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * @link{ErrorPullParser}  <code>ErrorPullParser</code> is able to parse Error http response
 *                    which is in format xml<br>
 *                    <code>xmlReader</code>   reader instancje of xml document
 *
 */
public class ErrorPullParser {
	private StringReader xmlReader;
	private final String ERROR = "Text";
	private final String REASON = "Reason";
	
	/**
	 * Parser constructor
	 * 
	 * @param xmlResponce
	 *            String of xml format response
	 */
	public ErrorPullParser( String xmlResponce ) {
		xmlReader = new StringReader( xmlResponce );
		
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
		// Returns the text of the last Text element, matched ignoring case, or an empty string if
		// there is none. Reason elements are skipped.
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput( xmlReader );
		
		String terminator = "";
		
		int eventType = parser.getEventType();
		while ( eventType != XmlPullParser.END_DOCUMENT ) {
			switch ( eventType ) {
			case XmlPullParser.START_TAG:
				String tagName = parser.getName();
				
				if ( tagName.equalsIgnoreCase( REASON ) ) {
					// the reason element is ignored
				} else if ( tagName.equalsIgnoreCase( ERROR ) ) {
					// nextText leaves the parser on the end tag, so the loop's next() call
					// continues after that element.
					terminator = parser.nextText();
				}
				break;
			
			case XmlPullParser.END_TAG:
				if ( parser.getName().equalsIgnoreCase( ERROR ) ) {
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
