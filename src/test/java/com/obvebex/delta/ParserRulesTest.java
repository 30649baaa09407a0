/*
 * Feeds one fixed SOAP envelope to the two history parsers and checks which items each returns.
 * ChargePullParser, given a metering type, returns that type's items, or every item in the body
 * when the type is empty. TotalChargePullParser returns items grouped by type name. The body holds
 * two electricity items, one gas item, an empty water element, and a header TimeStamp that must
 * not be read as an item.
 */
package com.obvebex.delta;

import static org.junit.Assert.assertEquals;

import com.obvebex.delta.connection.soap.parser.ChargePullParser;
import com.obvebex.delta.connection.soap.parser.TotalChargePullParser;
import com.obvebex.delta.entities.Charge;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The history rules that details, charts and totals rest on, on a body shaped as the service sends it. */
@RunWith(RobolectricTestRunner.class)
public class ParserRulesTest {

    /**
     * Every item has the same Average and Cost, so the checks tell items apart only by Value and
     * TimeStamp. The header carries its own TimeStamp ahead of the body.
     */
    private static final String BODY = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">"
            + "<s:Header><TimeStamp>2026-12-12T09:00:00</TimeStamp></s:Header><s:Body><R>"
            + "<Electricity>" + item("1.5", "01:00") + item("2.5", "02:00") + "</Electricity>"
            + "<Gas>" + item("0.2", "01:00") + "</Gas>"
            + "<Water></Water></R></s:Body></s:Envelope>";

    private static String item(String value, String time) {
        return "<HistoryDataContract><Average>1</Average><Cost>0.1</Cost><TimeStamp>2026-12-12T" + time
                + ":00</TimeStamp><Value>" + value + "</Value></HistoryDataContract>";
    }

    private static List<Charge> charges(String type) throws Exception {
        ChargePullParser parser = new ChargePullParser(BODY, type);
        parser.parse();
        return parser.getCharges();
    }

    @Test
    public void aTypeTakesOnlyItsOwnWrapperAndAPlugTakesAllAfterTheHeaderTimestamp() throws Exception {
        // With type "gas", only the single item inside the Gas wrapper comes back, not the
        // electricity items around it.
        List<Charge> gas = charges("gas");
        assertEquals(1, gas.size());
        assertEquals("0.2", gas.get(0).getValue());
        assertEquals("2026-12-12T01:00:00", gas.get(0).getTimestamp());

        assertEquals(2, charges("electricity").size());
        // With an empty type, all three items come back in document order. Index 1 is therefore
        // the second electricity item at 02:00, not the header time or the gas item.
        List<Charge> all = charges("");
        assertEquals(3, all.size());
        assertEquals("2026-12-12T02:00:00", all.get(1).getTimestamp());
    }

    @Test
    public void totalsAreGroupedPerMeteringType() throws Exception {
        TotalChargePullParser parser = new TotalChargePullParser(BODY);
        parser.parse();
        Map<String, java.util.ArrayList<Charge>> data = parser.getData();
        // Three keys, including water. Its empty element gives an empty list rather than no entry.
        assertEquals(3, data.size());
        assertEquals(2, data.get("electricity").size());
        assertEquals("0.2", data.get("gas").get(0).getValue());
        assertEquals(0, data.get("water").size());
    }
}
