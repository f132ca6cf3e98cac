/*
 * Stand-in for JZXiang TimePickerDialog 1.0.1 (not served on Maven Central): a bottom dialog with
 * year, month, day, hour and minute NumberPickers kept within the min/max time; the sure button
 * reports the picked time to the OnDateSetListener and closes the dialog.
 */
package com.jzxiang.pickerview;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

public class TimePickerDialog extends DialogFragment {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE};

    private OnDateSetListener callBack;
    private String cancelText = "Cancel";
    private String sureText = "Sure";
    private String titleText = "TimePicker";
    private final String[] labels = {"year", "month", "day", "hour", "minute"};
    private boolean cyclic = true;
    private long minMillis;
    private long maxMillis;
    private long currentMillis = System.currentTimeMillis();
    private int themeColor = 0xFFE60012;
    private int normalColor = 0xFF999999;
    private int selectorColor = 0xFF404040;
    private int textSize = 12;

    private final Calendar selected = Calendar.getInstance();
    private final NumberPicker[] pickers = new NumberPicker[FIELDS.length];

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        select(currentMillis);

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(createView());
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    private View createView() {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout top = new LinearLayout(getActivity());
        top.setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(12);
        top.setPadding(pad, pad, pad, pad);
        TextView cancel = text(cancelText, themeColor);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView title = text(titleText, Color.BLACK);
        title.setGravity(Gravity.CENTER);
        TextView sure = text(sureText, themeColor);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.onDateSet(TimePickerDialog.this, selected.getTimeInMillis());
                }
                dismiss();
            }
        });
        top.addView(cancel);
        top.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        top.addView(sure);
        root.addView(top);

        LinearLayout wheels = new LinearLayout(getActivity());
        wheels.setGravity(Gravity.CENTER);
        for (int i = 0; i < FIELDS.length; i++) {
            NumberPicker picker = new NumberPicker(getActivity());
            picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            if (Build.VERSION.SDK_INT >= 29) {
                picker.setTextColor(selectorColor);
                picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                        getResources().getDisplayMetrics()));
            }
            picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    onPicked();
                }
            });
            picker.setContentDescription(labels[i]);
            pickers[i] = picker;
            wheels.addView(picker);
            TextView label = text(labels[i], normalColor);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            wheels.addView(label);
        }
        pickers[0].setMinValue(minMillis > 0 ? yearOf(minMillis) : selected.get(Calendar.YEAR) - 50);
        pickers[0].setMaxValue(maxMillis > 0 ? yearOf(maxMillis) : selected.get(Calendar.YEAR) + 50);
        pickers[1].setMinValue(1);
        pickers[1].setMaxValue(12);
        pickers[2].setMinValue(1);
        pickers[3].setMinValue(0);
        pickers[3].setMaxValue(23);
        pickers[4].setMinValue(0);
        pickers[4].setMaxValue(59);
        showSelected();
        root.addView(wheels);
        return root;
    }

    /** Reads the columns into the selected time, keeping the day inside its month and the time in range. */
    private void onPicked() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(pickers[0].getValue(), pickers[1].getValue() - 1, 1,
                pickers[3].getValue(), pickers[4].getValue());
        c.set(Calendar.DAY_OF_MONTH, Math.min(pickers[2].getValue(), c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        select(c.getTimeInMillis());
        showSelected();
    }

    /** Selects the time moved into the min/max range, to the whole minute. */
    private void select(long millis) {
        selected.setTimeInMillis(clamp(millis));
        selected.set(Calendar.SECOND, 0);
        selected.set(Calendar.MILLISECOND, 0);
    }

    private void showSelected() {
        pickers[2].setMaxValue(selected.getActualMaximum(Calendar.DAY_OF_MONTH));
        for (int i = 0; i < FIELDS.length; i++) {
            int value = selected.get(FIELDS[i]);
            pickers[i].setValue(FIELDS[i] == Calendar.MONTH ? value + 1 : value);
            pickers[i].setWrapSelectorWheel(cyclic);
        }
    }

    private long clamp(long millis) {
        if (minMillis > 0 && millis < minMillis) {
            millis = minMillis;
        }
        if (maxMillis > 0 && millis > maxMillis) {
            millis = maxMillis;
        }
        return millis;
    }

    private static int yearOf(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c.get(Calendar.YEAR);
    }

    private TextView text(String s, int color) {
        TextView view = new TextView(getActivity());
        view.setText(s);
        view.setTextColor(color);
        view.setPadding(dp(4), 0, dp(4), 0);
        return view;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public static class Builder {
        private final TimePickerDialog dialog = new TimePickerDialog();

        public Builder setCallBack(OnDateSetListener listener) {
            dialog.callBack = listener;
            return this;
        }

        public Builder setCancelStringId(String left) {
            dialog.cancelText = left;
            return this;
        }

        public Builder setSureStringId(String right) {
            dialog.sureText = right;
            return this;
        }

        public Builder setTitleStringId(String title) {
            dialog.titleText = title;
            return this;
        }

        public Builder setYearText(String year) {
            dialog.labels[0] = year;
            return this;
        }

        public Builder setMonthText(String month) {
            dialog.labels[1] = month;
            return this;
        }

        public Builder setDayText(String day) {
            dialog.labels[2] = day;
            return this;
        }

        public Builder setHourText(String hour) {
            dialog.labels[3] = hour;
            return this;
        }

        public Builder setMinuteText(String minute) {
            dialog.labels[4] = minute;
            return this;
        }

        public Builder setCyclic(boolean cyclic) {
            dialog.cyclic = cyclic;
            return this;
        }

        public Builder setMinMillseconds(long millseconds) {
            dialog.minMillis = millseconds;
            return this;
        }

        public Builder setMaxMillseconds(long millseconds) {
            dialog.maxMillis = millseconds;
            return this;
        }

        public Builder setCurrentMillseconds(long millseconds) {
            dialog.currentMillis = millseconds;
            return this;
        }

        public Builder setThemeColor(int color) {
            dialog.themeColor = color;
            return this;
        }

        /** Only Type.ALL exists, which is what the dialog shows. */
        public Builder setType(Type type) {
            // The type is ignored in this stub, which always shows all five columns, unlike the
            // library, where the type chooses which columns the dialog shows.
            return this;
        }

        public Builder setWheelItemTextNormalColor(int color) {
            dialog.normalColor = color;
            return this;
        }

        public Builder setWheelItemTextSelectorColor(int color) {
            dialog.selectorColor = color;
            return this;
        }

        public Builder setWheelItemTextSize(int size) {
            dialog.textSize = size;
            return this;
        }

        public TimePickerDialog build() {
            return dialog;
        }
    }
}
