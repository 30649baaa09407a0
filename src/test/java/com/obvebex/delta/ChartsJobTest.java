/*
 * Tests the charts screen through JobTest helpers. Each test logs in, opens a device's details and
 * then its charts, and reads PlotView's private mCharges series by reflection. The tests walk the
 * day, week, month and year views and move back and forward through days. They switch units, look
 * up a cached week by its Monday, and check that an unreadable history leaves no series while
 * every unit still draws.
 */
package com.obvebex.delta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.ListView;
import android.widget.TextView;

import com.obvebex.delta.db.DataBaseHelper;
import com.obvebex.delta.entities.Charge;
import com.obvebex.delta.entities.Device;
import com.obvebex.delta.fragment.activity.MainFragmentActivity;
import com.obvebex.delta.fragment.activity.PlotActivity;
import com.obvebex.delta.fragment.activity.PlugDetailsActivity;
import com.obvebex.delta.views.PlotView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

public class ChartsJobTest extends JobTest {

    /**
     * Logs in, taps the device's row, expects the details screen, taps its charts button and
     * returns the chart activity that opens.
     */
    private PlotActivity charts(String device) throws Exception {
        MainFragmentActivity main = mainScreen(LOGIN, PASSWORD);
        tapRow((ListView) main.findViewById(R.id.plugs), device);
        PlugDetailsActivity details = next(main, PlugDetailsActivity.class);
        click(details, R.id.charts);
        return next(details, PlotActivity.class);
    }

    /** Waits for the chart to get a new series and checks its length and that it draws. */
    private static List<Charge> shown(final PlotView plot, final List<Charge> before, int count) throws Exception {
        // Compares by reference, so the wait ends only when a new list object is set. On the first
        // call, before is null.
        waitFor(() -> field(plot, "mCharges") != null && field(plot, "mCharges") != before);
        List<Charge> charges = field(plot, "mCharges");
        // The new series must hold the expected number of points.
        assertEquals(count, charges.size());
        // Drawing each new series checks that it renders without an exception.
        draw(plot);
        return charges;
    }

    @Test
    public void dayWeekMonthAndYearChartsComeFromTheServiceHistory() throws Exception {
        PlotActivity charts = charts("Main meter");
        PlotView plot = (PlotView) charts.findViewById(R.id.plot);
        LocalDate today = LocalDate.now();
        // One point per 15-minute slot so far today, including the current one. For example, at
        // 10:07 the second of the day is 36420, 36420 / 900 gives 40, and adding 1 gives 41.
        List<Charge> shown = shown(plot, null, LocalTime.now().toSecondOfDay() / 900 + 1);

        click(charts, R.id.week);
        // The week view has one point per day so far, counting Monday as 1; on a Wednesday that is
        // 3.
        shown = shown(plot, shown, today.getDayOfWeek().getValue());
        click(charts, R.id.month);
        // The month view has one point per day of the month so far, and the year view one per
        // month so far.
        shown = shown(plot, shown, today.getDayOfMonth());
        click(charts, R.id.year);
        shown(plot, shown, today.getMonthValue());
        // In the year view, the date label is just the year.
        assertEquals(String.valueOf(today.getYear()), text(charts, R.id.date));
    }

    @Test
    public void previousAndNextMoveThroughEarlierDays() throws Exception {
        PlotActivity charts = charts("Gas meter");
        PlotView plot = (PlotView) charts.findViewById(R.id.plot);
        List<Charge> shown = shown(plot, null, LocalTime.now().toSecondOfDay() / 900 + 1);

        click(charts, R.id.prev_btn);
        // Yesterday comes back complete: 96 points, which is 24 hours times 4 quarter-hours.
        shown = shown(plot, shown, 96);
        // The first point of yesterday's series is stamped at midnight.
        assertEquals(LocalDate.now().minusDays(1).toString() + "T00:00:00", shown.get(0).getTimestamp());
        click(charts, R.id.prev_btn);
        // Two days back, the series has 24 points, also starting at midnight.
        shown = shown(plot, shown, 24);
        assertEquals(LocalDate.now().minusDays(2).toString() + "T00:00:00", shown.get(0).getTimestamp());

        // Moving forward returns to yesterday's 96 points; one more step reaches today, where the
        // next button is disabled.
        click(charts, R.id.next_btn);
        shown(plot, shown, 96);
        click(charts, R.id.next_btn);
        assertFalse(charts.findViewById(R.id.next_btn).isEnabled());
    }

