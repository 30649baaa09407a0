/*
 * Draws a chart of a list of Charge readings on an Android view. setPlotType picks one of five
 * time layouts, and setSubType picks energy bars, cost bars or a power line, each with an optional
 * average line. onDraw always paints the grid and axes; once a layout is set, it also draws the
 * chosen series and the axis labels. Each series method first scans the list for its peak and
 * calls an init method that stores gradientValue, the top of the y range, plus a unit divider; the
 * average line and the scale drawn afterwards read those fields, so they rely on that order. The
 * cell width xpos, set in drawGrid, likewise feeds every bar width and step.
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
import android.widget.Toast;

import com.obvebex.delta.R;
import com.obvebex.delta.entities.Charge;
import com.obvebex.delta.entities.DeviceType;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

/**
 * All chart state lives in fields that onDraw reads; of the setters, only setSubType, setData and
 * setShowAverage call invalidate.
 */
public class PlotView extends View {

    private static final String TAG = "PlotView";


    /**
     * Layout codes passed to setPlotType; type also takes DO_NOTHING (0), for which onDraw draws
     * no series and no labels.
     */
    public static final int DAY = 1;
    public static final int WEEK = 2;
    public static final int MONTH = 3;
    public static final int YEAR = 4;
    public static final int QUATER = 5;

    /**
     * Unit steps that initWattDivider picks from the peak power; only THOUSAND_WATT changes the
     * printed labels, in drawWattScale.
     */
    private static final int ONE_WATT = 1;
    private static final int TEN_WATT = 10;
    private static final int HUNDRED_WATT = 100;
    private static final int THOUSAND_WATT = 1000;
    private static final int WATT = 1000;

    /**
     * Steps that initCostDivider stores in costDivider from the peak cost.
     */
    private static final int ONE_EURO = 1;
    private static final int TEN_EURO = 10;
    private static final int HUNDRED_EURO = 100;
    private static final int LESS_ONE_EURO = 11;

    /**
     * Range steps for wattHourDivider, chosen by initWattHourDivider and read by drawWattHourScale
     * to pick unit and label step; note kW is 10000, not 1000.
     */
    private static final int kW = 10000;
    private static final int HUNDRED_kW = 1000000;
    private static final int TEN_kW = 100000;
    private static final int MEGAWATT = 10000000;


    private static final int DO_NOTHING = 0;

    /**
     * Value kinds for setSubType; onDraw and drawScale switch on them to choose the series and the
     * y scale.
     */
    public static final int VALUE_COST = 12;
    public static final int VALUE_WATT_HOUR = 11;
    public static final int VALUE_WATT = 13;


    /**
     * Divisor for non-QUATER readings in the power line and its average, so each reading is drawn
     * as value / 24.
     */
    private static final float ONE_DAY = 24f;

    /**
     * Plot area left after the margins, set in onSizeChanged; zero until the first layout pass.
     */
    private float width = 0;
    private float height = 0;
    /**
     * Size of one grid cell, recomputed on every drawGrid call; xpos then sets bar widths and x
     * steps.
     */
    private float xpos = 0;
    private float ypos = 0;
    public static final int VALUE_QUATER = 10;





    //Grid sizing
    private final int overview = QUATER;

    /**
     * The left margin holds the y labels and the bottom margin the x labels; both are subtracted
     * from the view size in onSizeChanged.
     */
    private final int verticalOffset = 20;
    private final int horizontalOffset = 40;

    /**
     * With overview fixed at QUATER the test holds and this is 8, so DAY and QUATER both use 8
     * columns.
     */
    private final int HOURS_IN_DAY = (overview == QUATER) ? 8:overview*3 ;
    private final int DAYS_IN_WEEK = 7;
    private final int DAYS_IN_MONTH = 11;
    private final int MONTHS_IN_YEAR = 12;
    private Context context;


    /**
     * Column count of the grid; starts at 8 and is replaced by setPlotType.
     */
    private int cells = HOURS_IN_DAY;
    /**
     * Current layout code; stays 0 until setPlotType is called.
     */
    private int type;
    /**
     * Number of horizontal bands; the y scales print rows - 1 labels, one per band above the
     * baseline.
     */
    private int rows = 10;
    //charge element sizing
    private float elementHeight = 0;
    /**
     * Scratch values for the current pass: elementHeight is the pixel height of the bar being
     * drawn, and elementWidth is set by initElementWidth.
     */
    private float elementWidth = 0;
    private List<Charge> mCharges;
    private String mDeviceType;
    /**
     * Set by initWattHourDivider while bars are drawn, then read by drawWattHourScale in the same
     * onDraw.
     */
    private int wattHourDivider = HUNDRED_EURO;

    /**
     * Data value at the top of the y axis; each series init method overwrites it, and bar heights,
     * average lines and scale labels all divide by it.
     */
    private float gradientValue = 100;
    private int costDivider = ONE_EURO;
    private int wattDivider = ONE_WATT;
    /**
     * Value kind: VALUE_WATT_HOUR, VALUE_COST or VALUE_WATT; any other value draws no series and
     * no y labels.
     */
    private int subType;
    private boolean showAverage = true;



