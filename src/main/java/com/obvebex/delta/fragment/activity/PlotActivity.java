/*
 * Shows a meter's usage history as a chart. It has day, week, month and year tabs, previous and
 * next arrows for stepping back through earlier periods, and unit options for energy, cost and
 * power. Intent extras pick either one device or, for totals, a set of device ids joined into guid
 * elements. A tab click resets that tab's period index to zero and starts a background task for
 * the current period. Results come back through onResult, are parsed into charges, drawn on the
 * PlotView and, for past periods only, cached in the database. The arrows move the tab's index,
 * look up cached charges for the derived date, and start a task only when that lookup is empty.
 */
package com.obvebex.delta.fragment.activity;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obvebex.delta.R;
import com.obvebex.delta.aplication.ObvebexApplication;
import com.obvebex.delta.connection.soap.parser.ChargeErrorPullParser;
import com.obvebex.delta.connection.soap.parser.ChargePullParser;
import com.obvebex.delta.db.DataBaseHelper;
import com.obvebex.delta.entities.Charge;
import com.obvebex.delta.entities.Device;
import com.obvebex.delta.tasks.GetDeviceHistoryPerHourTask;
import com.obvebex.delta.tasks.GetDeviceHistoryPerPeriodTask;
import com.obvebex.delta.tasks.GetDeviceHistoryPerQuaterTask;
import com.obvebex.delta.tasks.GetDeviceHistoryPerYearTask;
import com.obvebex.delta.tasks.GetHistoryPerHourTask;
import com.obvebex.delta.tasks.GetHistoryPerPeriodTask;
import com.obvebex.delta.tasks.GetHistoryPerQuaterTask;
import com.obvebex.delta.tasks.GetHistoryPerYearTask;
import com.obvebex.delta.tasks.callback.HistoryCallbackListener;
import com.obvebex.delta.utils.SharedPreferencesUtils;
import com.obvebex.delta.views.PlotView;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Screen that is both the click listener for the four tab buttons and the callback that receives
 * every history task's raw response through onResult.
 */
public class PlotActivity extends BaseFragmentActivity implements OnClickListener, HistoryCallbackListener {

    /**
     * Tab view ids double as the switch keys in startTask, setSelectedButton and the arrow
     * handlers, so a tab id and its period stay tied together.
     */
    private static final int DAY = R.id.day;
    private static final int WEEK = R.id.week;
    private static final int MONTH = R.id.month;
    private static final int YEAR = R.id.year;
    /**
     * Bundle keys for onSaveInstanceState and the restore branch of onCreate; both sides must use
     * the same key for each value.
     */
    private static final String PLOT_TYPE = "plot_type";
    private static final String PLOT_SUB_TYPE = "plot_sub_type";
    private static final String LAST_SELECTED_TAB = "last_selected_tab";
    private static final String WEEK_KEY = "week";
    private static final String MONTH_KEY = "month";
    private static final String YEAR_KEY = "year";
    private static final String DAY_KEY = "day";
    /**
     * Milliseconds in a day, 86,400,000; the week is seven of these, and both are used for plain
     * millisecond arithmetic on dates.
     */
    private static final long ONE_DAY = 24 * 60 * 60 * 1000;
    private static final long ONE_WEEK = ONE_DAY * 7;
    private static final String CHARGES = "charges";
    private static final int NEXT = R.id.next_btn;
    private static final int PREVIEW = R.id.prev_btn;

    /**
     * Chosen by getStringForDateTextView: a Dutch UI gets month-first dates in Dutch, and every
     * other language gets day-first dates in English.
     */
    private static final Locale sNetherlandsLocale = new Locale("nl", "NL");
    private static final Locale sDefaultLocale = Locale.ENGLISH;

    private static final String TAG = "PlotActsivity";

    private Button dayButton;
    private Button weekButton;
    private Button monthButton;
    private Button yearButton;

    private PlotView plotView;
    private GetHistoryPerPeriodTask historyPerWeekTask;
    private GetHistoryPerPeriodTask historyPerMonthTask;
    private GetDeviceHistoryPerHourTask deviceHistoryPerHourTask;
    private GetHistoryPerYearTask historyPerYearTask;
    private GetDeviceHistoryPerPeriodTask deviceHistoryPerWeekTask;
    private GetDeviceHistoryPerPeriodTask deviceHistoryPerMonthTask;
    private GetDeviceHistoryPerQuaterTask deviceHistoryPerQuaterTask;
    private GetHistoryPerQuaterTask historyPerQuaterTask;
    private GetHistoryPerHourTask historyPerHourTask;
    private GetDeviceHistoryPerYearTask deviceHistoryPerYearTask;
    private TextView date;
    private Button lastSelectedButton;
    private Calendar calendar;
    private String[] monthNames;
    /**
     * Charges currently drawn; replaced by each parsed response or cache lookup, and saved as a
     * parcelable list on rotation.
     */
    private ArrayList<Charge> charges;
    /**
     * Plot type last applied to the chart; it is static, so it is shared by every instance of this
     * activity.
     */
    private static int plotType;
    /**
     * Per-tab count of periods back from the current one, where 0 is today, this week, this month
     * or this year; the arrows move it between 0 and the task's MAX constant.
     */
    private int WEEK_INDEX = 0;
    private int MONTH_INDEX = 0;
    private int YEAR_INDEX = 0;
    private int DAY_INDEX = 0;
    /**
     * Day of the month of the current week's Monday, filled by getFirstDayOfWeek; it may fall in
     * the previous month, and month then holds that month.
     */
    private int firstDayOfWeek = 0;
    /**
     * One-based month that contains firstDayOfWeek, used by moveNearWeeks to build the search
     * date.
     */
    private int month;
    private Button mRefreshBtn;

    private ImageButton mPreview;
    private ImageButton mNext;

    private Device device;

    /**
     * True when the screen shows summed usage of several devices; every task is then built with
     * its TOTAL_TYPE variant and the joined id string.
     */
    private boolean isTotal;

    /**
     * Metering kind from the intent; in total mode any kind other than gas, water or electricity
     * is rewritten to electricity once the ids are collected.
     */
    private String mDeviceType;

    private DataBaseHelper helper;
    private SharedPreferencesUtils utils;

    private TextView mEuroCost;
    private TextView mKiloWatt;
    private TextView mWatt;
    /**
     * The unit label that is currently highlighted; it is greyed when another unit is chosen and
     * starts as the energy label.
     */
    private TextView lastSelectedSubType;

    private ViewGroup mAverageContainer;

