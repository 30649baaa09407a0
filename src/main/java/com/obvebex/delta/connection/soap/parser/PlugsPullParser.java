package com.obvebex.delta.connection.soap.parser;

import android.util.Xml;

import com.obvebex.delta.entities.Plug;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * @link{PlugsPullParser}  <code>PlugsPullParser</code> is able to parse Plugs http response
 *                    which is in format xml<br>
 *                    <code>xmlReader</code>   reader instancje of xml document
 *
 */
public class PlugsPullParser {
	private StringReader xmlReader;
	private ArrayList<Plug> plugs;
	
	private final String DATA_CONTRACT = "SmartPlugDataContract";
	private final String IS_ONLINE = "IsOnline";
	private final String NAME = "Name";
	private final String SERIAL_NUMBER ="SerialNumber";
	private final String PLUG_ID = "SmartPlugId";
	private final String STATUS = "Status";
	
	/**
	 * Parser constructor
	 * 
	 * @param xmlResponce
	 *            String of xml format response
	 */
	public PlugsPullParser( String xmlResponce ) {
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
		parser.setInput( xmlReader );
		
		Plug plug = null;
		
		int eventType = parser.getEventType();
		// Builds one Plug per SmartPlugDataContract element. IsOnline and Status are stored as raw
		// text without parsing.
		while ( eventType != XmlPullParser.END_DOCUMENT ) {
			switch ( eventType ) {
			case XmlPullParser.START_DOCUMENT:
				plugs = new ArrayList<Plug>();
				break;
			case XmlPullParser.START_TAG:
				String tagName = parser.getName();
				
				if ( tagName.equalsIgnoreCase( DATA_CONTRACT ) ) {
					// Fields that appear before a contract element would hit a null plug.
					plug = new Plug();
				} else if ( tagName.equalsIgnoreCase( IS_ONLINE ) ) {
					plug.setOnline(parser.nextText());
				} else if ( tagName.equalsIgnoreCase( NAME ) ) {
					plug.setName( parser.nextText() );
				} else if ( tagName.equalsIgnoreCase(SERIAL_NUMBER)){
					plug.setSerialNumber(parser.nextText());
				} else if (tagName.equalsIgnoreCase(PLUG_ID)){
					plug.setId(parser.nextText());
				} else if(tagName.equalsIgnoreCase(STATUS)){
					plug.setStatus(parser.nextText());

				}
				break;
			
			case XmlPullParser.END_TAG:
				if ( parser.getName().equalsIgnoreCase( DATA_CONTRACT ) ) {
					// Added when the element closes; a second end tag with the same name would add
					// the same plug again.
					plugs.add(plug);
				}
				break;
			default:
				break;
			}
			
			eventType = parser.next();
		}
	}
	
	/**
	 * List of the plugs it had been feed up when parsed xml file
	 * 
	 * @return list of the plugs
	 */
	public ArrayList<Plug> getPlugs() {
		// Null until parse has run.
		return plugs;
	}
}
