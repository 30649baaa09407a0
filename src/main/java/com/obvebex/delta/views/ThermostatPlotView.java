/*
 * Draws a temperature series and a setpoint series, lists of Charge values timestamped in
 * datePattern, as line plots over a grid for a day, week, month or year window. setPlotType picks
 * the window and the grid's cell count, setSubType picks the unit, and the list setters request a
 * redraw. Each onDraw draws the grid and axes, derives the full-scale gradientValue from the
 * largest value, then calls drawScale. drawScale labels the axes and, for week and month, stores
 * the window start in mLastPointTimestamp, which drawTemperature places each series against. A
 * point sits value / gradientValue of the plot height above the X axis.
 */
package com.obvebex.delta.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.obvebex.delta.R;
import com.obvebex.delta.entities.Charge;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * View component for drawing plots
 *
 */
public class ThermostatPlotView extends View {
    /*
    0 - simple view;
    1 - day;
    2 - week;
    3 - month;
    4 - year;
    5 - day (overview)
     */
    private static final String TAG = "ThermostatPlotView";

    public static final int DAY = 1;
    public static final int WEEK = 2;
    public static final int MONTH = 3;
    public static final int YEAR = 4;
    public static final int QUATER = 5;

    /**
     * With type 0 onDraw stops after the grid and axes, so no data is read.
     */
    private static final int DO_NOTHING = 0;

    /**
     * The only subType that plots lines and a Y scale; any other subType leaves just grid, axes
     * and X labels.
     */
    public static final int VALUE_CELSI = 11;

    /**
     * Value of wattHourDivider that makes drawCelsiScale label the Y axis in °C and scale ticks
     * from gradientValue.
     */
    private static final int CELSI = 100;

    /**
     * Every timestamp is parsed with this pattern in Locale.US, so a value such as
     * 2020-05-01T13:45 carries minutes but no seconds.
     */
    private static final String datePattern = "yyyy-MM-dd'T'HH:mm";

    private final int overview = 5;

    /**
     * Plot area after the left and bottom margins, set in onSizeChanged; both stay 0 until the
     * view is laid out.
     */
    private float width = 0;
    private float height = 0;
    private final int verticalOffset = 20;
    /**
     * Left margin holding the Y labels; every X coordinate in the plot is shifted right by it.
     */
    private final int horizontalOffset = 40;
    /**
     * Cell count for the day plot; drawDayXScale labels every second cell with 6-hour steps, so
     * each cell spans 3 hours.
     */
    private final int HOURS_IN_DAY = 8;
    private final int DAYS_IN_WEEK = 7;
    /**
     * Cell count for the month plot; each cell spans 3 days, as initIncrement and drawHourGrid
     * split it into thirds.
     */
    private final int DAYS_IN_MONTH = 11;
    private final int MONTHS_IN_YEAR = 12;
    /**
     * 86,400,000 fits in an int, so the product does not overflow.
     */
    private static final int DAY_IN_MILLISEC = 24 * 60 * 60 * 1000;
    private static final float HOUR_IN_MILLISEC = 60 * 60 * 1000;

    private int cells = HOURS_IN_DAY;
    private int rows = 10;
    /**
     * Cell width and row height in pixels, recomputed by drawGrid on every draw.
     */
    private float xpos = 0;
    private float ypos = 0;

    private int subType;
    private int type;
    private Context context;
    private List<Charge> temperature;
    private List<Charge> setpoint;
    /**
     * Starts equal to CELSI, which selects the °C branch in drawCelsiScale.
     */
    private int wattHourDivider = 100;
    /**
     * One past the later hour of the two series' last points; drawDayXScale and drawTemperature
     * both set it.
     */
    private int currentHours;

    public String getmDeviceType() {
        return mDeviceType;
    }

    public void setmDeviceType(String mDeviceType) {
        this.mDeviceType = mDeviceType;
    }

    private String mDeviceType;