    /**
     * Builds the screen. getExtras must run before initComponents, because the latter reads
     * mDeviceType, and the calendar must exist before getFirstDayOfWeek. On a fresh start the Day
     * tab is selected and today's quarter-hour data is requested with the energy unit shown. After
     * rotation the saved tab, charges, plot type, unit and indexes are restored, and
     * getPreviousInterval redraws the saved period.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plot_screen_layout);
        calendar = Calendar.getInstance();
        getExtras();
        initComponents();
        monthNames = getResources().getStringArray(R.array.full_name_of_month_);

        helper = DataBaseHelper.getInstance(this);

        getFirstDayOfWeek();

        if (savedInstanceState != null) {
            int lastSelectedButtonId = savedInstanceState.getInt(LAST_SELECTED_TAB);
            setSelectedButton(lastSelectedButtonId);
            charges = savedInstanceState.getParcelableArrayList(CHARGES);
            plotType = savedInstanceState.getInt(PLOT_TYPE);
            int plotSubType = savedInstanceState.getInt(PLOT_SUB_TYPE);
            initIndexes(savedInstanceState);
            Log.d(TAG, "Plot subtype = " + plotSubType);
            plotView.setPlotType(plotType);
            plotView.setSubType(plotSubType);
            setSelectedSubTypeButton(plotSubType);

            // Indexes were saved one lower, so this step adds one back and reloads that same
            // period from the cache or a task. For example, a saved week index of 1 was index 2
            // before rotation and becomes 2 again here.
            new HistoryClickListener().getPreviousInterval(lastSelectedButtonId);
            plotView.setData(charges);
            plotView.setmDeviceType(mDeviceType);
            dismissWattButton(plotType);

        } else {
            // Fresh start: mark Day as the selected tab before requesting today's quarter-hour
            // data.
            selectButton(findViewById(DAY));

            GetDeviceHistoryPerQuaterTask task;

            if (isTotal) {
                task = new GetDeviceHistoryPerQuaterTask(this, device.getDeviceId(), "Today", this, GetDeviceHistoryPerQuaterTask.TOTAL_TYPE);
            } else {
                task = new GetDeviceHistoryPerQuaterTask(this, device.getDeviceId(), "Today", this);
            }

            task.setType(HistoryCallbackListener.QUATER);
            task.startTask();
            plotView.setSubType(PlotView.VALUE_WATT_HOUR);
            plotView.setmDeviceType(mDeviceType);
            mKiloWatt.setTextColor(getResources().getColor(R.color.dark_gray));
        }
    }

    /**
     * Reads the four indexes saved by onSaveInstanceState; they are still one lower than the index
     * that was shown until getPreviousInterval runs.
     */
    private void initIndexes(Bundle savedInstanceState) {
        DAY_INDEX = savedInstanceState.getInt(DAY_KEY);
        WEEK_INDEX = savedInstanceState.getInt(WEEK_KEY);
        MONTH_INDEX = savedInstanceState.getInt(MONTH_KEY);
        YEAR_INDEX = savedInstanceState.getInt(YEAR_KEY);
    }

    /**
     * The power option is offered only for the quarter-hour plot; every other plot type hides it
     * but keeps its layout space.
     */
    private void dismissWattButton(int plotType) {
        if (plotType == PlotView.QUATER) {
            mWatt.setVisibility(View.VISIBLE);
        } else {
            mWatt.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reads the intent extras. A single device comes as a parcelable. For totals, a new Device is
     * made whose id is a string of concatenated guid elements, one per matching device from the
     * application's device list. Gas and water take every device of that kind, and electricity
     * takes only producers. Any other kind takes center meters that are neither gas, water nor
     * producer, or, if there are none, the non-center consumers.
     */
    private void getExtras() {
        isTotal = getIntent().getExtras().getBoolean("is_total");
        mDeviceType = getIntent().getExtras().getString("device_type");
        if (!isTotal) {
            device = (Device) getIntent().getExtras().getParcelable("device");
        } else {
            device = new Device();
            List<Device> devices = ObvebexApplication.devices;
            StringBuilder sb = new StringBuilder();
            if (mDeviceType.equals("gas")) {
                for (Device d : devices) {
                    if (d.getMeteringType().equals(mDeviceType)) {
                        sb.append("<arr:guid>").append(d.getDeviceId()).append("</arr:guid>");
                    }
                }
            } else if (mDeviceType.equals("water")) {
                for (Device d : devices) {
                    if (d.getMeteringType().equals(mDeviceType)) {
                        sb.append("<arr:guid>").append(d.getDeviceId()).append("</arr:guid>");
                    }
                }
            } else {

                if (mDeviceType.equals("electricity")) {
                    for (Device d : devices) {
                        if (d.getMeteringType().equals(mDeviceType) && d.isProducer()) {
                            sb.append("<arr:guid>").append(d.getDeviceId()).append("</arr:guid>");
                        }
                    }
                } else {
                    sb = new StringBuilder();
                    for (Device d : devices) {
                        if (d.isCenterMeter() && !d.getMeteringType().equals("gas") && !d.getMeteringType().equals("water") && !d.isProducer()) {
                            sb.append("<arr:guid>");
                            sb.append(d.getDeviceId());
                            sb.append("</arr:guid>");
                        }
                    }
                    Log.d(TAG, "1) ids = " + sb.toString());
                    // An empty builder after the center-meter pass means there were no center
                    // meters, so the plain consumer meters are used in their place.
                    if (sb.toString().equals("")) {
                        for (Device d : devices) {
                            if (!d.getMeteringType().equals("gas") && !d.getMeteringType().equals("water") && !d.isProducer()&&!d.isCenterMeter()) {
                                sb.append("<arr:guid>");
                                sb.append(d.getDeviceId());
                                sb.append("</arr:guid>");
                            }
                        }
                    }
                    mDeviceType = "electricity";
                }
            }
            Log.d(TAG, "Device ids = " + sb.toString());
            // The joined guid elements are stored as the device id, so every task call below
            // passes the whole list through getDeviceId.
            device.setDeviceId(sb.toString());
        }

        Log.d(TAG, "Device type = " + mDeviceType);
    }

    /**
     * Finds the views and wires their listeners. Gas and water meters get a cubic-metre label in
     * place of kilowatts and lose the power option. The average container toggles the plot's
     * average line and shows its state through the title colour.
     */
    private void initComponents() {
        dayButton = (Button) findViewById(R.id.day);
        dayButton.setOnClickListener(this);

        weekButton = (Button) findViewById(R.id.week);
        weekButton.setOnClickListener(this);

        monthButton = (Button) findViewById(R.id.month);
        monthButton.setOnClickListener(this);

        yearButton = (Button) findViewById(R.id.year);
        yearButton.setOnClickListener(this);

        plotView = (PlotView) findViewById(R.id.plot);

        date = (TextView) findViewById(R.id.date);
        date.setText(getStringForDateTextView());
        mRefreshBtn = (Button) findViewById(R.id.refresh);

        mRefreshBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Refresh reruns startTask for the selected tab, which also resets that tab to its
                // current period.
                startTask(lastSelectedButton.getId());
            }
        });

