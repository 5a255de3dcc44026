/*
 * Lets the user pick a date with three NumberPickers for year, month and day, and keeps the choice
 * inside optional bounds given in seconds. Every value change rebuilds the chosen date at midnight
 * and caps the day at the month's length. When that date falls outside the bounds, all three
 * pickers snap to the nearer bound. The pickers start at today's date, and getCurrentDate reads
 * them back as a year-month-day string. Bounds set through the setters take effect only on the
 * next change.
 */
package cn.lansabex.hyt_android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.annotation.Nullable;

import cn.lansabex.hyt_android.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * ********************************************************************
 * * 类描述: 时间选择器
 * **********************************************************************
 */
public class MyDatePicker extends LinearLayout {
    private NumberPicker dayPicker;

    private NumberPicker monthPicker;

    private NumberPicker yearPicker;

    private static final int MIN_YEAR = 1900;
    private static final int MAX_YEAR = 2100;

    private static final String DATE_PATTERN = "MM/dd/yyyy";

    private static final boolean ALWAYS_ENABLED = true;

    private final DateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN);

    /**
     * Compared with the picked date at local midnight in seconds. With the default 0, any picked
     * date whose midnight comes before the epoch is pulled up to the epoch's local date.
     */
    private long minDate; // min date the date picker represents, in seconds
    /**
     * 0 disables the upper bound, because the check in onPickerValueChanged skips it.
     */
    private long maxDate; // max date the date picker represents, in seconds

    private boolean initialized = true;

    public MyDatePicker(Context context) {
        super(context);
        initViews();
    }

    public MyDatePicker(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MyDatePicker(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public MyDatePicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * The day picker's value is applied, capped at the chosen month's length, so the bounds are
     * checked against the date the pickers show.
     */
    private void onPickerValueChanged(NumberPicker picker) {
        Calendar currentCal = Calendar.getInstance();
        currentCal.set(Calendar.YEAR, yearPicker.getValue());
        currentCal.set(Calendar.MONTH, monthPicker.getValue() - 1);
        // Setting day 1 first stops an old day such as 31 from rolling the month forward before
        // getActualMaximum is read. For February 2023 with the day picker at 31, the day becomes
        // min(31, 28) = 28.
        currentCal.set(Calendar.DAY_OF_MONTH, 1);
        currentCal.set(Calendar.DAY_OF_MONTH, Math.min(dayPicker.getValue(), currentCal.getActualMaximum(Calendar.DAY_OF_MONTH)));

        currentCal.set(Calendar.HOUR_OF_DAY, 0);
        currentCal.set(Calendar.MINUTE, 0);
        currentCal.set(Calendar.SECOND, 0);
        currentCal.set(Calendar.MILLISECOND, 0);

        // Resizes the day range to the month's length; a day picker showing 31 is pulled down to
        // the new maximum when the month is shorter.
        dayPicker.setMaxValue(currentCal.getActualMaximum(Calendar.DAY_OF_MONTH));

        // Milliseconds are divided by 1000 so the date is compared in the same unit as minDate and
        // maxDate.
        if (currentCal.getTime().getTime() / 1000 < minDate)
            syncToMinDate();
        else if (currentCal.getTime().getTime() / 1000 > maxDate && maxDate != 0)
            syncToMaxDate();
    }


    NumberPicker.Formatter zeroPadFormatter = new NumberPicker.Formatter() {
        @Override
        public String format(int value) {
            // Pads single digits, so 5 becomes "05" while 12 stays "12".
            return (value < 10 ? "0" : "") + value;
        }
    };

    private void initViews() {
        inflate(getContext(), R.layout.view_date_picker, this);
        dayPicker = findViewById(R.id.npDay);
        monthPicker = findViewById(R.id.npMonth);
        yearPicker = findViewById(R.id.npYear);
        // The year range must be set before setupPickers, because setting the current year only
        // works inside it.
        yearPicker.setMinValue(MIN_YEAR);
        yearPicker.setMaxValue(MAX_YEAR);
        setupPickers();

        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                onPickerValueChanged(picker);
            }
        });

        monthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                onPickerValueChanged(picker);
            }
        });

        dayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                onPickerValueChanged(picker);
            }
        });
    }

    private void setupPickers() {
        Calendar currentCal = Calendar.getInstance();
        yearPicker.setValue(currentCal.get(Calendar.YEAR));
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        monthPicker.setValue(currentCal.get(Calendar.MONTH) + 1);
        monthPicker.setFormatter(zeroPadFormatter);
        dayPicker.setMinValue(1);
        dayPicker.setMaxValue(31);
        dayPicker.setValue(currentCal.get(Calendar.DAY_OF_MONTH));
        dayPicker.setFormatter(zeroPadFormatter);
    }

    /**
     * Moves all three pickers to the local date on which maxDate falls.
     */
    private void syncToMaxDate() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(maxDate * 1000);
        yearPicker.setValue(c.get(Calendar.YEAR));
        monthPicker.setValue(c.get(Calendar.MONTH) + 1);
        dayPicker.setValue(c.get(Calendar.DAY_OF_MONTH));
    }

    private void syncToMinDate() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(minDate * 1000);
        yearPicker.setValue(c.get(Calendar.YEAR));
        monthPicker.setValue(c.get(Calendar.MONTH) + 1);
        dayPicker.setValue(c.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * For example, 2024, 3 and 7 give "2024-03-07"; the year itself is not padded.
     */
    public String getCurrentDate() {
        return yearPicker.getValue() + "-" +
                zeroPadFormatter.format(monthPicker.getValue()) + "-" +
                zeroPadFormatter.format(dayPicker.getValue());
    }

    /**
     * Takes seconds since the epoch; 0 removes the upper bound.
     */
    public void setmMaxDate(long mMaxDate) {
        this.maxDate = mMaxDate;
    }

    public void setmMinDate(long mMinDate) {
        this.minDate = mMinDate;
    }
}