    @Test
    public void theUnitButtonsSwitchTheChartBetweenUsageCostAndWatt() throws Exception {
        PlotActivity charts = charts("Main meter");
        PlotView plot = (PlotView) charts.findViewById(R.id.plot);
        shown(plot, null, LocalTime.now().toSecondOfDay() / 900 + 1);
        // The selected unit button's text turns dark gray; the others are gray.
        int selected = charts.getResources().getColor(R.color.dark_gray);

        // The e button selects cost, w selects watt, and kW selects watt hour.
        click(charts, R.id.e);
        assertEquals(PlotView.VALUE_COST, plot.getSubType());
        assertEquals(selected, ((TextView) charts.findViewById(R.id.e)).getCurrentTextColor());
        draw(plot);
        click(charts, R.id.w);
        assertEquals(PlotView.VALUE_WATT, plot.getSubType());
        draw(plot);
        click(charts, R.id.kW);
        assertEquals(PlotView.VALUE_WATT_HOUR, plot.getSubType());
        assertEquals(charts.getResources().getColor(R.color.gray), ((TextView) charts.findViewById(R.id.w)).getCurrentTextColor());
    }

    @Test
    public void earlierWeeksAreFoundByTheirMondayAcrossMonthsAndYears() throws Exception {
        PlotActivity charts = charts("Main meter");
        PlotView plot = (PlotView) charts.findViewById(R.id.plot);
        List<Charge> shown = shown(plot, null, LocalTime.now().toSecondOfDay() / 900 + 1);
        click(charts, R.id.week);
        shown(plot, shown, LocalDate.now().getDayOfWeek().getValue());
        Device device = field(charts, "device");
        // The private getFirstDayOfWeek, calendar and WEEK_INDEX are reached by reflection so each
        // case can place "today" and the week offset directly.
        Method thisWeeksMonday = PlotActivity.class.getDeclaredMethod("getFirstDayOfWeek");
        thisWeeksMonday.setAccessible(true);
        Field calendar = PlotActivity.class.getDeclaredField("calendar");
        calendar.setAccessible(true);
        Field weekIndex = PlotActivity.class.getDeclaredField("WEEK_INDEX");
        weekIndex.setAccessible(true);

        // today, weeks back, that week's Monday: a cached week is found only under its Monday
        String[][] cases = {{"2027-01-01", "1", "2026-12-21"}, {"2027-02-03", "1", "2027-01-25"},
                {"2027-01-13", "4", "2026-12-14"}, {"2027-06-16", "2", "2027-05-31"}, {"2027-02-03", "5", "2026-12-28"}};
        for (String[] week : cases) {
            LocalDate today = LocalDate.parse(week[0]);
            Calendar now = Calendar.getInstance();
            // Calendar months start at 0, hence the minus one.
            now.set(today.getYear(), today.getMonthValue() - 1, today.getDayOfMonth());
            calendar.set(charts, now);
            // Recomputes the activity's week start from the calendar just set.
            thisWeeksMonday.invoke(charts);
            // Set to one less than the weeks back, because the previous-button click below takes
            // the final step.
            weekIndex.set(charts, Integer.parseInt(week[1]) - 1);
            Charge cached = new Charge("7.5");
            cached.setAverage("1.5");
            cached.setCost("0.2");
            // The cached point is stored under the expected Monday. The activity finds exactly one
            // charge only if it computes that same key.
            DataBaseHelper.getInstance(charts).addCharge("charge_week", week[2], cached, device);

            click(charts, R.id.prev_btn);
            // The message is the case's date, so a failure shows which case broke.
            assertEquals(week[0], 1, ((List<?>) field(charts, "charges")).size());
            // The label reads start - end; its first half must be the Monday formatted as dd MMM
            // in English.
            assertEquals(week[0], LocalDate.parse(week[2]).format(DateTimeFormatter.ofPattern("dd MMM", Locale.ENGLISH)),
                    text(charts, R.id.date).split(" - ")[0]);
        }
    }

    @Test
    public void aHistoryThatCannotBeReadLeavesNoChartAndEveryUnitStillDraws() throws Exception {
        PlotActivity charts = charts("Main meter");
        PlotView plot = (PlotView) charts.findViewById(R.id.plot);
        shown(plot, null, LocalTime.now().toSecondOfDay() / 900 + 1);
        serveUnreadable();
        click(charts, R.id.week);
        waitForRequest(charts);
        // After the failed week request, the chart has no series at all.
        assertNull(field(plot, "mCharges"));
        // With no series, every unit button must still draw without an exception.
        for (int unit : new int[]{R.id.kW, R.id.e, R.id.w}) {
            click(charts, unit);
            draw(plot);
        }
    }
}
