/*
 * Stand-in for AndroidPicker's DatePicker (cn.qqtheme.framework WheelPicker 1.5.x, not served on
 * Maven Central): a bottom dialog with year, month and day NumberPickers kept within the range;
 * the submit button reports the date once, month and day as two-digit strings ("06", "01").
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

public class DatePicker {
    private final Activity activity;
    private Dialog dialog;
    private OnYearMonthDayPickListener onDatePickListener;

    private final Calendar rangeStart = date(2010, 1, 1);
    private final Calendar rangeEnd = date(2020, 12, 31);
    private Calendar selected;
    private final String[] labels = {"年", "月", "日"};
    private boolean canceledOnTouchOutside = false;
    private boolean useWeight = false;
    private boolean cycleDisable = true;
    private int textSize = 16;
    private int textColor = 0xFF0288CE;
    private int labelTextColor = 0xFF0288CE;
    private int topLineColor = 0xFF33B5E5;

    private final NumberPicker[] pickers = new NumberPicker[3];

    public DatePicker(Activity activity) {
        this.activity = activity;
    }

    /** Whole years from January 1 of startYear to December 31 of endYear. */
    public void setRange(int startYear, int endYear) {
        setRangeStart(startYear, 1, 1);
        setRangeEnd(endYear, 12, 31);
    }

    public void setRangeStart(int startYear, int startMonth, int startDay) {
        rangeStart.setTimeInMillis(date(startYear, startMonth, startDay).getTimeInMillis());
    }

    public void setRangeEnd(int endYear, int endMonth, int endDay) {
        rangeEnd.setTimeInMillis(date(endYear, endMonth, endDay).getTimeInMillis());
    }

    public void setSelectedItem(int year, int month, int day) {
        selected = date(year, month, day);
    }

    /** Only the year, month and day labels are shown; this picker has no time columns. */
    public void setLabel(String yearLabel, String monthLabel, String dayLabel, String hourLabel, String minuteLabel) {
        labels[0] = yearLabel;
        labels[1] = monthLabel;
        labels[2] = dayLabel;
    }

    public void setCanceledOnTouchOutside(boolean flag) {
        canceledOnTouchOutside = flag;
    }

    /** true: the three columns share the width equally. */
    public void setUseWeight(boolean useWeight) {
        this.useWeight = useWeight;
    }

    /** true: a column stops at its first and last value instead of wrapping round. */
    public void setCycleDisable(boolean cycleDisable) {
        this.cycleDisable = cycleDisable;
    }

    /** In sp. */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setLabelTextColor(int labelTextColor) {
        this.labelTextColor = labelTextColor;
    }

    public void setTopLineColor(int topLineColor) {
        this.topLineColor = topLineColor;
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        onDatePickListener = listener;
    }

    public void show() {
        if (selected == null) {
            selected = Calendar.getInstance();
        }
        select(selected.getTimeInMillis());
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setContentView(createView());
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    private View createView() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout top = new LinearLayout(activity);
        int pad = dp(12);
        top.setPadding(pad, pad, pad, pad);
        TextView cancel = text("取消", Color.BLACK);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView submit = text("确定", Color.BLACK);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (onDatePickListener != null) {
                    onDatePickListener.onDatePicked(String.valueOf(selected.get(Calendar.YEAR)),
                            twoDigits(selected.get(Calendar.MONTH) + 1),
                            twoDigits(selected.get(Calendar.DAY_OF_MONTH)));
                }
            }
        });
        top.addView(cancel);
        top.addView(new View(activity), new LinearLayout.LayoutParams(0, 1, 1));
        top.addView(submit);
        root.addView(top);
        View line = new View(activity);
        line.setBackgroundColor(topLineColor);
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(1)));

        LinearLayout wheels = new LinearLayout(activity);
        wheels.setGravity(Gravity.CENTER);
        for (int i = 0; i < pickers.length; i++) {
            // The columns are platform NumberPickers, not the library's own drawn wheel views, so
            // their look otherwise follows the platform theme.
            NumberPicker picker = new NumberPicker(activity);
            picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            picker.setContentDescription(labels[i]);
            // NumberPicker offers setTextColor and setTextSize only from API 29, so on older
            // versions the values keep their default color and size; the library applies both on
            // every version.
            if (Build.VERSION.SDK_INT >= 29) {
                picker.setTextColor(textColor);
                picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                        activity.getResources().getDisplayMetrics()));
            }
            picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    onPicked();
                }
            });
            pickers[i] = picker;
            LinearLayout column = new LinearLayout(activity);
            column.setGravity(Gravity.CENTER);
            column.addView(picker);
            TextView label = text(labels[i], labelTextColor);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            column.addView(label);
            if (useWeight) {
                wheels.addView(column, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            } else {
                wheels.addView(column);
            }
        }
        pickers[0].setMinValue(rangeStart.get(Calendar.YEAR));
        pickers[0].setMaxValue(rangeEnd.get(Calendar.YEAR));
        pickers[1].setMinValue(1);
        pickers[1].setMaxValue(12);
        pickers[2].setMinValue(1);
        showSelected();
        root.addView(wheels);
        return root;
    }

    /** Reads the columns into the selected date, keeping the day inside its month and the date in range. */
    private void onPicked() {
        Calendar c = date(pickers[0].getValue(), pickers[1].getValue(), 1);
        c.set(Calendar.DAY_OF_MONTH, Math.min(pickers[2].getValue(), c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        select(c.getTimeInMillis());
        showSelected();
    }

    private void select(long millis) {
        millis = Math.max(millis, rangeStart.getTimeInMillis());
        millis = Math.min(millis, rangeEnd.getTimeInMillis());
        selected = Calendar.getInstance();
        selected.setTimeInMillis(millis);
    }

    private void showSelected() {
        pickers[2].setMaxValue(selected.getActualMaximum(Calendar.DAY_OF_MONTH));
        pickers[0].setValue(selected.get(Calendar.YEAR));
        pickers[1].setValue(selected.get(Calendar.MONTH) + 1);
        pickers[2].setValue(selected.get(Calendar.DAY_OF_MONTH));
        for (NumberPicker picker : pickers) {
            picker.setWrapSelectorWheel(!cycleDisable);
        }
    }

    /** Midnight of the given date; month is 1-based. */
    private static Calendar date(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c;
    }

    private static String twoDigits(int value) {
        return String.format(Locale.US, "%02d", value);
    }

    private TextView text(String s, int color) {
        TextView view = new TextView(activity);
        view.setText(s);
        view.setTextColor(color);
        view.setPadding(dp(4), 0, dp(4), 0);
        return view;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics());
    }

    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }
}
