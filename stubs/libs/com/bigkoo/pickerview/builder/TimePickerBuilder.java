// Stand-in for Android-PickerView (com.bigkoo.pickerview.builder.TimePickerBuilder): collects the
// options of a TimePickerView (shown fields, range, start date, colours, texts) and builds it.
package com.bigkoo.pickerview.builder;

import android.content.Context;
import android.graphics.Color;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

public class TimePickerBuilder {

    /** The options a TimePickerView is built from. */
    public static class Options {
        public final Context context;
        public final OnTimeSelectListener listener;
        public boolean[] type = new boolean[]{true, true, true, false, false, false};
        public boolean cyclic;
        public Calendar date;
        public Calendar startDate;
        public Calendar endDate;
        public int itemsVisibleCount = 7;
        public float lineSpacingMultiplier = 1.6f;
        public int titleBgColor = Color.WHITE;
        public String cancelText = "Cancel";
        public String submitText = "OK";
        public int cancelColor = Color.BLUE;
        public int submitColor = Color.BLUE;
        public int subCalSize = 17;
        public int contentTextSize = 18;
        public int textColorCenter = Color.DKGRAY;
        public int textColorOut = Color.LTGRAY;
        public boolean isDialog;

        Options(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }
    }

    private final Options options;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        options = new Options(context, listener);
    }

    /** Which of year, month, day, hours, minutes, seconds are shown. */
    public TimePickerBuilder setType(boolean[] type) {
        options.type = type;
        return this;
    }

    public TimePickerBuilder isCyclic(boolean cyclic) {
        options.cyclic = cyclic;
        return this;
    }

    public TimePickerBuilder setDate(Calendar date) {
        options.date = date;
        return this;
    }

    public TimePickerBuilder setRangDate(Calendar startDate, Calendar endDate) {
        options.startDate = startDate;
        options.endDate = endDate;
        return this;
    }

    /**
     * This stub's TimePickerView never reads this count, so each wheel keeps NumberPicker's own
     * row count, unlike Android-PickerView, where it sets how many rows a wheel shows.
     */
    public TimePickerBuilder setItemVisibleCount(int count) {
        options.itemsVisibleCount = count;
        return this;
    }

    public TimePickerBuilder setLineSpacingMultiplier(float multiplier) {
        options.lineSpacingMultiplier = multiplier;
        return this;
    }

    public TimePickerBuilder setTitleBgColor(int color) {
        options.titleBgColor = color;
        return this;
    }

    public TimePickerBuilder setCancelText(String text) {
        options.cancelText = text;
        return this;
    }

    public TimePickerBuilder setCancelColor(int color) {
        options.cancelColor = color;
        return this;
    }

    public TimePickerBuilder setSubmitText(String text) {
        options.submitText = text;
        return this;
    }

    public TimePickerBuilder setSubmitColor(int color) {
        options.submitColor = color;
        return this;
    }

    /** Text size (sp) of the cancel and submit buttons. */
    public TimePickerBuilder setSubCalSize(int size) {
        options.subCalSize = size;
        return this;
    }

    public TimePickerBuilder setContentTextSize(int size) {
        options.contentTextSize = size;
        return this;
    }

    public TimePickerBuilder setTextColorCenter(int color) {
        options.textColorCenter = color;
        return this;
    }

    public TimePickerBuilder setTextColorOut(int color) {
        options.textColorOut = color;
        return this;
    }

    public TimePickerBuilder isDialog(boolean isDialog) {
        options.isDialog = isDialog;
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(options);
    }
}