        mPreview = (ImageButton) findViewById(R.id.prev_btn);
        // Both arrows share the HistoryClickListener class, which tells them apart by view id.
        mPreview.setOnClickListener(new HistoryClickListener());
        mNext = (ImageButton) findViewById(R.id.next_btn);
        mNext.setOnClickListener(new HistoryClickListener());
        mEuroCost = (TextView) findViewById(R.id.e);
        mEuroCost.setOnClickListener(new SubButtonClickListener());

        mKiloWatt = (TextView) findViewById(R.id.kW);
        mWatt = (TextView) findViewById(R.id.w);
        mKiloWatt.setOnClickListener(new SubButtonClickListener());
        if (mDeviceType.equals("gas") || mDeviceType.equals("water")) {
            mKiloWatt.setText("m\u00b3");
            mWatt.setVisibility(View.INVISIBLE);
        }

        mWatt.setOnClickListener(new SubButtonClickListener());

        lastSelectedSubType = mKiloWatt;

        mAverageContainer = (ViewGroup) findViewById(R.id.average_container);
        mAverageContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                plotView.setShowAverage(!plotView.isShowAverage());
                if (plotView.isShowAverage()) {
                    ((TextView) mAverageContainer.findViewById(R.id.average_title)).setTextColor(Color.parseColor("#525c69"));
                } else {
                    ((TextView) mAverageContainer.findViewById(R.id.average_title)).setTextColor(Color.parseColor("#c7c7c7"));
                }
            }
        });
    }

    /**
     * Finds the day of the month of this week's Monday, using Monday-based numbering. For example,
     * on Wednesday the 2nd of March, dayOfWeek is 3 and 2 − 3 < 0, so February is used: 2 + 28 − 3
     * + 1 = 28, and month is 2. On Wednesday the 3rd the else branch gives 3 − 3 + 1 = 1.
     */
    private void getFirstDayOfWeek() {
        int dayOfWeek = CalendarUtils.getNormalDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK));
        if (calendar.get(Calendar.DAY_OF_MONTH) - dayOfWeek < 0) {
            int currentMonth = calendar.get(Calendar.MONTH) - 1;
            Log.d(TAG, "Current monts = " + currentMonth);
            // Going back from January: Calendar.MONTH 0 minus one gives −1, which wraps to
            // December, 11.
            if (currentMonth < 0) {
                currentMonth = 11;
            }
            month = currentMonth + 1;
            int daysInMonth = CalendarUtils.getDaysInMonth(currentMonth);
            firstDayOfWeek = (calendar.get(Calendar.DAY_OF_MONTH) + daysInMonth) - dayOfWeek + 1;
        } else {
            month = calendar.get(Calendar.MONTH) + 1;
            firstDayOfWeek = calendar.get(Calendar.DAY_OF_MONTH) - dayOfWeek + 1;
        }
    }

    /**
     * Moves the selected state from the previous tab to the clicked view and remembers it for
     * refresh, the arrows and state saving.
     */
    private void selectButton(View view) {
        if (lastSelectedButton != null) {
            lastSelectedButton.setSelected(false);
        }
        lastSelectedButton = ((Button) view);
        ((Button) view).setSelected(true);
    }

    /**
     * Restore-time version of selectButton that works from a saved id. An unknown id leaves
     * lastSelectedButton unchanged.
     */
    private void setSelectedButton(int id) {

        switch (id) {
        case DAY:
            dayButton.setSelected(true);
            lastSelectedButton = dayButton;
            break;
        case WEEK:
            weekButton.setSelected(true);
            lastSelectedButton = weekButton;
            break;
        case MONTH:
            monthButton.setSelected(true);
            lastSelectedButton = monthButton;
            break;
        case YEAR:
            yearButton.setSelected(true);
            lastSelectedButton = yearButton;
            break;
        default:
            break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Tab click: the unit is reset to energy before the new request, so a power or cost selection
     * never carries over to another period type.
     */
    @Override
    public void onClick(View v) {
        dissmisSybTypeSelection();
        plotView.setSubType(PlotView.VALUE_WATT_HOUR);
        selectButton(v);
        startTask(v.getId());
    }

    /**
     * Greys the previous unit label and highlights energy, keeping the labels in step with a plot
     * sub-type that callers set to VALUE_WATT_HOUR.
     */
    private void dissmisSybTypeSelection() {
        if (lastSelectedSubType != null) {
            lastSelectedSubType.setTextColor(getResources().getColor(R.color.gray));
            mKiloWatt.setTextColor(getResources().getColor(R.color.dark_gray));
            lastSelectedSubType = mKiloWatt;
        }
    }

    /**
     * Starts the request for the current period of a tab and resets that tab's index to 0. It
     * re-enables the previous arrow and greys the next arrow image, because no newer period
     * exists. The date label is set right away from the device clock, before the data arrives.
     */
    private void startTask(int id) {
        if (!mPreview.isEnabled()) {
            mPreview.setEnabled(true);
        }
        switch (id) {
        case DAY:
            DAY_INDEX = 0;

            if (isTotal) {
                deviceHistoryPerQuaterTask = new GetDeviceHistoryPerQuaterTask(this, device.getDeviceId(), "Today", this, GetDeviceHistoryPerQuaterTask.TOTAL_TYPE);
            } else {
                deviceHistoryPerQuaterTask = new GetDeviceHistoryPerQuaterTask(this, device.getDeviceId(), "Today", this);
            }

            deviceHistoryPerQuaterTask.setType(HistoryCallbackListener.QUATER);

            deviceHistoryPerQuaterTask.startTask();
            if (mDeviceType.equals("gas") || mDeviceType.equals("water")) {
                mWatt.setVisibility(View.INVISIBLE);
            } else {
                mWatt.setVisibility(View.VISIBLE);
            }
            date.setText(getStringForDateTextView());
            break;
        case WEEK:

            WEEK_INDEX = 0;
            if (isTotal) {
                deviceHistoryPerWeekTask = new GetDeviceHistoryPerPeriodTask(this, device.getDeviceId(), "ThisWeek", this, GetDeviceHistoryPerPeriodTask.TOTAL_TYPE);
            } else {
                deviceHistoryPerWeekTask = new GetDeviceHistoryPerPeriodTask(this, device.getDeviceId(), "ThisWeek", this);
            }
            deviceHistoryPerWeekTask.setType(HistoryCallbackListener.WEEK);
            deviceHistoryPerWeekTask.startTask();
            mWatt.setVisibility(View.INVISIBLE);

            // Today minus its Monday-based weekday gives the Sunday before; one day later is
            // Monday and seven days later is this Sunday. On a Wednesday, for example, it goes
            // back 3 days, and the label spans Monday to Sunday.
            long firstDayAsMilis = (new Date().getTime()) - (CalendarUtils.getNormalDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK)) * ONE_DAY);
            long lastDayAsMilis = firstDayAsMilis + ONE_WEEK;
            date.setText(getStringForDateTextView(new Date(firstDayAsMilis + ONE_DAY)) + " - " + getStringForDateTextView(new Date(lastDayAsMilis)));

            break;
        case MONTH:
            MONTH_INDEX = 0;
            if (isTotal) {
                deviceHistoryPerMonthTask = new GetDeviceHistoryPerPeriodTask(this, device.getDeviceId(), "ThisMonth", this, GetDeviceHistoryPerPeriodTask.TOTAL_TYPE);
            } else {
                deviceHistoryPerMonthTask = new GetDeviceHistoryPerPeriodTask(this, device.getDeviceId(), "ThisMonth", this);
            }
            deviceHistoryPerMonthTask.setType(HistoryCallbackListener.MONTH);
            deviceHistoryPerMonthTask.startTask();
            mWatt.setVisibility(View.INVISIBLE);
            date.setText(monthNames[calendar.get(Calendar.MONTH)]);
            break;
        case YEAR:
            YEAR_INDEX = 0;
            if (isTotal) {
                deviceHistoryPerYearTask = new GetDeviceHistoryPerYearTask(this, device.getDeviceId(), "ThisYear", this, GetDeviceHistoryPerYearTask.TOTAL_TYPE);
            } else {
                deviceHistoryPerYearTask = new GetDeviceHistoryPerYearTask(this, device.getDeviceId(), "ThisYear", this);
            }
            deviceHistoryPerYearTask.setType(HistoryCallbackListener.YEAR);
            deviceHistoryPerYearTask.startTask();
            mWatt.setVisibility(View.INVISIBLE);
            date.setText(calendar.get(Calendar.YEAR) + "");
            break;
        }

        disableHistoryButtons();
        mPreview.setImageDrawable(getResources().getDrawable(R.drawable.arrow_left));
    }

    /**
     * Callback for every history task. A failed status or null body is ignored. The error parser
     * runs first, and an empty message means the body holds charges. Parse exceptions show a toast
     * and clear charges. The type reported by the task becomes the plot type, and the data is
     * drawn and cached only when no error message came back.
     */
    @Override
    public void onResult(String string, boolean status, int type) {

        if (status && string != null) {
            ChargePullParser parser = new ChargePullParser(string, mDeviceType);
            ChargeErrorPullParser errorParser = new ChargeErrorPullParser(string);
            String errorMesage = "";
            Handler handler = new Handler();
            try {
                errorMesage = errorParser.parse();
                if (errorMesage.equals("")) {
                    parser.parse();
                    charges = parser.getCharges();
                    Log.i(TAG, "Charges size = " + charges.size());
                } else {
                    Toast.makeText(this, errorMesage, Toast.LENGTH_SHORT).show();
                    Log.e(TAG, errorMesage);
                }
            } catch (XmlPullParserException e) {
                // The toast is posted through a Handler bound to the calling thread's looper, so
                // it runs after the current callback returns.
                handler.post(new ErrorHandler(e.getMessage()));
                charges = null;
                e.printStackTrace();
            } catch (IOException e) {
                handler.post(new ErrorHandler(e.getMessage()));
                charges = null;
                e.printStackTrace();
            }
            // The plot type is applied even when the response carried an error. In that case the
            // previous charges stay on screen; a response that fails to parse leaves none.
            plotType = type;
            initPlotType(plotType);
            if (errorMesage.equals("")) {
                plotView.setData(charges);
                saveCharge(plotType, charges);
            }

            Log.d(TAG, "ErrorMessage = " + errorMesage);
        }

    }

    /**
     * Caches a response in the table for its period type, keyed by the text before the T in the
     * first charge's timestamp, for example yyyy-MM-dd from yyyy-MM-ddThh:mm. Nothing is cached
     * when the index is 0, so the current period is always fetched again, and an empty or null
     * list stores nothing.
     */
    private void saveCharge(int type, List<Charge> charges) {
        if (charges == null || charges.size() == 0) {
            return;
        }

        String date = charges.get(0).getTimestamp().substring(0, charges.get(0).getTimestamp().indexOf("T"));
        switch (type) {
        case HistoryCallbackListener.DAY:
            Log.d(TAG, "Save day with this date = " + date);
            if (DAY_INDEX != 0) {
                for (Charge charge : charges) {
                    helper.addCharge("charge_day", date, charge, device);
                }
            }
            break;
        case HistoryCallbackListener.WEEK:
            if (WEEK_INDEX != 0) {
                Log.d(TAG, "Save week with this date = " + date);
                for (Charge charge : charges) {
                    helper.addCharge("charge_week", date, charge, device);
                }
            }
            break;
        case HistoryCallbackListener.MONTH:
            if (MONTH_INDEX != 0) {
                Log.d(TAG, "Save month with this date = " + date);
                for (Charge charge : charges) {
                    helper.addCharge("charge_month", date, charge, device);
                }
            }
            break;
        case HistoryCallbackListener.YEAR:

            Log.d(TAG, "Save year with this date = " + date);
            if (YEAR_INDEX != 0) {
                for (Charge charge : charges) {
                    helper.addCharge("charge_year", date, charge, device);
                }
            }

            break;
        // Quarter-hour responses are also gated by the day index, since the day tab asks for
        // quarter-hour data for indexes 0 and 1.
        case HistoryCallbackListener.QUATER:
            Log.d(TAG, "Save day with this date = " + date);
            if (DAY_INDEX != 0) {

                for (Charge charge : charges) {
                    helper.addCharge("charge_quater", date, charge, device);
                }

            }
            break;

        }
    }

    /**
     * Passes a known plot type to the view; any unrecognised value is drawn as a day plot.
     */
    private void initPlotType(int type) {
        switch (type) {
        case PlotView.DAY:
            plotView.setPlotType(PlotView.DAY);
            break;
        case PlotView.WEEK:
            plotView.setPlotType(PlotView.WEEK);
            break;
        case PlotView.MONTH:
            plotView.setPlotType(PlotView.MONTH);
            break;
        case PlotView.YEAR:
            plotView.setPlotType(PlotView.YEAR);
            break;
        case PlotView.QUATER:
            plotView.setPlotType(PlotView.QUATER);
            break;
        default:
            plotView.setPlotType(PlotView.DAY);
            break;
        }
    }

    /**
     * Saves the tab, charges, plot type, unit and indexes. Each index is stored one lower because
     * the restore path in onCreate calls getPreviousInterval, which adds one back and reloads that
     * period.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(LAST_SELECTED_TAB, lastSelectedButton.getId());
        outState.putParcelableArrayList(CHARGES, charges);
        outState.putInt(PLOT_TYPE, plotType);
        Log.d(TAG, "OnSavedInstatnceStat plotSubType = " + plotView.getSubType());
        outState.putInt(PLOT_SUB_TYPE, plotView.getSubType());
        outState.putInt(DAY_KEY, DAY_INDEX - 1);
        outState.putInt(WEEK_KEY, WEEK_INDEX - 1);
        outState.putInt(MONTH_KEY, MONTH_INDEX - 1);
        outState.putInt(YEAR_KEY, YEAR_INDEX - 1);
        super.onSaveInstanceState(outState);
    }

    /**
     * Handles the previous and next arrows. It keeps no state of its own and works on the
     * activity's index fields, the calendar and the cache, so each instance behaves the same.
     */
    private class HistoryClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case PREVIEW:
                getPreviousInterval(lastSelectedButton.getId());
                break;

            case NEXT:
                getNextInterval(lastSelectedButton.getId());
                break;
            }
        }

        /**
         * Steps one period toward the present. Each tab's index is decreased only while it is
         * above 0. At 0 the next arrow is disabled and greyed, and the previous arrow is always
         * re-enabled.
         */
        public void getNextInterval(int id) {
            switch (id) {
            case DAY:
                if (DAY_INDEX != 0) {
                    DAY_INDEX = DAY_INDEX - 1;
                    moveNearDay();
                }
                if (DAY_INDEX == 0) {
                    mNext.setEnabled(false);
                    disableHistoryButtons();

                }
                break;
            case WEEK:
                if (WEEK_INDEX != 0) {
                    WEEK_INDEX = WEEK_INDEX - 1;
                    moveNearWeeks();
                }
                if (WEEK_INDEX == 0) {
                    mNext.setEnabled(false);
                    disableHistoryButtons();

                }
                break;
            case MONTH:
                if (MONTH_INDEX != 0) {
                    MONTH_INDEX = MONTH_INDEX - 1;
                    moveNearMonth();
                }
                if (MONTH_INDEX == 0) {
                    mNext.setEnabled(false);
                    disableHistoryButtons();

                }
                break;

            case YEAR:
                if (YEAR_INDEX != 0) {
                    YEAR_INDEX = YEAR_INDEX - 1;
                    moveNearYear();
                }
                if (YEAR_INDEX == 0) {
                    mNext.setEnabled(false);
                    disableHistoryButtons();
                }
                break;
            default:
                break;
            }
            mPreview.setEnabled(true);
            mPreview.setImageDrawable(getResources().getDrawable(R.drawable.arrow_left));
        }

        /**
         * Steps one period into the past, up to the task's MAX constant for that tab, where the
         * previous arrow is disabled and greyed. The next arrow is re-enabled in every case.
         */
        public void getPreviousInterval(int id) {
            switch (id) {
            case DAY:
                if (DAY_INDEX != GetDeviceHistoryPerHourTask.MAX_DAYS_INDEX) {
                    DAY_INDEX = DAY_INDEX + 1;

                    // From index 2 on, days come as hourly data without the power option, so a
                    // selected power unit is switched back to energy.
                    if (DAY_INDEX == 2 && plotView.getSubType() == PlotView.VALUE_WATT) {
                        plotView.setSubType(PlotView.VALUE_WATT_HOUR);
                        dissmisSybTypeSelection();
                    }

                    moveNearDay();
                }
                if (DAY_INDEX == GetDeviceHistoryPerHourTask.MAX_DAYS_INDEX) {
                    mPreview.setEnabled(false);
                    mPreview.setImageDrawable(getResources().getDrawable(R.drawable.arrow_left_dis));
                }
                break;
            case WEEK:
                if (WEEK_INDEX != GetDeviceHistoryPerPeriodTask.MAX_WEEK_INDEX) {
                    WEEK_INDEX = WEEK_INDEX + 1;
                    moveNearWeeks();
                }
                if (WEEK_INDEX == GetDeviceHistoryPerPeriodTask.MAX_WEEK_INDEX) {
                    mPreview.setEnabled(false);
                    mPreview.setImageDrawable(getResources().getDrawable(R.drawable.arrow_left_dis));
                }
                break;
            case MONTH:
                if (MONTH_INDEX != GetDeviceHistoryPerPeriodTask.MAX_MONTH_INDEX) {
                    MONTH_INDEX = MONTH_INDEX + 1;
                    moveNearMonth();
                }
                if (MONTH_INDEX == GetDeviceHistoryPerPeriodTask.MAX_MONTH_INDEX) {
                    mPreview.setEnabled(false);
                    mPreview.setImageDrawable(getResources().getDrawable(R.drawable.arrow_left_dis));
                }
                break;

            case YEAR:
                if (YEAR_INDEX != GetDeviceHistoryPerYearTask.MAX_YEAR_INDEX) {
                    YEAR_INDEX = YEAR_INDEX + 1;
                    moveNearYear();
                }
                if (YEAR_INDEX == GetDeviceHistoryPerYearTask.MAX_YEAR_INDEX) {
                    mPreview.setEnabled(false);
                    mPreview.setImageDrawable(getResources().getDrawable(R.drawable.arrow_left_dis));
                }
                break;
            default:
                break;
            }
            mNext.setEnabled(true);
            enableHistoryButtons();
        }

        /**
         * Shows the day that is DAY_INDEX days before the calendar time captured in onCreate.
         * Indexes 0 and 1 read the quarter-hour cache and older days read the daily one. On a
         * cache miss, index 1 asks for yesterday and index 0 for today, both as quarter-hour data;
         * older days start an hourly task for that millisecond time.
         */
        private void moveNearDay() {
            // The int index times the long day length is computed as a long, so larger indexes
            // cannot overflow; for example, index 3 gives 259,200,000 ms back.
            long currentDateAsMilis = calendar.getTimeInMillis() - DAY_INDEX * (ONE_DAY);
            String currentDate = (String) DateFormat.format("yyyy-MM-dd", new Date(currentDateAsMilis));
            date.setText(getStringForDateTextView(new Date(currentDateAsMilis)));

            if (DAY_INDEX <= 1) {

                charges = (ArrayList<Charge>) (helper.getChargesByDate("charge_quater", currentDate, device));
            } else {
                charges = (ArrayList<Charge>) (helper.getChargesByDate("charge_day", currentDate, device));
            }
            if (charges.size() == 0) {
                if (DAY_INDEX == 1) {

                    if (isTotal) {
                        deviceHistoryPerQuaterTask = new GetDeviceHistoryPerQuaterTask(PlotActivity.this, device.getDeviceId(), "Yesterday", PlotActivity.this, GetDeviceHistoryPerQuaterTask.TOTAL_TYPE);
                    } else {
                        deviceHistoryPerQuaterTask = new GetDeviceHistoryPerQuaterTask(PlotActivity.this, device.getDeviceId(), "Yesterday", PlotActivity.this);
                    }

                    deviceHistoryPerQuaterTask.setType(HistoryCallbackListener.QUATER);
                    deviceHistoryPerQuaterTask.startTask();
                } else if (DAY_INDEX == 0) {

                    if (isTotal) {
                        deviceHistoryPerQuaterTask = new GetDeviceHistoryPerQuaterTask(PlotActivity.this, device.getDeviceId(), "Today", PlotActivity.this, GetDeviceHistoryPerQuaterTask.TOTAL_TYPE);
                    } else {
                        deviceHistoryPerQuaterTask = new GetDeviceHistoryPerQuaterTask(PlotActivity.this, device.getDeviceId(), "Today", PlotActivity.this);
                    }
                    deviceHistoryPerQuaterTask.setType(HistoryCallbackListener.QUATER);
                    deviceHistoryPerQuaterTask.startTask();
                } else {

                    if (isTotal) {
                        deviceHistoryPerHourTask = new GetDeviceHistoryPerHourTask(PlotActivity.this, currentDateAsMilis, device.getDeviceId(), PlotActivity.this, GetDeviceHistoryPerHourTask.TOTAL_TYPE);
                    } else {
                        deviceHistoryPerHourTask = new GetDeviceHistoryPerHourTask(PlotActivity.this, currentDateAsMilis, device.getDeviceId(), PlotActivity.this);
                    }

                    deviceHistoryPerHourTask.startTask();
                    mWatt.setVisibility(View.INVISIBLE);
                }

            } else {
                // Cached quarter-hour days are drawn as plot type 5 with the Watt option, which gas
                // and water meters do not have. All other cached days are drawn as type 1 without it.
                if ((DAY_INDEX == 1 || DAY_INDEX == 0)) {
                    plotType = PlotView.QUATER;
                    mWatt.setVisibility(mDeviceType.equals("gas") || mDeviceType.equals("water") ? View.INVISIBLE : View.VISIBLE);
                } else {
                    if (charges.size() > 24 && (DAY_INDEX == 1 || DAY_INDEX == 0)) {
                        plotType = PlotView.QUATER;
                    } else {
                        plotType = PlotView.DAY;
                    }
                    mWatt.setVisibility(View.INVISIBLE);
                }
                initPlotType(plotType);
                plotView.setData(charges);
            }
        }

        /**
         * Shows calendar year minus YEAR_INDEX and looks up the yearly cache under that year's
         * first of January. A cache miss calls getHistoryLastYear.
         */
        private void moveNearYear() {

            int year = calendar.get(Calendar.YEAR) - YEAR_INDEX;
            String currentDate = year + "-01-01";
            date.setText(year + "");
            Log.d(TAG, "Prev/Next Year " + year);
            charges = (ArrayList<Charge>) (helper.getChargesByDate("charge_year", currentDate, device));
            if (charges.size() == 0) {
                getHistoryLastYear();
            } else {
                plotType = PlotView.YEAR;
                initPlotType(plotType);
                plotView.setData(charges);
            }
        }

        /**
         * Shows one-based month number minus MONTH_INDEX in the current year and looks up the
         * monthly cache under its first day, zero-padded. For example, March with index 1 gives
         * month 02 and key yyyy-02-01. A cache miss asks for this month or last month.
         */
        private void moveNearMonth() {
            int month = calendar.get(Calendar.MONTH) + 1 - MONTH_INDEX;
            String year = calendar.get(Calendar.YEAR) + "";
            String monthAsString = "";
            if (month < 10) {
                monthAsString = "0" + month;
            } else {
                monthAsString = "" + month;
            }

            String day = "01";
            if (month == 0) {
                // one month before January is December of the previous year
                month = 12;
                year = (calendar.get(Calendar.YEAR) - 1) + "";
                monthAsString = "12";
            }

            date.setText(monthNames[month - 1]);
            String currentDate = year + "-" + monthAsString + "-" + day;

            Log.d(TAG, "Prev/Next month= " + currentDate);
            charges = (ArrayList<Charge>) (helper.getChargesByDate("charge_month", currentDate, device));
            if (charges.size() == 0) {
                getPreviewHistory(HistoryCallbackListener.MONTH);
            } else {
                plotType = PlotView.MONTH;
                initPlotType(plotType);
                plotView.setData(charges);
            }
        }

        /**
         * Derives the Monday of the week WEEK_INDEX weeks back, as yyyy-MM-dd, from firstDayOfWeek
         * and month. It labels Monday to Sunday and looks up the weekly cache, starting a task
         * when that lookup is empty.
         */
        private void moveNearWeeks() {
            String formatedMonth = "";
            if (month < 10) {
                formatedMonth = "0" + month;
            } else {
                formatedMonth = "" + month;
            }

            Log.d(TAG, "Current month = " + formatedMonth + " and month = " + month);
            // Early in January the current week's Monday may lie in December of the year before.
            String formatedYear = (calendar.get(Calendar.YEAR) - (month > calendar.get(Calendar.MONTH) + 1 ? 1 : 0)) + "";
            String formatedDay;
            if ((firstDayOfWeek - (WEEK_INDEX * 7)) < 10) {
                formatedDay = "0" + (firstDayOfWeek - (WEEK_INDEX * 7));
            } else {
                formatedDay = "" + (firstDayOfWeek - (WEEK_INDEX * 7));
            }

            // A day of zero or less means the Monday lies in an earlier month, so the previous
            // month's length is added. previousMonth is that month, 1-based, December before
            // January. Example: firstDayOfWeek 15 and WEEK_INDEX 3 give -6, and with a 31-day
            // previous month that becomes 25.
            if (firstDayOfWeek - WEEK_INDEX * 7 <= 0) {

                if ((month - 1) == 0) {
                    formatedYear = (calendar.get(Calendar.YEAR) - 1) + "";
                }
                // Maps a one-based month to the one before it, with January giving 12;
                // getDaysInMonth takes the zero-based value, hence the minus one.
                int previousMonth = (month + 10) % 12 + 1;
                formatedMonth = (previousMonth < 10 ? "0" : "") + previousMonth;
                int temp = (firstDayOfWeek - WEEK_INDEX * 7) + CalendarUtils.getDaysInMonth(previousMonth - 1);

                if (temp < 10) {
                    // If the day is still zero or less, the Monday lies two months back and that
                    // month's length is added as well.
                    if (temp <= 0) {
                        // Same wrap two months back, for example month 2 gives 12 and month 1
                        // gives 11; a result above month means it lies in the previous year.
                        int twoMonthsBack = (month + 9) % 12 + 1;
                        temp = temp + CalendarUtils.getDaysInMonth(twoMonthsBack - 1);
                        if (twoMonthsBack > month) {
                            formatedYear = (calendar.get(Calendar.YEAR) - 1) + "";
                        }
                        if (twoMonthsBack < 10) {
                            formatedMonth = "0" + twoMonthsBack;
                        } else {
                            formatedMonth = "" + twoMonthsBack;
                        }
                        if (temp < 10) {
                            formatedDay = "0" + temp;
                        } else {
                            formatedDay = "" + temp;
                        }

                    } else {
                        formatedDay = "0" + temp;
                    }
                } else {
                    formatedDay = "" + temp;
                }

            }

            String currentDate = formatedYear + "-" + formatedMonth + "-" + formatedDay;

            Log.d(TAG, "Search date = " + currentDate);
            Date cDate = null;

            // Parsed with a fixed US locale so the numeric pattern reads the same under any device
            // language.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            try {
                cDate = ((formatter.parse(currentDate)));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Six days after Monday is Sunday, the last day shown in the week label.
            long lastDay = cDate.getTime() + ONE_WEEK - ONE_DAY;
            date.setText(getStringForDateTextView(cDate) + " - " + getStringForDateTextView(new Date(lastDay)));

            charges = (ArrayList<Charge>) (helper.getChargesByDate("charge_week", currentDate, device));
            if (charges.size() == 0) {
                getPreviewHistory(HistoryCallbackListener.WEEK);
            } else {
                plotType = PlotView.WEEK;
                initPlotType(plotType);
                plotView.setData(charges);
            }
        }

    }

    /**
     * Cache-miss request for the week or month tab. Weeks send the period keyword from initWeek,
     * and months send ThisMonth for index 0 and LastMonth for any other index. Other values build
     * no task and start nothing.
     */
    private void getPreviewHistory(int what) {
        GetDeviceHistoryPerPeriodTask task = null;
        switch (what) {

        case HistoryCallbackListener.WEEK:

            if (isTotal) {
                task = new GetDeviceHistoryPerPeriodTask(this, device.getDeviceId(), initWeek(WEEK_INDEX), this, GetDeviceHistoryPerPeriodTask.TOTAL_TYPE);
            } else {
                task = new GetDeviceHistoryPerPeriodTask(this, device.getDeviceId(), initWeek(WEEK_INDEX), this);
            }

            task.setType(HistoryCallbackListener.WEEK);

            break;
        case HistoryCallbackListener.MONTH:

            String month;

            if (MONTH_INDEX == 0) {
                month = "ThisMonth";
            } else {
                month = "LastMonth";
            }

            if (isTotal) {
                task = new GetDeviceHistoryPerPeriodTask(this, device.getDeviceId(), month, this, GetDeviceHistoryPerPeriodTask.TOTAL_TYPE);
            } else {
                task = new GetDeviceHistoryPerPeriodTask(this, device.getDeviceId(), month, this);
            }

            task.setType(HistoryCallbackListener.MONTH);

            break;
        }
        if (task != null) {
            task.startTask();
        }
    }

    /**
     * Turns a week index into the period keyword the week task sends; an index that matches none
     * of the constants returns an empty string.
     */
    private String initWeek(int week) {
        String weekAsString = "";
        switch (week) {
        case GetDeviceHistoryPerPeriodTask.THIS_WEEK_INDEX:
            weekAsString = "ThisWeek";
            break;
        case GetDeviceHistoryPerPeriodTask.LAST_WEEK_INDEX:
            weekAsString = "LastWeek";
            break;
        case GetDeviceHistoryPerPeriodTask.TWO_WEEKS_AGO_INDEX:
            weekAsString = "TwoWeeksAgo";
            break;
        case GetDeviceHistoryPerPeriodTask.THREE_WEEKS_AGO_INDEX:
            weekAsString = "ThreeWeeksAgo";
            break;

        case GetDeviceHistoryPerPeriodTask.FOUR_WEEKS_AGO_INDEX:
            weekAsString = "FourWeeksAgo";
            break;
        case GetDeviceHistoryPerPeriodTask.FIVE_WEEKS_AGO_INDEX:
            weekAsString = "FiveWeeksAgo";
            break;
        case GetDeviceHistoryPerPeriodTask.SIX_WEEKS_AGO_INDEX:
            weekAsString = "SixWeeksAgo";
            break;
        case GetDeviceHistoryPerPeriodTask.SEVEN_WEEKS_AGO_INDEX:
            weekAsString = "SevenWeeksAgo";
            break;
        case GetDeviceHistoryPerPeriodTask.EIGHT_WEEKS_AGO_INDEX:
            weekAsString = "EightWeeksAgo";
            break;
        }
        return weekAsString;
    }

    /**
     * Cache-miss request for the year tab: index 0 sends ThisYear and any other index sends
     * LastYear.
     */
    private void getHistoryLastYear() {
        String year;
        GetDeviceHistoryPerYearTask task;

        if (YEAR_INDEX == 0) {
            year = "ThisYear";
        } else {
            year = "LastYear";
        }

        if (isTotal) {
            task = new GetDeviceHistoryPerYearTask(this, device.getDeviceId(), year, this, GetDeviceHistoryPerYearTask.TOTAL_TYPE);
        } else {
            task = new GetDeviceHistoryPerYearTask(this, device.getDeviceId(), year, this);
        }
        task.setType(HistoryCallbackListener.YEAR);
        task.startTask();
    }

    /**
     * Runnable that shows a parse or I/O error message as a short toast when its Handler runs it.
     */
    private class ErrorHandler implements Runnable {

        private String message;

        public ErrorHandler(String message) {
            this.message = message;
        }

        @Override
        public void run() {
            Toast.makeText(PlotActivity.this, message, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Date helpers used for the week arithmetic and labels.
     */
    private static class CalendarUtils {

        /**
         * Monday-based day numbers, Monday 1 to Sunday 7, so a value equals the days elapsed since
         * the previous Sunday.
         */
        private static final int SUNDAY = 7;
        private static final int MONDAY = 1;
        private static final int TUESDAY = 2;
        private static final int WEDNESDAY = 3;
        private static final int THURSDAY = 4;
        private static final int FRIDAY = 5;
        private static final int SATURDAY = 6;

        // Maps Calendar.DAY_OF_WEEK to a Monday-based 1..7 value
        public static int getNormalDayOfWeek(int dayOfWeek) {
            // Defaults to Monday, so any value outside Calendar's seven day constants returns 1.
            int nomalDayOfweek = MONDAY;
            switch (dayOfWeek) {
            case Calendar.SUNDAY:
                nomalDayOfweek = SUNDAY;
                break;
            case Calendar.MONDAY:
                nomalDayOfweek = MONDAY;
                break;
            case Calendar.TUESDAY:
                nomalDayOfweek = TUESDAY;
                break;
            case Calendar.WEDNESDAY:
                nomalDayOfweek = WEDNESDAY;
                break;
            case Calendar.THURSDAY:
                nomalDayOfweek = THURSDAY;
                break;
            case Calendar.FRIDAY:
                nomalDayOfweek = FRIDAY;
                break;
            case Calendar.SATURDAY:
                nomalDayOfweek = SATURDAY;
                break;
            }
            return nomalDayOfweek;
        }

        /**
         * Takes a zero-based month as in Calendar.MONTH and returns a fixed length. February
         * counts 28 in every year, and any value outside 0 to 11 returns 30.
         */
        public static int getDaysInMonth(int month) {
            int numberOfDaysInMonth = 30;
            switch (month) {
            case 0:
                numberOfDaysInMonth = 31;
                break;
            case 1:
                numberOfDaysInMonth = 28;
                break;
            case 2:
                numberOfDaysInMonth = 31;
                break;
            case 3:
                numberOfDaysInMonth = 30;
                break;
            case 4:
                numberOfDaysInMonth = 31;
                break;
            case 5:
                numberOfDaysInMonth = 30;
                break;
            case 6:
                numberOfDaysInMonth = 31;
                break;
            case 7:
                numberOfDaysInMonth = 31;
                break;
            case 8:
                numberOfDaysInMonth = 30;
                break;
            case 9:
                numberOfDaysInMonth = 31;
                break;
            case 10:
                numberOfDaysInMonth = 30;
                break;
            case 11:
                numberOfDaysInMonth = 31;
                break;
            }
            return numberOfDaysInMonth;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * These swap only the next arrow's image; whether it is enabled is set separately by the arrow
     * handlers.
     */
    private void enableHistoryButtons() {
        mNext.setImageDrawable(getResources().getDrawable(R.drawable.arrow_right));
    }

    private void disableHistoryButtons() {
        mNext.setImageDrawable(getResources().getDrawable(R.drawable.arrow_right_dis));
    }

    /**
     * Unit switch: greys the old label, then sets the plot sub-type and highlights the label for
     * energy, cost or power according to the clicked view id.
     */
    private class SubButtonClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (lastSelectedSubType != null) {
                lastSelectedSubType.setTextColor(getResources().getColor(R.color.gray));
            }
            switch (v.getId()) {
            case R.id.kW:
                plotView.setSubType(PlotView.VALUE_WATT_HOUR);
                mKiloWatt.setTextColor(getResources().getColor(R.color.dark_gray));
                lastSelectedSubType = mKiloWatt;
                break;
            case R.id.e:
                plotView.setSubType(PlotView.VALUE_COST);
                mEuroCost.setTextColor(getResources().getColor(R.color.dark_gray));
                lastSelectedSubType = mEuroCost;
                break;
            case R.id.w:
                plotView.setSubType(PlotView.VALUE_WATT);
                mWatt.setTextColor(getResources().getColor(R.color.dark_gray));
                lastSelectedSubType = mWatt;
                break;
            default:
                break;
            }
        }
    }

    /**
     * Restore-time highlight for a saved unit; an unknown sub-type leaves lastSelectedSubType
     * unchanged.
     */
    private void setSelectedSubTypeButton(int plotSubType) {
        switch (plotSubType) {
        case PlotView.VALUE_WATT_HOUR:
            mKiloWatt.setTextColor(getResources().getColor(R.color.dark_gray));
            lastSelectedSubType = mKiloWatt;
            break;
        case PlotView.VALUE_COST:
            mEuroCost.setTextColor(getResources().getColor(R.color.dark_gray));
            lastSelectedSubType = mEuroCost;
            break;
        case PlotView.VALUE_WATT:
            mWatt.setTextColor(getResources().getColor(R.color.dark_gray));
            lastSelectedSubType = mWatt;
            break;
        }
    }

    /**
     * Label text for the current device time, used when the screen opens and when the day tab
     * returns to today.
     */
    private String getStringForDateTextView() {
        return getStringForDateTextView(Calendar.getInstance().getTime());
    }

    /**
     * Formats a short date from the UI language: Dutch shows the abbreviated month before the
     * two-digit day, and every other language shows the day first with English month names.
     */
    private String getStringForDateTextView(Date date) {
        SimpleDateFormat format;
        if (getResources().getConfiguration().locale.getLanguage().equals("nl")) {
            format = new SimpleDateFormat("MMM dd", sNetherlandsLocale);
        } else {
            format = new SimpleDateFormat("dd MMM", sDefaultLocale);
        }
        return format.format(date);
    }

}
