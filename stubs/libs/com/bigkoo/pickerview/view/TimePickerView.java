// Stand-in for Android-PickerView (com.bigkoo.pickerview.view.TimePickerView): a bottom panel with a
// cancel/submit bar over one wheel per shown field (year, month, day, hours, minutes, seconds),
// kept inside the range. Submit hands the chosen date to the OnTimeSelectListener. As a dialog it
// is shown in a Dialog; otherwise it is laid over the activity's content.
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;

public class TimePickerView {

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final TimePickerBuilder.Options options;
    private final FrameLayout rootView;
    private final LinearLayout contentContainer;
    private final NumberPicker[] wheels = new NumberPicker[FIELDS.length];
    private Dialog dialog;

    public TimePickerView(TimePickerBuilder.Options options) {
        this.options = options;
        Context context = options.context;
        rootView = new FrameLayout(context);
        contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        contentContainer.setBackgroundColor(0xFFFFFFFF);

        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(options.titleBgColor);
        Button cancel = barButton(context, options.cancelText, options.cancelColor);
        Button submit = barButton(context, options.submitText, options.submitColor);
        View space = new View(context);
        bar.addView(cancel);
        bar.addView(space, new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(submit);
        contentContainer.addView(bar);

        LinearLayout wheelRow = new LinearLayout(context);
        wheelRow.setGravity(Gravity.CENTER);
        for (int i = 0; i < FIELDS.length; i++) {
            // Each wheel in this stub is a NumberPicker that never reads lineSpacingMultiplier or
            // textColorOut, unlike Android-PickerView, whose wheels use them for the gap between
            // rows and the colour of the rows off centre.
            NumberPicker wheel = new NumberPicker(context);
            wheel.setWrapSelectorWheel(options.cyclic);
            wheel.setTextColor(options.textColorCenter);
            wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, options.contentTextSize,
                    context.getResources().getDisplayMetrics()));
            wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            wheel.setVisibility(options.type != null && i < options.type.length && options.type[i] ? View.VISIBLE : View.GONE);
            final int index = i;
            wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    if (index < 2) {
                        setDate(selected());
                    }
                }
            });
            wheels[i] = wheel;
            wheelRow.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        contentContainer.addView(wheelRow);
        rootView.addView(contentContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TimePickerView.this.options.listener != null) {
                    TimePickerView.this.options.listener.onTimeSelect(selected().getTime(), v);
                }
                dismiss();
            }
        });

        setDate(options.date != null ? options.date : Calendar.getInstance());
        if (options.isDialog) {
            dialog = new Dialog(context);
            dialog.setCancelable(true);
            ViewGroup parent = (ViewGroup) contentContainer.getParent();
            parent.removeView(contentContainer);
            dialog.setContentView(contentContainer);
        }
    }

    private Button barButton(Context context, String text, int color) {
        Button b = new Button(context);
        b.setText(text);
        b.setTextColor(color);
        b.setTextSize(TypedValue.COMPLEX_UNIT_SP, options.subCalSize);
        b.setBackgroundColor(0);
        return b;
    }

    /** The date the wheels show. */
    private Calendar selected() {
        Calendar c = Calendar.getInstance();
        c.clear();
        Calendar base = options.date != null ? options.date : Calendar.getInstance();
        for (int i = 0; i < FIELDS.length; i++) {
            c.set(FIELDS[i], wheels[i].getVisibility() == View.VISIBLE || i < 3 ? wheels[i].getValue() : base.get(FIELDS[i]));
        }
        return c;
    }

    /** Shows {@code date} on the wheels, clamped to the range, with each wheel limited to its valid values. */
    public void setDate(Calendar date) {
        Calendar c = (Calendar) date.clone();
        if (options.startDate != null && c.before(options.startDate)) {
            c = (Calendar) options.startDate.clone();
        }
        if (options.endDate != null && c.after(options.endDate)) {
            c = (Calendar) options.endDate.clone();
        }
        Calendar start = options.startDate;
        Calendar end = options.endDate;
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        setRange(0, start != null ? start.get(Calendar.YEAR) : 1900, end != null ? end.get(Calendar.YEAR) : 2100, year);
        int minMonth = start != null && year == start.get(Calendar.YEAR) ? start.get(Calendar.MONTH) : 0;
        int maxMonth = end != null && year == end.get(Calendar.YEAR) ? end.get(Calendar.MONTH) : 11;
        month = Math.max(minMonth, Math.min(maxMonth, month));
        setRange(1, minMonth, maxMonth, month);
        Calendar monthCal = (Calendar) c.clone();
        monthCal.set(Calendar.DAY_OF_MONTH, 1);
        monthCal.set(Calendar.MONTH, month);
        int minDay = start != null && year == start.get(Calendar.YEAR) && month == start.get(Calendar.MONTH) ? start.get(Calendar.DAY_OF_MONTH) : 1;
        int maxDay = end != null && year == end.get(Calendar.YEAR) && month == end.get(Calendar.MONTH)
                ? end.get(Calendar.DAY_OF_MONTH) : monthCal.getActualMaximum(Calendar.DAY_OF_MONTH);
        setRange(2, minDay, maxDay, Math.max(minDay, Math.min(maxDay, c.get(Calendar.DAY_OF_MONTH))));
        setRange(3, 0, 23, c.get(Calendar.HOUR_OF_DAY));
        setRange(4, 0, 59, c.get(Calendar.MINUTE));
        setRange(5, 0, 59, c.get(Calendar.SECOND));
    }

    private void setRange(int i, int min, int max, int value) {
        NumberPicker wheel = wheels[i];
        if (wheel.getMaxValue() < min) {
            wheel.setMaxValue(max);
            wheel.setMinValue(min);
        } else {
            wheel.setMinValue(min);
            wheel.setMaxValue(max);
        }
        wheel.setValue(value);
    }

    public Dialog getDialog() {
        return dialog;
    }

    public ViewGroup getDialogContainerLayout() {
        return contentContainer;
    }

    public boolean isShowing() {
        return dialog != null ? dialog.isShowing() : rootView.getParent() != null;
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
            return;
        }
        if (rootView.getParent() == null && options.context instanceof Activity) {
            ViewGroup decor = ((Activity) options.context).findViewById(android.R.id.content);
            decor.addView(rootView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }
}
