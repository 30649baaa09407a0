package com.obvebex.delta.connection.soap.parser;

import android.util.Log;
import android.util.Xml;

import com.obvebex.delta.entities.Schedule;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * @link{SchedulePullParser}  <code>SchedulePullParser</code> is able to parse Schedule http response
 *                    which is in format xml<br>
 *                    <code>xmlReader</code>   reader instancje of xml document
 *
 */
public class SchedulePullParser {

    private StringReader xmlReader;
    private List<Schedule> schedules;

    private final String HISTORY_DATA_CONTRACT = "ThermostatScheduleValueDataContract";
    private final String VALUE = "SetpointValue";
    private final String TIMESTAMP = "TimeStamp";

    /**
     * Parser constructor
     * 
     * @param xmlResponce
     *            String of xml format response
     */
    public SchedulePullParser(String xmlResponce) {
        xmlReader = new StringReader(xmlResponce);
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
        // The first TimeStamp in the document is skipped; only the later ones are set on
        // schedules.
        int timestamp_count = 0;
        Schedule schedule = null;
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
            case XmlPullParser.START_DOCUMENT:
                schedules = new ArrayList<Schedule>();
                break;
            case XmlPullParser.START_TAG:
                String tagName = parser.getName();

                if (tagName.equalsIgnoreCase(HISTORY_DATA_CONTRACT)) {
                    schedule = new Schedule();
                } else if (tagName.equalsIgnoreCase(TIMESTAMP)) {
                    if (timestamp_count == 0) {
                        timestamp_count++;
                    } else {
                        schedule.setTimestamp(parser.nextText());
                    }
                } else if (tagName.equalsIgnoreCase(VALUE)) {
                    // A missing or non-numeric SetpointValue makes parseFloat throw, and parsing
                    // stops.
                    schedule.setValue(Float.parseFloat(parser.nextText()));
                }
                break;

            case XmlPullParser.END_TAG:
                tagName = parser.getName();
                if (tagName.equalsIgnoreCase(HISTORY_DATA_CONTRACT)) {
                    // A closing contract tag with no opening tag before it would add null here,
                    // and the log line below would then throw.
                    schedules.add(schedule);
                    Log.d("SchedulePullParser parse value", schedule.getTimestamp() + "=" + schedule.getValue());
                }
                break;
            }
            eventType = parser.next();
        }

    }

    /**
     * List of the schedules it had been feed up when parsed xml file
     * 
     * @return list of the schedules
     */
    public List<Schedule> getSchedule() {
        // Null until parse has run.
        return schedules;
    }

}