    /**
     * -1 until findMaxValue has seen both lists; afterwards it is the value drawn at the full plot
     * height.
     */
    private float gradientValue = -1;
    private boolean showTemperature = true;
    private boolean showSetpoint = true;

    private boolean DEBUG = true;

    /**
     * Start of the week or month window in epoch milliseconds, written by drawScale;
     * drawTemperature measures its first point's offset from it, so the scale must be drawn first.
     */
    private long mLastPointTimestamp;

    public ThermostatPlotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Type 0 (DO_NOTHING) until setPlotType is called, so a fresh view shows only grid and
        // axes.
        type = 0;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The margins are removed here, so every later coordinate adds horizontalOffset back.
        width = w - horizontalOffset;
        height = h - verticalOffset;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawGrid(canvas);
        drawAxis(canvas);
        // Stops here until setPlotType sets a plot type.
        if (type == DO_NOTHING) return;
        findMaxValue();

        // Reached only when findMaxValue has never seen both lists, because it returns early while
        // either list is null.
        if (gradientValue == -1) return;

        // The scale goes first: it sets the reference timestamp that the week and month lines
        // are placed from.
        if (temperature.size() != 0 && setpoint.size() != 0)
            drawScale(canvas);
        switch (subType) {
            case VALUE_CELSI:
                // Both lists must be non-empty, because drawTemperature reads the last point of
                // each list whatever series it draws.
                if (setpoint.size() != 0 && temperature.size() != 0) {
                    if (showTemperature) {
                        drawTemperature(canvas, temperature,
                                getResources().getColor(R.color.light_green));
                    }
                    if (showSetpoint) {
                        // Drawn after the temperature line, so the setpoint line lies on top where
                        // the two overlap.
                        drawTemperature(canvas, setpoint, getResources().getColor(R.color.light_bkue));
                    }
                }
                break;
            default:
                break;
        }
    }

    private void findMaxValue() {
        // Starting at 0 means all-negative data gives a maximum of 0; each value is parsed as a
        // float, so a non-numeric value throws NumberFormatException.
        float maxValue = 0;
        //First we need to find local maximum value
        if (temperature != null && setpoint != null) {
            for (Charge charge : temperature) {
                if (Float.parseFloat(charge.getValue()) > maxValue) {
                    maxValue = Float.parseFloat(charge.getValue());
                }
            }
            for (Charge charge : setpoint) {
                if (Float.parseFloat(charge.getValue()) > maxValue) {
                    maxValue = Float.parseFloat(charge.getValue());
                }
            }
        } else {
            return;
        }

        initCelsiDivider(maxValue);
    }

    private void drawGrid(Canvas canvas) {
        Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setStyle(Paint.Style.FILL);
        gridPaint.setColor(Color.TRANSPARENT);
        canvas.drawPaint(gridPaint);

        // E.g. width 320 with 8 day cells gives 40 px per cell.
        xpos = width / cells;
        ypos = height / rows;

        Log.d(TAG, "Current xpos =" + xpos);
        //X axis
        int i = 0;
        for (i = 0; i < cells; i++) {
            // The first line falls at the right edge of the first cell and the last at the right
            // edge of the plot; the left edge is the Y axis from drawAxis.
            float step = xpos + xpos*i + horizontalOffset;
            gridPaint.setColor(Color.DKGRAY);
            canvas.drawLine(step, 0, step, height, gridPaint);
        }
        // These plots split each cell into thirds: hours for the day plot, days for the month
        // plot.
        if (type == QUATER || type == DAY || type == MONTH) {
            drawHourGrid(canvas);
        }

        //Y Axis
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(Color.GRAY);

        for (i = 0; i < rows; i++) {
            float step = ypos*i;
            // Row lines start 5 px above the top, (verticalOffset-15), and reach 5 px left of the
            // Y axis.
            canvas.drawLine(horizontalOffset-5, step + verticalOffset-15, width + horizontalOffset, step + verticalOffset-15, gridPaint);
        }
    }

    private void drawHourGrid(Canvas canvas) {
        Paint dayGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dayGridPaint.setStyle(Paint.Style.STROKE);
        dayGridPaint.setStrokeWidth(1f);
        dayGridPaint.setColor(0xFF62EC72);
        // Alpha 64 of 255 draws the fine grid at about a quarter opacity.
        dayGridPaint.setAlpha(64);

        // cells*3 lines at equal spacing: 24 hourly lines for the 8 day cells, 33 daily lines for
        // the 11 month cells.
        float hourGridSpet = width/(cells*3);
        float daySpet = horizontalOffset;
        int i = 0;
        for (i = 0; i < cells*3; i++) {
            daySpet += hourGridSpet;
            Log.d(TAG, "Day spet = " + daySpet);
            canvas.drawLine(daySpet, 0, daySpet, height-5, dayGridPaint);
        }
    }

    /**
     * The X axis sits at height-5, the same baseline that every plotted point and the Y labels are
     * measured from.
     */
    private void drawAxis(Canvas canvas) {
        Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        axisPaint.setStyle(Paint.Style.FILL);
        axisPaint.setColor(Color.TRANSPARENT);
        canvas.drawPaint(axisPaint);

        axisPaint.setColor(Color.DKGRAY);
        //Y Axis
        canvas.drawLine(horizontalOffset, 0, horizontalOffset, height + verticalOffset, axisPaint);
        //X Axis
        canvas.drawLine(0, height-5, width + horizontalOffset, height-5, axisPaint);
    }

    private void drawTemperature(Canvas canvas,
                                 List<Charge> values, int color) {


        Paint temperaturePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        temperaturePaint.setStyle(Paint.Style.FILL);
        temperaturePaint.setColor(Color.TRANSPARENT);
        canvas.drawPaint(temperaturePaint);

        temperaturePaint.setColor(color);

        temperaturePaint.setStrokeWidth(3f);

        float temperatureSpet = horizontalOffset; //is coordinate on X axis and it will be increasing during the drawing

        Date currentTempDate = null;
        Date currentSetpointDate = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern, Locale.US);
        Charge tempChargeToFindMaxValidValue;
        Charge setpointlineChargeToFindMaxValidValue;

        //Find the end hour from the last points of both lines
        tempChargeToFindMaxValidValue = temperature.get(temperature.size() - 1);
        setpointlineChargeToFindMaxValidValue = setpoint.get(setpoint.size() - 1);
        try {
            currentTempDate = dateFormat.parse(tempChargeToFindMaxValidValue.getTimestamp());
            currentSetpointDate = dateFormat.parse(setpointlineChargeToFindMaxValidValue.getTimestamp());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (currentTempDate != null && currentSetpointDate != null) {
            // Only the hour fields are compared; e.g. temperature last at 13:45 and setpoint at
            // 12:00 give currentHours 14.
            if (currentTempDate.getHours() > currentSetpointDate.getHours()) {
                currentHours = currentTempDate.getHours()+1;
            } else {
                currentHours = currentSetpointDate.getHours()+1;
            }
        }

        float increment = 0;
        // Only the day plot steps by the hour; month and year steps are per day and per month.
        increment = initIncrement(values) * (type == DAY ? currentHours : 1);
        // Starts half a step right so the first point sits mid-slot; the week case replaces this
        // start and the month case adds to it.
        temperatureSpet += increment / 2;

        switch (type) {
            case DAY:
                for (int j = 0; j < values.size(); j++) {

                    Charge currentChargePoint = values.get(j);
                    Charge nextChargePoint;

                    if (j == values.size() - 1) {
                        nextChargePoint = currentChargePoint;
                    } else {
                        nextChargePoint = values.get(j+1);
                    }

                    //Draw straight lines to connect current point with new one
                    float currentPointHeight = Float.parseFloat(currentChargePoint.getValue()) /
                            (gradientValue*1.0f)*height;
                    float nextPointHeight = Float.parseFloat(nextChargePoint.getValue()) /
                            (gradientValue*1.0f)*height;

                    Log.d(TAG, "Draw Element: Charge value = " + nextChargePoint.getValue());
                    // The last point has no successor, so it only advances the position.
                    if (j != values.size() - 1) {
                        canvas.drawLine(temperatureSpet, height-5-currentPointHeight, temperatureSpet + increment,
                                height-5-nextPointHeight, temperaturePaint);
                    }
                    temperatureSpet += increment;
                }
                break;

            case WEEK:
                // One week cell is one day, so this is pixels per hour; e.g. width 700 gives 100
                // px per day and about 4.17 px per hour.
                float stepToTheNextHour = (width/cells)/24;
                increment = stepToTheNextHour;

                float stepToZIndexPoint;
                SimpleDateFormat format = new SimpleDateFormat(datePattern, Locale.US);
                try {
                    long weekFirstPoint = format.parse(values.get(0).getTimestamp()).getTime();
                    long timeGap = weekFirstPoint - mLastPointTimestamp;
                    // E.g. a first point 12 hours after the window start is placed 12 × 4.17 ≈ 50
                    // px right of the Y axis.
                    stepToZIndexPoint = timeGap / HOUR_IN_MILLISEC * stepToTheNextHour;
                } catch (ParseException e) {
                    throw new RuntimeException(e);
                }

                temperatureSpet = horizontalOffset + stepToZIndexPoint;
                // With the hour divider, each segment is as wide as the hours between its two
                // points times the pixels per hour.
                drawForWeekOrMonth(canvas, values, temperatureSpet, increment, temperaturePaint, HOUR_IN_MILLISEC);
                break;

            case MONTH:
                SimpleDateFormat dateFormat1 = new SimpleDateFormat(datePattern, Locale.US);
                long firstPointForMonthDiagram;
                long daysGap;
                float dayStep;
                try {
                    firstPointForMonthDiagram = dateFormat1.parse(values.get(0).getTimestamp()).getTime();
                    // Integer division drops any partial day, so the first point snaps to the
                    // start of its day slot.
                    daysGap = (firstPointForMonthDiagram - mLastPointTimestamp)/DAY_IN_MILLISEC;
                    // A month cell is 3 days, so this is one day in pixels, equal to the month
                    // increment from initIncrement.
                    dayStep = (width/cells)/3;
                } catch (ParseException e) {
                    throw new RuntimeException(e);
                }
                temperatureSpet += dayStep * daysGap;
                drawForWeekOrMonth(canvas, values, temperatureSpet, increment, temperaturePaint, DAY_IN_MILLISEC);
                break;

            case YEAR:
                //first add year offset
                List<Charge> updated = new ArrayList<Charge>();
                // Pads the front with zero points up to 12, so the latest value lands in the last
                // month slot; e.g. 5 values get 7 zeros before them.
                if (values.size() < MONTHS_IN_YEAR) {
                    int emptyItems = MONTHS_IN_YEAR - values.size();
                    Log.i(TAG, "Need to add " + emptyItems + " empty items");
                    for (int emptyIndex = 0; emptyIndex < emptyItems; emptyIndex++) {
                        updated.add(new Charge("0"));
                    }
                }

                updated.addAll(values);

                if (DEBUG) {
                    for (Charge chargePoint : values) {
                        Log.d(TAG, "Charge value = " + chargePoint.getValue());
                    }
                }

                for (int j = 0; j < updated.size(); j++) {
                    Charge currentChargePoint = updated.get(j);
                    Charge nextChargePoint;

                    if (j == updated.size() - 1) {
                        nextChargePoint = currentChargePoint;
                    } else {
                        nextChargePoint = updated.get(j+1);
                    }

                    //Draw straight lines to connect current point with new one
                    float currentPointHeight = Float.parseFloat(currentChargePoint.getValue()) /
                            (gradientValue*1.0f)*height;
                    float nextPointHeight = Float.parseFloat(nextChargePoint.getValue()) /
                            (gradientValue*1.0f)*height;

                    Log.i(TAG, "Draw Element: Charge prev value = " + currentChargePoint.getValue());
                    Log.i(TAG, "Draw Element: Charge next value = " + nextChargePoint.getValue());
                    // A segment is skipped when either end has zero height, so the padded months
                    // and any zero readings draw no line.
                    if (j != updated.size() - 1 && currentPointHeight != 0 && nextPointHeight != 0) {
                        Log.i(TAG, j + ") Draw prev element with height = " + currentPointHeight +
                                " and next element with height = " + nextPointHeight);
                        canvas.drawLine(temperatureSpet, height-5-currentPointHeight, temperatureSpet + increment,
                                height-5-nextPointHeight, temperaturePaint);
                    }
                    temperatureSpet += increment;
                }
                break;
            default:
                break;
        }
    }

    /**
     * temperatureSpet is a local copy; each step advances it by the time gap to the next point,
     * divided by divider and multiplied by increment.
     */
    private void drawForWeekOrMonth(Canvas canvas, List<Charge> values,
                                    float temperatureSpet, float increment,
                                    Paint temperaturePaint, float divider) {
        for (int j = 0; j < values.size(); j++) {
            Charge currentChargePoint = values.get(j);
            Charge nextChargePoint;

            if (j == values.size() - 1) {
                nextChargePoint = currentChargePoint;
            } else {
                nextChargePoint = values.get(j+1);
            }

            // For the last point next equals current, so the ratio is 0 and no further step is
            // taken.
            float nextstep = temperatureSpet +
                    getLengthRatio(currentChargePoint, nextChargePoint, divider)*increment;

            //Draw straight lines to connect current point with new one
            float currentPointHeight = Float.parseFloat(currentChargePoint.getValue()) /
                    (gradientValue*1.0f)*height;
            float nextPointHeight = Float.parseFloat(nextChargePoint.getValue()) /
                    (gradientValue*1.0f)*height;

            Log.d(TAG, "Draw Element: Charge value = " + nextChargePoint.getValue());
            if (j != values.size() - 1) {
                canvas.drawLine(temperatureSpet, height-5-currentPointHeight,
                        nextstep, height-5-nextPointHeight, temperaturePaint);
            }
            temperatureSpet = nextstep;
        }
    }

    /**
     * Returns the time between the two timestamps in units of divider; e.g. 90 minutes with
     * HOUR_IN_MILLISEC gives 1.5.
     */
    private float getLengthRatio(Charge current, Charge next, float divider) {

        SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern, Locale.US);
        long currentPointDateTime;
        long nextPointDateTime;
        try {
            currentPointDateTime = dateFormat.parse(current.getTimestamp()).getTime();
            nextPointDateTime = dateFormat.parse(next.getTimestamp()).getTime();
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }

        float distance = (nextPointDateTime - currentPointDateTime) / divider;
        return distance;
    }

    private void drawScale(Canvas canvas) {
        Paint axisScalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        axisScalePaint.setStyle(Paint.Style.FILL);
        axisScalePaint.setColor(Color.TRANSPARENT);
        canvas.drawPaint(axisScalePaint);

        axisScalePaint.setColor(context.getResources().getColor(R.color.gray));
        axisScalePaint.setStrokeWidth(2f);
        //ensuring that textsize is suitable
        axisScalePaint.setTextSize(14f);
        axisScalePaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        String locale;
        // Date labels use Dutch names when the device language is Dutch and English otherwise.
        if (Locale.getDefault().getLanguage().equals("nl")) {
            locale = "nl";
        } else {
            locale = "en";
        }
        float wattHourTickHeigh;
        //ticks on the X axis
        switch (type) {
            case DAY:
                drawDayXScale(canvas, axisScalePaint);
                break;
            case WEEK:
                // One label slot per week cell, i.e. per day.
                wattHourTickHeigh = width/cells;
                Calendar calendar;
                Charge lastCharge = temperature.get(temperature.size()-1);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(datePattern, Locale.US);
                Date lastChargeDate = null;
                try {
                    lastChargeDate = simpleDateFormat.parse(lastCharge.getTimestamp());
                } catch (ParseException e) {
                    Log.e(TAG, e.getMessage());
                }
                if (lastChargeDate != null) {
                    calendar = Calendar.getInstance();
                    calendar.setTime(lastChargeDate);
                    // The window starts 7 days before the last temperature point, at the same time
                    // of day; if parsing fails nothing is labelled and mLastPointTimestamp keeps
                    // its old value.
                    calendar.add(Calendar.DAY_OF_MONTH, -(DAYS_IN_WEEK));
                    mLastPointTimestamp = calendar.getTime().getTime();

                    Locale l = new Locale(locale);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM", l);
                    for (int i = 0; i < DAYS_IN_WEEK; i++) {
                        String text = dateFormat.format(calendar.getTime());
                        float textWidth = axisScalePaint.measureText(text);
                        float textGap;

                        // Centres each dd/MM label in its day cell; abs keeps the offset positive
                        // when the label is wider than the cell.
                        textGap = Math.abs((wattHourTickHeigh - textWidth)/2.0f);

                        canvas.drawText(dateFormat.format(calendar.getTime()), horizontalOffset + textGap + i*wattHourTickHeigh, height+15, axisScalePaint);
                        calendar.add(Calendar.DAY_OF_MONTH, 1);
                    }
                }
                break;
            case MONTH:
                wattHourTickHeigh = width/cells;
                Charge charge = temperature.get(temperature.size() - 1);
                SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern, Locale.US);
                Date date = null;
                try {
                    date = dateFormat.parse(charge.getTimestamp());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                calendar = Calendar.getInstance();
                calendar.setTime(date);
                int actualMaximum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)*(-1);
                Log.i(TAG, "Actual maximum in current month = " + actualMaximum);
                // This is the day of month minus the month's length, so it is negative unless the
                // last point falls on the month's last day. E.g. 15 March gives 15-31 = -16 and
                // the window starts 15 February, while 31 March gives 0 and the start stays 31
                // March.
                int needToRollDays = actualMaximum + calendar.get(Calendar.DAY_OF_MONTH);
                Log.i(TAG, "Need to roll days = " + needToRollDays);
                if (needToRollDays < 0) {
                    calendar.add(Calendar.MONTH, -1);
                }
                mLastPointTimestamp = calendar.getTime().getTime();
                SimpleDateFormat reverseDateFomat = new SimpleDateFormat("dd/MM/yyyy");
                Log.i(TAG, "Rolled to date = " + reverseDateFomat.format(calendar.getTime()));
                // Five labels, each 6 days further on, centred on every second cell line, since
                // two cells make 6 days; e.g. a start on 15 February in a 28-day February gives
                // 21, 27, 5, 11, 17.
                for (int i = 1; i < 6; i++) {
                    calendar.add(Calendar.DAY_OF_MONTH, 6);
                    //through 6 days ahead

                    String xScaleDaysValues = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
                    float textWidth = axisScalePaint.measureText(xScaleDaysValues);
                    float textGap = textWidth/2;
                    canvas.drawText(xScaleDaysValues, horizontalOffset +
                            i*2*wattHourTickHeigh-textGap, height+15, axisScalePaint);
                }

                String suffix = context.getResources().getString(R.string.day_of_month);
                float textWidth = axisScalePaint.measureText(suffix);
                float textGap = textWidth;
                // The day-of-month suffix is right-aligned to the plot's right edge.
                canvas.drawText(suffix, horizontalOffset + cells * wattHourTickHeigh - textGap, height + 15, axisScalePaint);
                break;
            case YEAR:
                axisScalePaint.setTextSize(12f);
                axisScalePaint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                String[] month = context.getResources().getStringArray(R.array.name_of_month);
                wattHourTickHeigh = width/cells;
                Calendar now = Calendar.getInstance();
                Locale l = new Locale(locale);
                SimpleDateFormat monthFormat = new SimpleDateFormat("MMM", l);
                // Stepping back one month before the loop makes the first label the current month.
                // roll wraps the month without changing the year, which is fine since only the
                // month name is printed. The loop runs once per entry of the name_of_month array,
                // though the labels come from monthFormat.
                now.roll(Calendar.MONTH, -1);
                for (int i = 0; i < month.length; i++) {
                    now.roll(Calendar.MONTH, 1);

                    String xScaleDaysValues = monthFormat.format(now.getTime());
                    textWidth = axisScalePaint.measureText(xScaleDaysValues);
                    textGap = Math.abs((wattHourTickHeigh - textWidth)/2.0f);
                    canvas.drawText(monthFormat.format(now.getTime()), horizontalOffset +
                            i * wattHourTickHeigh + textGap, height + 15, axisScalePaint);
                }
                break;

            default:
                break;
        }

        switch (subType) {
            case VALUE_CELSI:
                drawCelsiScale(canvas, axisScalePaint);
                break;

            default:
                break;
        }
    }

    private void drawDayXScale(Canvas canvas, Paint axisScalePaint) {
        //we need to know hours for today
        Date currentTempDate = null;
        Date currentSetpointDate = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern, Locale.US);
        Charge tempChargeToFindMaxValidValue = temperature.get(temperature.size() - 1);
        Charge setpointlineChargeToFindMaxValidValue = setpoint.get(setpoint.size() - 1);
        try {
            currentTempDate = dateFormat.parse(tempChargeToFindMaxValidValue.getTimestamp());
            currentSetpointDate = dateFormat.parse(setpointlineChargeToFindMaxValidValue.getTimestamp());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (currentTempDate != null && currentSetpointDate != null) {
            if (currentTempDate.getHours() > currentSetpointDate.getHours()) {
                // Marks the hour used for the day window; as in drawTemperature, the later of the
                // two last-point hours plus one is stored.
                Math.round((currentTempDate.getHours()+1)/4.0f);
                currentHours = currentTempDate.getHours()+1;
            } else {
                Math.round((currentSetpointDate.getHours()+1)/4.0f);
                currentHours = currentSetpointDate.getHours()+1;
            }
        }

        int ticksGap;

        //Hardcodes tick numbers
        ticksGap = 3;
        String xScaleHourValues;
        for (int i = 0; i < 5; i++) {
            xScaleHourValues = String.valueOf((i*2*ticksGap));
            float textWidth = axisScalePaint.measureText(xScaleHourValues);
            float textGap;
            // The first and last labels end at their tick, so "0" sits wholly left of the Y axis;
            // the middle labels are centred.
            if (i == 0) {
                textGap = textWidth;
            } else if (i == 4) {
                textGap = textWidth;
            } else {
                textGap = textWidth / 2;
            }
            canvas.drawText(xScaleHourValues, horizontalOffset + i * 2 * (width / cells) - textGap, height + 15, axisScalePaint);
        }
    }

    private void drawCelsiScale(Canvas canvas, Paint axisScalePaint) {
        String dimension = "";
        axisScalePaint.setTextSize(12f);
        axisScalePaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        float valueDev = 1.0f;
        switch (wattHourDivider) {
            case CELSI:
                dimension = "°C";
                // Ten rows span gradientValue, so tick i shows i tenths of it; e.g. gradientValue
                // 24.2 gives 2.42, 4.84 … 21.78, with two decimals.
                valueDev = gradientValue / 10.0f;
                break;
            default:
                break;
        }
        //draw suffix on y axis
        float textWidth = axisScalePaint.measureText(dimension);
        float textGap = textWidth;
        canvas.drawText(dimension, (horizontalOffset - textGap) / 2.0f, verticalOffset-10, axisScalePaint);

        for (int i = 1; i < 10; i++) {
            NumberFormat formatter = new DecimalFormat("#0.00");
            String number = formatter.format(i*valueDev);
            String wattHoursTickValues = String.valueOf(number);
            textWidth = axisScalePaint.measureText(wattHoursTickValues);
            Rect bounds = new Rect();
            // Only the first character is measured, to get a text height for centring each label
            // on its row.
            axisScalePaint.getTextBounds(wattHoursTickValues, 0, 1, bounds);
            float stepDist = i*(height/rows);
            canvas.drawText(wattHoursTickValues, (horizontalOffset - textWidth) / 2.0f, height-5-stepDist + verticalOffset - bounds.height()/2, axisScalePaint);
        }
    }


    /**
     * Types outside 1-4, such as QUATER, keep the previous cell count. The method does not call
     * invalidate, so the new type appears at the next redraw.
     */
    public void setPlotType(int type) {
        this.type = type;
        switch (type) {
            case DAY:
                cells = HOURS_IN_DAY;
                break;
            case WEEK:
                cells = DAYS_IN_WEEK;
                break;
            case MONTH:
                cells = DAYS_IN_MONTH;
                break;
            case YEAR:
                cells = MONTHS_IN_YEAR;
                break;
            default:
                break;
        }
    }

    /**
     * Returns the pixel step between points for the current type; xpos is kept for other types or
     * a null list.
     */
    private float initIncrement(List<Charge> values) {
        float x = xpos;
        if (values != null) {
            switch (type) {
                case DAY:
                    // The day width is split into 24 hour slots per point; drawTemperature
                    // multiplies by currentHours. E.g. width 480, 14 points and currentHours 14
                    // give 20 px, one hour's width.
                    x = (width / values.size())/24;
                    break;
                case WEEK:
                    // Only a fallback; the week plot replaces this with pixels per hour in
                    // drawTemperature.
                    x = width / values.size();
                    break;
                case MONTH:
                    //1 per 3 days = 11 cells
                    x = width / (DAYS_IN_MONTH * 3);
                    break;
                case YEAR:
                    x = width / MONTHS_IN_YEAR;
                    break;
                default:
                    break;
            }
        }
        return x;
    }

    private void initCelsiDivider(float maxValue) {
        if (maxValue >= 0 && maxValue < 100) {
            wattHourDivider = CELSI;
        }
        // Adds 10% headroom and rounds to two decimals; e.g. max 22 gives 24.2 and max 21.37 gives
        // 2350.7 → 2351 → 23.51.
        gradientValue = Math.round(110.0f*maxValue)/100.0f;
        Log.d(TAG, "GradientValue = " + gradientValue);
    }

    public void setSubType(int subType) {
        this.subType = subType;
        invalidate();
    }

    public int getSubType() {
        return subType;
    }

    public void setTemperature(List<Charge> values) {
        // Keeps the caller's list itself, so later changes to it show at the next redraw.
        this.temperature = values;
        invalidate();
    }

    public void setSetpoint(List<Charge> setpoint) {
        this.setpoint = setpoint;
        invalidate();
    }

    public boolean isShowTemperature() {
        return showTemperature;
    }

    public void setShowTemperature(boolean showTemperature) {
        this.showTemperature = showTemperature;
        invalidate();
    }

    public boolean isShowSetpoint() {
        return showSetpoint;
    }

    public void setShowSetpoint(boolean showSetpoint) {
        this.showSetpoint = showSetpoint;
        invalidate();
    }
}
