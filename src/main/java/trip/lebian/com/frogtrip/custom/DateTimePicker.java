/*
 * Builds three NumberPickers in a horizontal row weighted 2:1:1. The date wheel holds day offsets
 * 0 to 364 from the construction time, with labels built in advance; the hour and minute wheels
 * hold plain values. Any wheel change recomputes the full date from the saved time plus the offset
 * and passes it to the listener together with the hour and minute.
 */
package trip.lebian.com.frogtrip.custom;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * Date, hour and minute wheels side by side, starting at the current time. The date wheel runs
 * from today over the next year. Every change reports the whole date and time; the month is
 * 0-based as in Calendar.
 */
public class DateTimePicker extends LinearLayout {
    private static final int DAY_COUNT = 365;
    private static final String[] WEEK_DAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /**
     * Captured once at construction, and both the labels and the reported dates count from it, so
     * a picker left open past midnight still counts from the original day.
     */
    private Calendar today = Calendar.getInstance();
    private NumberPicker datePicker;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    private OnDateTimeChangedListener listener;

    public DateTimePicker(Context context) {
        super(context);
        setOrientation(HORIZONTAL);

        String[] dates = new String[DAY_COUNT];
        Calendar day = (Calendar) today.clone();
        for (int i = 0; i < DAY_COUNT; i++) {
            // Labels such as 3月5日 周二: the month is shifted to 1-based, and the weekday is looked
            // up with DAY_OF_WEEK minus one, since Sunday is 1.
            dates[i] = (day.get(Calendar.MONTH) + 1) + "月" + day.get(Calendar.DAY_OF_MONTH) + "日 "
                    + WEEK_DAYS[day.get(Calendar.DAY_OF_WEEK) - 1];
            // Calendar rolls over months and years, e.g. 31 Dec plus one day gives 1 Jan.
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        datePicker = addPicker(context, 0, DAY_COUNT - 1, 0, 2);
        // Labels are set after the range, and the array covers all 365 values.
        datePicker.setDisplayedValues(dates);
        datePicker.setWrapSelectorWheel(false);
        // Hour and minute start at the construction time; these two wheels keep the default
        // wrap-around.
        hourPicker = addPicker(context, 0, 23, today.get(Calendar.HOUR_OF_DAY), 1);
        minutePicker = addPicker(context, 0, 59, today.get(Calendar.MINUTE), 1);
    }

    private NumberPicker addPicker(Context context, int min, int max, int value, float weight) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        // Blocks typing into the wheel's text field.
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                notifyChanged();
            }
        });
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return picker;
    }

    private void notifyChanged() {
        if (listener == null) {
            return;
        }
        Calendar date = (Calendar) today.clone();
        // The month and year are read after adding the offset, e.g. offset 3 from 30 Jan gives 2
        // Feb in a non-leap year.
        date.add(Calendar.DAY_OF_MONTH, datePicker.getValue());
        listener.onDateTimeChanged(this, date.get(Calendar.YEAR), date.get(Calendar.MONTH),
                date.get(Calendar.DAY_OF_MONTH), hourPicker.getValue(), minutePicker.getValue());
    }

    public void setOnDateTimeChangedListener(OnDateTimeChangedListener listener) {
        this.listener = listener;
    }

    public interface OnDateTimeChangedListener {
        void onDateTimeChanged(DateTimePicker view, int year, int month, int day, int hour, int minute);
    }
}
