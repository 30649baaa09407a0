/*
 * Checks the totals screen that the main screen's total button opens. The totals helper waits
 * until the total_plugs list has an adapter, so the tests can build rows from it directly. One
 * test checks the four titles as a set, the gas row's text, and that its details screen shows the
 * same figure before and after a refresh; the other checks the consumption row for a second
 * account.
 */
package com.obvebex.delta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvebex.delta.fragment.activity.MainFragmentActivity;
import com.obvebex.delta.fragment.activity.PlugDetailsActivity;
import com.obvebex.delta.fragment.activity.PlugsTotalActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

import org.junit.Test;

public class TotalsJobTest extends JobTest {

    private PlugsTotalActivity totals(String user, String password) throws Exception {
        MainFragmentActivity main = mainScreen(user, password);
        click(main, R.id.total);
        final PlugsTotalActivity totals = next(main, PlugsTotalActivity.class);
        waitFor(() -> ((ListView) totals.findViewById(R.id.total_plugs)).getAdapter() != null);
        return totals;
    }

    @Test
    public void todaysTotalsPerMeteringTypeOpenTheirDetails() throws Exception {
        PlugsTotalActivity totals = totals(LOGIN, PASSWORD);
        ListView list = (ListView) totals.findViewById(R.id.total_plugs);
        assertEquals(new HashSet<String>(Arrays.asList(totals.getString(R.string.electricity_prod), totals.getString(R.string.gas),
                totals.getString(R.string.water), totals.getString(R.string.electricity_cons))), new HashSet<String>(titles(list)));

        // The row is looked up by title because the set check above does not fix the row order.
        int gas = titles(list).indexOf(totals.getString(R.string.gas));
        View row = list.getAdapter().getView(gas, null, list);
        String total = ((TextView) row.findViewById(R.id.total)).getText().toString();
        // The text needs digits, a dot, exactly two decimals and the unit; the message argument
        // shows the actual text on failure.
        assertTrue(total, total.matches("Today: \\d+\\.\\d\\d m³"));
        list.performItemClick(row, gas, gas);

        final PlugDetailsActivity details = next(totals, PlugDetailsActivity.class);
        assertEquals(totals.getString(R.string.gas), text(details, R.id.plug_title));
        // For "Today: 12.34 m³" this leaves "12.34 m³", the figure the details screen must show.
        String shown = total.substring("Today: ".length());
        assertEquals(shown, text(details, R.id.current));

        ((TextView) details.findViewById(R.id.current)).setText("");
        // Clearing the field first lets the wait below detect when the refresh has written a value
        // again.
        click(details, R.id.refresh);
        waitFor(() -> text(details, R.id.current).length() > 0);
        assertEquals(shown, text(details, R.id.current));
    }

    @Test
    public void withOnlyPlugsEveryDeviceCountsAsConsumption() throws Exception {
        PlugsTotalActivity totals = totals("solo", "solo123");
        ListView list = (ListView) totals.findViewById(R.id.total_plugs);
        int cons = titles(list).indexOf(totals.getString(R.string.electricity_cons));
        View row = list.getAdapter().getView(cons, null, list);
        assertEquals(Boolean.TRUE, row.findViewById(R.id.icon_arrow).getTag());
        assertEquals(View.VISIBLE, row.findViewById(R.id.total).getVisibility());
    }
}
