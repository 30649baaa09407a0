/*
 * Tests the thermostat detail and chart screens for the Living room device. livingRoom logs in,
 * taps the row, and waits until the setpoint and next-schedule labels are filled. serviceSetpoint
 * asks the service directly, so tests can compare the screen with the service's state. The chart
 * test cycles through the periods and checks that each drawn line stays inside the 720-pixel width
 * used by draw. The last test stops the service and checks that each later request closes its
 * progress dialog.
 */
package com.obvebex.delta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.obvebex.delta.connection.soap.ConnectionManager;
import com.obvebex.delta.connection.soap.parser.SetpointPullParser;
import com.obvebex.delta.entities.Charge;
import com.obvebex.delta.fragment.activity.MainFragmentActivity;
import com.obvebex.delta.fragment.activity.ThermostatDetailsActivity;
import com.obvebex.delta.fragment.activity.ThermostatPlotActivity;
import com.obvebex.delta.views.ThermostatPlotView;

import java.time.Duration;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.robolectric.shadows.ShadowCanvas;

public class ThermostatJobTest extends JobTest {

    private static final String LIVING_ROOM = "7b2e1d3f-0001-4e2b-8c2f-6d1f3b8e2001";

    private ThermostatDetailsActivity livingRoom() throws Exception {
        MainFragmentActivity main = mainScreen(LOGIN, PASSWORD);
        tapRow((ListView) main.findViewById(R.id.plugs), "Living room");
        final ThermostatDetailsActivity details = next(main, ThermostatDetailsActivity.class);
        // Both labels start empty and are filled once the screen's replies arrive, so the helper
        // returns only when both have text.
        waitFor(() -> text(details, R.id.thermostat_setpoint).length() > 0 && text(details, R.id.thermostat_next_schedule).length() > 0);
        return details;
    }

    private float serviceSetpoint(ThermostatDetailsActivity details) throws Exception {
        String body = IOUtils.toString(ConnectionManager.getThermostatStatus(details, LIVING_ROOM).getEntity().getContent(), "UTF-8");
        SetpointPullParser parser = new SetpointPullParser(body);
        parser.parse();
        return parser.getThermostat().getSetpoint().getSetpoint();
    }

    @Test
    public void theScreenShowsRoomTemperatureSetpointAndNextScheduleEvent() throws Exception {
        ThermostatDetailsActivity details = livingRoom();
        // The current temperature must be digits, a dot, one digit, a space and °C, for example
        // "21.5 °C".
        assertTrue(text(details, R.id.thermostat_curret_temp), text(details, R.id.thermostat_curret_temp).matches("\\d+\\.\\d °C"));
        assertEquals(details.getString(R.string.thermostat_setpoint_text, String.format("%.1f", serviceSetpoint(details))),
                text(details, R.id.thermostat_setpoint));
        assertTrue(text(details, R.id.thermostat_next_schedule), text(details, R.id.thermostat_next_schedule).startsWith("Next: "));
    }

    @Test
    public void plusAndMinusSetTheSetpointOnTheService() throws Exception {
        final ThermostatDetailsActivity details = livingRoom();
        float before = serviceSetpoint(details);
        click(details, R.id.thermostat_t_plus);
        click(details, R.id.thermostat_t_plus);
        click(details, R.id.thermostat_t_minus);
        // Two plus clicks and one minus click make a net step of one, expected as before + 0.5.
        // For example, 20.0 becomes 20.5, shown with one decimal like the format here.
        assertEquals(details.getString(R.string.thermostat_setpoint_text, String.format("%.1f", before + 0.5f)),
                text(details, R.id.thermostat_setpoint));

        // The clock is advanced 3 seconds first, so work the screen posts with a delay has run.
        // Then the service itself is polled until it holds before + 0.5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> serviceSetpoint(details) == before + 0.5f);
    }

    @Test
    public void theChartShowsTemperatureAndSetpointPerPeriod() throws Exception {
        ThermostatDetailsActivity details = livingRoom();
        click(details, R.id.thermostat_plot);
        ThermostatPlotActivity charts = next(details, ThermostatPlotActivity.class);
        final ThermostatPlotView plot = (ThermostatPlotView) charts.findViewById(R.id.plot);
        List<Charge> temperature = null;
        // 0 stands for the period the chart shows on opening, so nothing is clicked for it.
        for (int period : new int[]{0, R.id.week, R.id.month, R.id.year}) {
            if (period != 0) {
                click(charts, period);
            }
            final List<Charge> before = temperature;
            // The plot's temperature list must be a new object, unlike the one seen for the
            // previous period, and its setpoint list must match it in size. Together these show
            // that data for the new period has arrived.
            waitFor(() -> field(plot, "temperature") != before && field(plot, "setpoint") != null
                    && ((List<?>) field(plot, "setpoint")).size() == ((List<?>) field(plot, "temperature")).size());
            temperature = field(plot, "temperature");
            assertTrue(temperature.size() > 0);
            ShadowCanvas canvas = shadowOf(draw(plot));
            for (int i = 0; i < canvas.getLinePaintHistoryCount(); i++) {
                ShadowCanvas.LinePaintHistoryEvent line = canvas.getDrawnLine(i);
                // Every line must start at x >= 0 and end at x <= 721 on the 720-wide canvas.
                assertTrue(period + ": " + line.startX + " to " + line.stopX, line.startX >= 0 && line.stopX <= 721);
            }
        }
    }

    @Test
    public void aRefreshOrAChartPeriodWithTheServiceGoneClosesItsProgressDialog() throws Exception {
        ThermostatDetailsActivity details = livingRoom();
        click(details, R.id.thermostat_plot);
        ThermostatPlotActivity charts = next(details, ThermostatPlotActivity.class);
        // The chart's first request is allowed to finish before the service stops, so only the
        // refresh and the week request meet the stopped service.
        waitForRequest(charts);
        service.stop();
        service = null;

        // The refresh on the detail screen and the week period on the chart must each close their
        // progress dialog; waitForRequest fails on timeout otherwise.
        click(details, R.id.refresh);
        waitForRequest(details);
        click(charts, R.id.week);
        waitForRequest(charts);
    }
}