    /**
     * The context is kept for resources and toasts, and type starts at DO_NOTHING so only the grid
     * and axes appear until setPlotType runs.
     */
    public PlotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        type = DO_NOTHING;

    }




    /**
     * Keeps the plot area inside the margins: a 440 x 320 view gives width 400 and height 300.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        width = w - horizontalOffset;
        height = h - verticalOffset;


        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // drawGrid must come first: it sets xpos, which the bar, line and average methods read for
        // widths and steps.
        drawGrid(canvas);
        drawAxis(canvas);

        // Series and labels are drawn only after setPlotType has set a nonzero layout.
        if (type != 0) {
            switch (subType) {
                case VALUE_WATT_HOUR:
                    // Each series method runs before its average and before drawScale, because it
                    // sets the gradientValue and divider those read.
                    drawElement(canvas, mCharges);

                    if (showAverage) {
                        drawAverage(canvas, mCharges);
                    }
                    break;
                case VALUE_COST:
                    drawCost(canvas, mCharges);
                    if (showAverage) {
                        drawCostAverage(canvas, mCharges);
                    }
                    break;
                case VALUE_WATT:
                    drawWattLine(canvas, mCharges);
                    if(showAverage){
                        drawWattAverage(canvas, mCharges);
                    }
                default:
                    // do nothing
                    break;
            }
            // Drawn last, so the labels use the range stored by the series just drawn.
            drawScale(canvas);
        }

    }




    /**
     * Draws one vertical line per column and one horizontal line per band, plus finer ticks for
     * the split layouts.
     */
    private void drawGrid(Canvas canvas) {
        Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rectPaint.setStyle(Paint.Style.FILL);
        rectPaint.setColor(Color.TRANSPARENT);
        canvas.drawPaint(rectPaint);


        // Example: width 400 with 8 cells gives xpos 50, so the loop draws lines at x = 90, 140,
        // ..., 440, the last on the right edge of the area.
        xpos = width / (float) cells;
        ypos = (height) / (float) rows;
        Log.d(TAG, "Current xpos =" + xpos);
        for (int i = 0; i < cells; i++) {
            float x = xpos + xpos * i + horizontalOffset;
            //draw Gray
            rectPaint.setColor(Color.DKGRAY);
            canvas.drawLine(x, 0, x, height, rectPaint);
        }

        // Layouts whose bars are narrower than a cell get extra tick lines, three per cell.
        if (type == QUATER|| type == DAY|| type == MONTH) {
            drawHourGrid(canvas);
        }

        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setColor(Color.GRAY);

        // Each horizontal line sits 5 px below its band start, from y = 5 down, and begins 5 px
        // left of the axis.
        for (int i = 0; i < rows; i++) {
            float y = (ypos * i);
            canvas.drawLine(horizontalOffset - 5, y + 5, width + horizontalOffset, y + 5, rectPaint);
        }
    }

    /**
     * Draws faint green lines that split each column into three equal parts.
     */
    private void drawHourGrid(Canvas canvas) {

        Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setStrokeWidth(1);
        rectPaint.setColor(0xFF62EC72);
        rectPaint.setAlpha(64);

        float startOffset = horizontalOffset;
        // With 8 cells this splits the width into 24 steps and draws a line at the end of each,
        // the last on the right edge.
        float hourWidth = width / (cells * 3);

        for (int i = 0; i < cells * 3; i++) {
            startOffset += hourWidth;
            Log.d(TAG, "Day spet = " + startOffset);
            canvas.drawLine(startOffset, 0, startOffset, height - 5, rectPaint);
        }
    }

    /**
     * Draws the two axes with the same dark gray as the column lines.
     */
    private void drawAxis(Canvas canvas) {
        Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rectPaint.setStyle(Paint.Style.FILL);
        rectPaint.setColor(Color.TRANSPARENT);
        canvas.drawPaint(rectPaint);

        rectPaint.setColor(Color.DKGRAY);
        // Vertical axis at the left margin, running 20 px past height into the label margin.
        canvas.drawLine(horizontalOffset, 0, horizontalOffset, height + 20, rectPaint);

        // Baseline at height - 5; every bar, line and label position is measured up from it.
        canvas.drawLine(0, height - 5, width + horizontalOffset, height - 5, rectPaint);
    }

    /**
     * Draws one energy bar per charge, parsing value strings with Float.parseFloat, so a null or
     * non-numeric value throws.
     */
    private void drawElement(Canvas canvas, List<Charge> charges) {
        Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rectPaint.setStyle(Paint.Style.FILL);
        rectPaint.setColor(Color.TRANSPARENT);
        canvas.drawPaint(rectPaint);

        rectPaint.setColor(Color.parseColor("#7fc41c"));


        rectPaint.setStrokeWidth(0);
        rectPaint.setStyle(Paint.Style.FILL);
        float startOffset = horizontalOffset;

        // A null list shows the download error toast instead of bars.
        if (charges != null) {
            float maxChargeValue = 0;
            for (Charge charge : charges) {

                if (Float.parseFloat(charge.getValue()) > maxChargeValue) {
                    maxChargeValue = Float.parseFloat(charge.getValue());
                }

                // When the average is shown, its peak counts too, so the average line stays within
                // the range.
                if(showAverage) {
                    if (Float.parseFloat(charge.getAverage()) > maxChargeValue) {
                        maxChargeValue = Float.parseFloat(charge.getAverage());
                    }
                }

            }

            // Sets gradientValue to about 1.1 times the peak, so the tallest bar reaches roughly
            // 91% of the height.
            initWattHourDivider(maxChargeValue);

            // For all-zero data the toast appears and gradientValue becomes 0, so each height is
            // 0/0 = NaN, which fails both tests below and draws nothing.
            if(maxChargeValue == 0) {
                Toast.makeText(context, R.string.no_data_available, Toast.LENGTH_SHORT).show();
            }

            Log.d(TAG, "Max Charge value  in elements = " + maxChargeValue);

            for (Charge charge : charges) {
                // Height is value / gradientValue * height; e.g. 250 with gradientValue 550 and
                // height 300 gives about 136 px.
                elementHeight = (Float.parseFloat(charge.getValue()) / (1f * gradientValue)) * height;

                // Called per charge, but the width depends only on type and xpos, so every bar in
                // one pass has the same width.
                initElementWidth(type);

                // Each bar is a vertical line whose stroke width is the bar width, centred at 2 +
                // startOffset - width / 2.
                rectPaint.setStrokeWidth(elementWidth);
                // startOffset moves by width + 2 before drawing and by 1 or 2 more after, so a
                // slot is xpos/12 for QUATER and xpos/3 for DAY and MONTH: 96, 24 and 33 slots
                // across 8, 8 and 11 cells; WEEK and YEAR step a full xpos.
                startOffset += elementWidth + 2;

                // Bars taller than verticalOffset have their top pulled down by 19 px; shorter
                // ones keep their true height; a height of exactly 20 draws nothing.
                if(elementHeight > 1 && elementHeight > verticalOffset) {
                    canvas.drawLine(2 + startOffset - elementWidth / 2, height - 5, 2 + startOffset - elementWidth / 2, height - elementHeight - 5 + verticalOffset - 1, rectPaint);
                }else if(elementHeight < verticalOffset) {
                    canvas.drawLine(2 + startOffset - elementWidth / 2, height - 5, 2 + startOffset - elementWidth / 2, height - elementHeight - 5 , rectPaint);
                }

                if (type == QUATER|| type == DAY|| type == MONTH) {

                    startOffset += 1;

                }else {

                    startOffset += 2;
                }


            }
        }else {
            Toast.makeText(context, context.getResources().getString(R.string.download_error), Toast.LENGTH_SHORT).show();

        }
    }


    /**
     * Draws the power series as a polyline joining neighbouring charges, scaling values by 4 for
     * QUATER and by 1/24 otherwise, both in the peak scan and in getWattChargeHeight, so the line
     * and its range agree.
     */
    private void drawWattLine(Canvas canvas, List<Charge> charges) {
        // Nothing is loaded yet, or the download failed: there is nothing to draw.
        if (charges == null) {
            return;
        }
        Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rectPaint.setStyle(Paint.Style.FILL);
        rectPaint.setStrokeWidth(3);

        rectPaint.setColor(context.getResources().getColor(R.color.light_green));
        float maxValue = 0;
        float startOffset = horizontalOffset;

        // This peak always includes the averages, whether or not the average line is shown.
        if (type == QUATER) {
            for (Charge charge : charges) {
                if (Float.parseFloat(charge.getValue())*4 > maxValue) {
                    maxValue = Float.parseFloat(charge.getValue())*4;
                }

                if(Float.parseFloat(charge.getAverage())*4 > maxValue) {
                    maxValue = Float.parseFloat(charge.getAverage())*4;
                }
            }
        }else {
            for (Charge charge : charges) {
                if (Float.parseFloat(charge.getValue())/ONE_DAY > maxValue) {
                    maxValue = Float.parseFloat(charge.getValue()) / ONE_DAY;
                }

                if(Float.parseFloat(charge.getAverage()) / ONE_DAY > maxValue) {
                    maxValue = Float.parseFloat(charge.getAverage()) / ONE_DAY;
                }
            }
        }
        // Stores gradientValue = peak * 1.2 rounded to two places; e.g. peak 3.3 gives 3.96.
        initWattDivider(maxValue);

        Log.d(TAG, "Max watt value = "+maxValue);

        // Starts at 1 and joins each charge to the one before, so n charges give n - 1 segments
        // and fewer than two give none.
        for (int i = 1; i < charges.size(); i++) {
            Charge startCharge = charges.get(i - 1);
            Charge endCharge = charges.get(i);

            initElementWidth(type);

            // Moved before drawing, so the first segment starts at horizontalOffset + 1.5 *
            // elementWidth + 2.
            startOffset += elementWidth + 2;

            canvas.drawLine(startOffset + elementWidth / 2, height - 5 - getWattChargeHeight(type, startCharge), 2 + (startOffset + elementWidth * 1.5f), height - 5 - getWattChargeHeight(type, endCharge), rectPaint);


            // QUATER steps elementWidth + 3, which is xpos/12; other layouts step elementWidth +
            // 4.
            if (type == QUATER) {
                startOffset+=1;
            }else {

                startOffset+=2;
            }
        }
    }

    /**
     * Uses the same x4 or /24 scaling as the peak scan; e.g. a QUATER value of 0.5 with
     * gradientValue 2.4 and height 300 gives 0.5 * 4 / 2.4 * 300 = 250 px.
     */
    private float getWattChargeHeight(int type, Charge charge) {
        return type == QUATER ? (Float.parseFloat(charge.getValue())*4/ (1f * gradientValue)) * height : (Float.parseFloat(charge.getValue())/ONE_DAY/ (1f * gradientValue)) * height;
    }


    /**
     * Draws the cost average as line segments against the gradientValue that drawCost set just
     * before.
     */
    private void drawCostAverage(Canvas canvas, List<Charge> mCharges) {
        // Nothing is loaded yet, or the download failed: there is nothing to draw.
        if (mCharges == null) {
            return;
        }
        // scale factor applied to the average values of the cost plot
        float k = 0.0001569294f;
        Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rectPaint.setStyle(Paint.Style.FILL);
        rectPaint.setColor(Color.TRANSPARENT);
        canvas.drawPaint(rectPaint);
        rectPaint.setColor(context.getResources().getColor(R.color.light_bkue));
        rectPaint.setStrokeWidth(3);

        // The step between points equals the layout's bar step, and starting half a step in puts
        // the points roughly at the slot centres.
        float averageDrawWidth = initAverageIncrement(type);
        float startOffset = horizontalOffset + averageDrawWidth / 2;
        for (int i = 0; i < mCharges.size(); i++) {
            Charge start = mCharges.get(i);
            Charge stop;
            // The last charge pairs with itself and is skipped below, so n charges give n - 1
            // segments.
            if (i == mCharges.size() - 1) {
                stop = start;
            } else {
                stop = mCharges.get(i + 1);
            }


            // Averages are multiplied by k before the usual division by gradientValue.
            float heightStart = ((Float.parseFloat(start.getAverage()) * k) / (1f * gradientValue)) * height;
            float heightStop = ((Float.parseFloat(stop.getAverage()) * k) / (1f * gradientValue)) * height;

            Log.d(TAG, "Draw Element: Charge value = " + stop.getAverage());

            if (i != mCharges.size() - 1) {
                // Heights under verticalOffset, zero included, become 21; with the 20 px downward
                // shift in drawLine, such points plot at height - 6, 1 px above the baseline.
                if(heightStart == 0 || heightStart <(verticalOffset)) {
                    heightStart = verticalOffset+1;
                }

                if(heightStop == 0 || heightStop <(verticalOffset)) {
                    heightStop = verticalOffset +1;
                }

                canvas.drawLine(startOffset, verticalOffset + (height - 5 - heightStart), startOffset + averageDrawWidth, verticalOffset + (height - 5 - heightStop), rectPaint);
            }
            startOffset += averageDrawWidth;
        }
    }

    /**
     * Draws the average power line with the same x4 or /24 scaling as drawWattLine, against the
     * gradientValue it stored; unlike the other average lines, it uses no minimum height and no
     * downward shift.
     */
    private void drawWattAverage(Canvas canvas, List<Charge> mCharges) {
        // Nothing is loaded yet, or the download failed: there is nothing to draw.
        if (mCharges == null) {
            return;
        }
        Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rectPaint.setStyle(Paint.Style.FILL);
        rectPaint.setColor(Color.TRANSPARENT);
        canvas.drawPaint(rectPaint);
        rectPaint.setColor(context.getResources().getColor(R.color.light_bkue));
        rectPaint.setStrokeWidth(3);

        float averageDrawWidth = initAverageIncrement(type);
        float startOffset = horizontalOffset + averageDrawWidth / 2;
        for (int i = 0; i < mCharges.size(); i++) {
            Charge start = mCharges.get(i);
            Charge stop;
            if (i == mCharges.size() - 1) {
                stop = start;
            } else {
                stop = mCharges.get(i + 1);
            }

            float heightStart;
            float heightStop;

            // QUATER averages are multiplied by 4 and others divided by 24, matching
            // getWattChargeHeight.
            if(type == QUATER) {
                heightStart = ((Float.parseFloat(start.getAverage()) * 4) / (1f * gradientValue)) * height;
                heightStop = ((Float.parseFloat(stop.getAverage()) * 4) / (1f * gradientValue)) * height;
            }else {

                heightStart = ((Float.parseFloat(start.getAverage()) / ONE_DAY) / (1f * gradientValue)) * height;
                heightStop = ((Float.parseFloat(stop.getAverage()) / ONE_DAY) / (1f * gradientValue)) * height;
            }


            // The last point pairs with itself and is skipped, so n charges give n - 1 segments.
            if (i != mCharges.size() - 1) {
                canvas.drawLine(startOffset, height - 5 - heightStart, startOffset + averageDrawWidth, height - 5 - heightStop, rectPaint);
            }
            startOffset += averageDrawWidth;
        }
    }



    /**
     * Draws one filled rectangle per charge from its cost string; a null list draws nothing and
     * shows no toast.
     */
    private void drawCost(Canvas canvas, List<Charge> charges) {
        Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rectPaint.setStyle(Paint.Style.FILL);
        rectPaint.setColor(Color.TRANSPARENT);
        canvas.drawPaint(rectPaint);

        rectPaint.setColor(Color.parseColor("#7fc41c"));


        rectPaint.setStrokeWidth(0);
        rectPaint.setStyle(Paint.Style.FILL);
        float startOffset = horizontalOffset;

        if (charges != null) {
            float maxChargeValue = 0;
            for (Charge charge : charges) {
                Log.d("TAG", "getCost="+charge.getCost());
                if (Float.parseFloat(charge.getCost()) > maxChargeValue) {
                    maxChargeValue = Float.parseFloat(charge.getCost());
                }
            }

            // Sets gradientValue to 1.2 times the peak cost, unrounded; e.g. 2.5 gives 3.0.
            initCostDivider(maxChargeValue);

            Log.d(TAG, "Max Charge value  in elements = " + maxChargeValue);


            for (Charge charge : charges) {

                elementHeight = (Float.parseFloat(charge.getCost()) / (1f * gradientValue)) * height;
                initElementWidth(type);

                Log.i(TAG, "Current step = "+startOffset);

                // The rectangle runs from 5 px below the true top to the baseline at height - 5,
                // so each bar is 10 px shorter than elementHeight; unlike drawElement, startOffset
                // advances after drawing.
                canvas.drawRect(2 + startOffset, 5 + (height - elementHeight), elementWidth + (2 + startOffset), height-5,  rectPaint);

                startOffset+=elementWidth+2;

                Log.d(TAG, "Draw Element: Charge cost value = " + charge.getCost());

                // After width + 2, QUATER adds 1 and the others add 2: slots are xpos/12 for
                // QUATER, xpos/3 + 1 for DAY and MONTH, and xpos for WEEK and YEAR.
                if (type == QUATER) {
                    startOffset+=1;
                }else {

                    startOffset+=2;
                }


            }
        }
    }

    /**
     * Draws the energy average line over the bars, against the gradientValue that drawElement just
     * set; averages are not rescaled.
     */
    private void drawAverage(Canvas canvas, List<Charge> charges) {
        // Nothing is loaded yet, or the download failed: there is nothing to draw.
        if (charges == null) {
            return;
        }
        Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rectPaint.setStyle(Paint.Style.FILL);
        rectPaint.setColor(Color.TRANSPARENT);
        canvas.drawPaint(rectPaint);
        rectPaint.setColor(context.getResources().getColor(R.color.light_bkue));
        rectPaint.setStrokeWidth(3);

        float averageDrawWidth = initAverageIncrement(type);
        float startOffset = horizontalOffset + averageDrawWidth / 2;
        for (int i = 0; i < charges.size(); i++) {
            Charge start = charges.get(i);
            Charge stop;
            if (i == charges.size() - 1) {
                stop = start;
            } else {
                stop = charges.get(i + 1);
            }
            float heightStart = ((Float.parseFloat(start.getAverage()) / (1f * gradientValue)) * height);
            float heightStop = ((Float.parseFloat(stop.getAverage()) / (1f * gradientValue)) * height);

            Log.d(TAG, "Draw Element: Charge value = " + stop.getAverage());

            if (i != charges.size() - 1) {
                // Same floor as in drawCostAverage: heights under 20 become 21 and, after the 20
                // px shift, plot at height - 6.
                if(heightStart == 0 || heightStart <(verticalOffset)) {
                    heightStart = verticalOffset+1;
                }

                if(heightStop == 0 || heightStop <(verticalOffset)) {
                    heightStop = verticalOffset+1;
                }

                canvas.drawLine(startOffset, verticalOffset + (height - 5 - heightStart), startOffset + averageDrawWidth, verticalOffset+(height - 5 - heightStop), rectPaint);
            }
            startOffset += averageDrawWidth;
        }
    }

    /**
     * Prints the x labels for the layout, then the y labels for the value kind, with one shared
     * paint; YEAR shrinks the font, and each y scale method sets size 12 and bold again.
     */
    private void drawScale(Canvas canvas) {
        Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rectPaint.setStyle(Paint.Style.FILL);
        rectPaint.setColor(Color.TRANSPARENT);
        canvas.drawPaint(rectPaint);
        rectPaint.setColor(context.getResources().getColor(R.color.gray));
        rectPaint.setStrokeWidth(2);
        rectPaint.setTextSize(14);

        rectPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        float tab;

        switch (type) {
            case DAY:
                drawDayXScale(canvas, rectPaint);

                break;
            case WEEK:
                // Each name is centred in its cell: tab 50 with a 20 px label gives left = 15; the
                // absolute value keeps a label wider than its cell to the right of the cell start.
                String [] days = context.getResources().getStringArray(R.array.days);

                tab = width/cells;

                for(int i = 0; i< days.length; i++) {
                    float lentg = rectPaint.measureText(days[i]);
                    float left = Math.abs((tab - lentg) / 2);

                    canvas.drawText(days[i], i * tab + left + horizontalOffset, height + 15, rectPaint);
                }

                break;
            case MONTH:

                // Prints 6, 12, 18, 24 and 30, each centred on every second column line; with 11
                // cells, the last sits at 10 cells.
                for(int i = 1; i < 6; i++) {
                    String day = String.valueOf(i*6);

                    float dayPlacement = rectPaint.measureText(day);

                    float dayTab = 2*i*(width/cells);

                    canvas.drawText(day, horizontalOffset+dayTab - dayPlacement/2, height+15, rectPaint);
                }

                String of_month = context.getResources().getString(R.string.day_of_month);
                float monthWidth = rectPaint.measureText(of_month);

                // (width / cells) * cells is the full width, so the caption ends at the right
                // edge.
                float offset = (width/cells)*cells;

                canvas.drawText(of_month, horizontalOffset+offset-monthWidth,height+15,rectPaint);
                break;
            case YEAR:
                // Smaller, normal-weight text so twelve month names fit their cells.
                rectPaint.setTextSize(12);
                rectPaint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

                String[] months = context.getResources().getStringArray(R.array.name_of_month);
                tab = width/cells;

                for(int i = 0; i< months.length; i++) {
                    float lentg = rectPaint.measureText(months[i]);
                    float left = Math.abs((tab - lentg) / 2);

                    canvas.drawText(months[i], i * tab + left + horizontalOffset, height + 15, rectPaint);
                }

                break;
            case QUATER:
                drawDayXScale(canvas, rectPaint);

                break;
        }


        switch (subType) {
            case VALUE_WATT_HOUR:
                drawWattHourScale(canvas, rectPaint);
                break;
            case VALUE_COST:
                drawCostScale(canvas, rectPaint);
                break;
            case VALUE_WATT:
                drawWattScale(canvas, rectPaint);
                break;
            default:
                //DO NOTHING
                break;
        }
    }

    /**
     * Prints 0, 6, 12, 18 and 24 on every second column line; with 8 cells they land at 0, 1/4,
     * 1/2, 3/4 and the full width. The two end labels put their right edge on the line, and the
     * middle ones are centred.
     */
    private void drawDayXScale(Canvas canvas, Paint rectPaint) {
        for (int i = 0; i < 5; i++) {
            String day = String.valueOf(i*2*3);

            float dayPlacement = rectPaint.measureText(day);

            float dayTab = 2*i*(width/cells);

            float offset;

            if (i == 0) {
                offset = horizontalOffset + dayTab - dayPlacement;
            }else if(i == 4){
                offset = horizontalOffset + dayTab - dayPlacement;
            } else {
                offset = horizontalOffset + dayTab - dayPlacement / 2;
            }
            canvas.drawText(day, offset, height + 15, rectPaint);
        }
    }

    /**
     * Labels the y axis for the power line in W, or in kW when wattDivider is THOUSAND_WATT.
     */
    private void drawWattScale(Canvas canvas, Paint rectPaint) {
        String yAxisDivider = "W";
        float div = 1f;

        rectPaint.setTextSize(12);
        rectPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        // Maps wattDivider to a float so the switch below can test (int) div against
        // THOUSAND_WATT; no other value changes the output.
        switch (wattDivider) {
            case ONE_WATT:
                div = 1f;
                break;
            case TEN_WATT:

                div = 10f;

                break;
            case HUNDRED_WATT:

                div = 100f;

                break;
            case THOUSAND_WATT:
                div = 1000f;
                break;
        }

        // Value step per band; e.g. gradientValue 3.96 gives 0.396 per row.
        float devideValue = gradientValue/rows;



        float y_axis = rectPaint.measureText(yAxisDivider);
        NumberFormat formatter;

        // Four decimals once a step drops below 0.01, so small ranges still show distinct labels.
        if(devideValue < 0.01) {
            formatter= new DecimalFormat("#0.0000");
        }else {
            formatter = new DecimalFormat("#0.00");
        }

        for(int i = 1; i < rows; i++) {
            String value;
            switch ((int)div) {
                // Divides by 1000 and switches the unit to kW; e.g. gradientValue 1200 gives step
                // 120 and a first label of 0.12.
                case THOUSAND_WATT:
                    value = formatter.format(i*devideValue/THOUSAND_WATT);
                    yAxisDivider = "kW";
                    break;
                default:
                    value = formatter.format(i*devideValue);
            }

            y_axis = rectPaint.measureText(value);

            // The bounds of the first character give the text height, and half of it shifts the
            // label.
            Rect rect = new Rect();
            rectPaint.getTextBounds(value, 0, 1, rect);
            float yTab = i * (height / rows);

            canvas.drawText(value, (horizontalOffset - y_axis) / 2, height - 5 - yTab + verticalOffset - rect.height() / 2, rectPaint);

        }

        // The unit is drawn last, in the top margin, so it reads kW once any label was converted;
        // its x uses the width measured for the last value label.
        canvas.drawText(yAxisDivider, (horizontalOffset - y_axis) / 2, verticalOffset / 2, rectPaint);
    }

    /**
     * Prints the currency sign at the top and rows - 1 labels at gradientValue / rows steps; e.g.
     * 3.0 gives 0.30 up to 2.70.
     */
    private void drawCostScale(Canvas canvas, Paint rectPaint) {
        float div = 1f;

        Log.d("TAG", "div = "+div);

        rectPaint.setTextSize(12);
        rectPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        String yAxisDivider="\u20ac";

        div = gradientValue/rows;

        float y_axis = rectPaint.measureText(yAxisDivider);
        canvas.drawText(yAxisDivider,(horizontalOffset-y_axis)/2, verticalOffset/2, rectPaint);

        for(int i = 1; i < rows; i++) {
            NumberFormat formatter = new DecimalFormat("#0.00");
            String value = formatter.format(i*div);
            y_axis = rectPaint.measureText(value);
            Rect rect = new Rect();
            rectPaint.getTextBounds(value, 0, 1, rect);
            float yTab = i * (height / rows);

            canvas.drawText(value, (horizontalOffset - y_axis) / 2, height - 5 - yTab + verticalOffset - rect.height() / 2, rectPaint);

        }
    }

    /**
     * Picks a unit label and a step per band from wattHourDivider, then prints rows - 1 labels. It
     * calls equals on mDeviceType, so setmDeviceType must get a non-null value before an energy
     * chart is drawn.
     */
    private void drawWattHourScale(Canvas canvas, Paint rectPaint) {
        float div = 1f;

        rectPaint.setTextSize(12);
        rectPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        String whDescription = "";

        // Each step is gradientValue / 10 in the chosen unit: Wh divides by 10, the kWh cases by
        // kW (10 x 1000), and MWh by 10,000,000. Example: a 5000 peak picks kW with gradientValue
        // 5500, giving labels 0.55 to 4.95 kWh.
        if (mDeviceType.equals(DeviceType.ELECTRICITY.name().toLowerCase())) {
            switch (wattHourDivider) {

                case HUNDRED_kW:
                    whDescription = (wattHourDivider == HUNDRED_kW) ? "kWh" : "MWh";
                    div = gradientValue / kW;
                    Log.d(TAG, "divider value = " + div);
                    break;
                case THOUSAND_WATT:
                    whDescription = "Wh";
                    div = gradientValue/10f;
                    break;
                case kW:
                    whDescription = "kWh";
                    div = gradientValue / kW;
                    Log.d(TAG, "divider value = " + div);
                    break;
                case TEN_kW:
                    whDescription = "kWh";
                    div = gradientValue / kW;
                    Log.d(TAG, "divider value = " + div);
                    break;
                case MEGAWATT:
                    whDescription = "MWh";
                    div = gradientValue/ MEGAWATT;
                    Log.d(TAG, "divider value = " + div);
                    break;

            }
        }else if(mDeviceType.equals(DeviceType.GAS.name().toLowerCase())) {
            // Gas and water use the same steps as electricity, but one fixed unit label set after
            // the switch.
            switch (wattHourDivider) {

                case HUNDRED_kW:
                    div = gradientValue / kW;
                    Log.d(TAG, "divider value = " + div);
                    break;
                case THOUSAND_WATT:
                    div = gradientValue/10f;
                    break;
                case kW:
                    div = gradientValue / kW;
                    Log.d(TAG, "divider value = " + div);
                    break;
                case TEN_kW:
                    div = gradientValue / kW;
                    Log.d(TAG, "divider value = " + div);
                    break;
                case MEGAWATT:
                    div = gradientValue/ MEGAWATT;
                    Log.d(TAG, "divider value = " + div);
                    break;
            }
            whDescription = "m\u0412\u0456";
        }else if(mDeviceType.equals(DeviceType.WATER.name().toLowerCase())) {
            switch (wattHourDivider) {

                case HUNDRED_kW:
                    div = gradientValue / kW;
                    Log.d(TAG, "divider value = " + div);
                    break;
                case THOUSAND_WATT:
                    div = gradientValue/10f;
                    break;
                case kW:
                    div = gradientValue / kW;
                    Log.d(TAG, "divider value = " + div);
                    break;
                case TEN_kW:
                    div = gradientValue / kW;
                    Log.d(TAG, "divider value = " + div);
                    break;
                case MEGAWATT:
                    div = gradientValue/ MEGAWATT;
                    Log.d(TAG, "divider value = " + div);
                    break;
            }
            whDescription = "m\u0412\u0456";
        }else {
            // Any other device type falls back to the electricity units and steps.
            switch (wattHourDivider) {

                case HUNDRED_kW:
                    whDescription = (wattHourDivider == HUNDRED_kW) ? "kWh" : "MWh";
                    div = gradientValue / kW;
                    Log.d(TAG, "divider value = " + div);
                    break;
                case THOUSAND_WATT:
                    whDescription = "Wh";
                    div = gradientValue/10f;
                    break;
                case kW:
                    whDescription = "kWh";
                    div = gradientValue / kW;
                    Log.d(TAG, "divider value = " + div);
                    break;
                case TEN_kW:
                    whDescription = "kWh";
                    div = gradientValue / kW;
                    Log.d(TAG, "divider value = " + div);
                    break;
                case MEGAWATT:
                    whDescription = "MWh";
                    div = gradientValue/ MEGAWATT;
                    Log.d(TAG, "divider value = " + div);
                    break;
            }
        }




        float y_axis = rectPaint.measureText(whDescription);
        canvas.drawText(whDescription,(horizontalOffset-y_axis)/2, verticalOffset/2, rectPaint);

        for(int i = 1; i < rows; i++) {
            NumberFormat formatter;

            // Four decimals when the step is below 0.1, e.g. 0.055; otherwise two.
            if(div < 0.1f) {
                formatter = new DecimalFormat("#0.0000");
            }else {
                formatter = new DecimalFormat("#0.00");
            }
            String value = formatter.format(i*div);
            value = String.valueOf(value);
            y_axis = rectPaint.measureText(value);
            Rect rect = new Rect();
            rectPaint.getTextBounds(value, 0, 1, rect);

            float yTab = i * (height / rows);
            canvas.drawText(value, (horizontalOffset - y_axis) / 2, height - 5 - yTab + verticalOffset - rect.height() / 2, rectPaint);

        }
    }

    /**
     * Sets the layout and column count: 8 for DAY and QUATER, 7 for WEEK, 11 for MONTH, 12 for
     * YEAR; an unknown code keeps the previous cells. It does not call invalidate, so the new
     * layout shows on the next redraw.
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
            case QUATER:
                cells = HOURS_IN_DAY;
                break;
        }
    }


    /**
     * Returns the x step between average points: xpos/3 for DAY and MONTH, xpos/12 for QUATER, and
     * a full cell for WEEK, YEAR and any other code.
     */
    private float initAverageIncrement(int type) {
        float increment = xpos;

        switch (type) {
            case DAY:
                increment = xpos/3;
                break;
            case WEEK:
                break;
            case MONTH:
                increment = xpos/3;
                break;
            case YEAR:
                break;
            case QUATER:
                increment = xpos/12;
                break;
        }
        return increment;
    }

    /**
     * Bar width is the slot width minus 3 px for the split layouts, and the cell minus 4 px for
     * WEEK and YEAR; e.g. xpos 50 gives about 1.17 px for QUATER. An unknown code leaves the
     * previous width.
     */
    private void initElementWidth(int type) {
        switch (type) {
            case DAY:
                elementWidth = xpos / 3 - 3;
                break;
            case WEEK:
                elementWidth = xpos - 4;
                break;
            case MONTH:
                elementWidth = xpos / 3 - 3;
                break;
            case YEAR:
                elementWidth = xpos - 4;
                break;
            case QUATER:
                Log.d(TAG, "Cell value = " + xpos);

                elementWidth = (xpos / 12 - 3);
                Log.d(TAG, "Element width = "+elementWidth);
                break;
        }
    }

    /**
     * The ranges are strict at their ends, so a peak of exactly 1000, 10000 or 100000, or any
     * negative peak, falls to MEGAWATT.
     */
    private void initWattHourDivider(float maxChargeValue) {
        if(maxChargeValue >=0 && maxChargeValue<THOUSAND_WATT) {
            wattHourDivider = THOUSAND_WATT;
        }else if(maxChargeValue>THOUSAND_WATT && maxChargeValue <kW) {
            wattHourDivider = kW;
        }else if (maxChargeValue>kW && maxChargeValue<TEN_kW) {
            wattHourDivider = TEN_kW;
        }else if (maxChargeValue>TEN_kW && maxChargeValue < HUNDRED_kW) {
            wattHourDivider = HUNDRED_kW;
        }else {
            wattHourDivider = MEGAWATT;
        }

        // Peaks under 1 keep four decimals (0.5 gives 0.55), and larger ones keep two (500 gives
        // 550).
        if (maxChargeValue < ONE_WATT) {
            gradientValue = Math.round(maxChargeValue*11000)/10000f;
        }else {
            gradientValue = Math.round(maxChargeValue*110)/100f;
        }


        Log.d(TAG, "GradientValue = "+gradientValue);
    }

    /**
     * A peak of exactly 0.1, 1 or 10 fails every strict range and lands on HUNDRED_EURO;
     * gradientValue is then 1.2 times the peak.
     */
    private void initCostDivider(float maxCostValue) {
        if(maxCostValue >=0 && maxCostValue<0.1f) {
            costDivider = LESS_ONE_EURO;

        }else if(maxCostValue>0.1f && maxCostValue < ONE_EURO) {
            costDivider = ONE_EURO;
        }else if (maxCostValue>ONE_EURO && maxCostValue<TEN_EURO) {
            costDivider = TEN_EURO;
        }else {
            costDivider = HUNDRED_EURO;
        }

        gradientValue = (maxCostValue*120)/100;
    }

    /**
     * A peak of exactly 1 or 10, or a negative one, goes to THOUSAND_WATT, which drawWattScale
     * prints in kW.
     */
    private void initWattDivider(float maxValue) {
        if(maxValue >=0 && maxValue<ONE_WATT) {
            wattDivider = ONE_WATT;

        }else if(maxValue >ONE_WATT && maxValue < TEN_WATT) {
            wattDivider = TEN_WATT;
        }else if (maxValue >TEN_WATT && maxValue<HUNDRED_WATT) {
            wattDivider = HUNDRED_WATT;
        }else {
            wattDivider = THOUSAND_WATT;
        }

        gradientValue = Math.round(maxValue*120)/100f;
        Log.d(TAG, "Watt gradient value = "+gradientValue);
    }

    /**
     * Changes the value kind and redraws; the next draw recomputes gradientValue for that kind.
     */
    public void setSubType(int subType) {
        this.subType = subType;
        invalidate();

    }

    public int getSubType() {
        return subType;
    }

    /**
     * Stores the list as given and redraws. Null draws no bars, lines or averages.
     */
    public void setData(List<Charge> charges) {

        // The list is kept by reference and read again on every draw.
        mCharges = charges;
        invalidate();
    }


    public String getmDeviceType() {
        return mDeviceType;
    }

    /**
     * drawWattHourScale compares this against the lower-case DeviceType names; setting it does not
     * redraw.
     */
    public void setmDeviceType(String mDeviceType) {
        this.mDeviceType = mDeviceType;
    }


    public boolean isShowAverage() {
        return showAverage;
    }

    /**
     * Also changes the peak scan in drawElement, which counts averages only while this is true.
     */
    public void setShowAverage(boolean showAverage) {
        this.showAverage = showAverage;
        invalidate();
    }
}
